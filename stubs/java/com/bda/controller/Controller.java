// Stand-in for the MOGA controller SDK: with no pad service on the device nothing connects; a pad
// (or a test acting as one) delivers events through deliver(...) and sets states with setState.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class Controller {
    private static Controller latest;
    private final Map<Integer, Integer> states = new HashMap<>();
    private ControllerListener listener;
    private Handler handler;
    private boolean paused;

    public static Controller getInstance(Context context) {
        latest = new Controller();
        return latest;
    }

    /** The controller made by the last getInstance call, for a pad to deliver through. */
    public static Controller latest() {
        return latest;
    }

    public void init() {    // no pad service to bind
    }

    public void setListener(ControllerListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void exit() {
        listener = null;
        handler = null;
    }

    /** Answers 0 (disconnected) for every state key until a pad sets it. */
    public int getState(int key) {
        Integer value = states.get(key);
        return value == null ? 0 : value;
    }

    public void setState(int key, int value) {
        states.put(key, value);
    }

    public void deliver(KeyEvent event) {
        post(() -> listener.onKeyEvent(event));
    }

    public void deliver(MotionEvent event) {
        post(() -> listener.onMotionEvent(event));
    }

    public void deliver(StateEvent event) {
        post(() -> listener.onStateEvent(event));
    }

    // Events reach the listener on its Handler; none are delivered while paused or without one.
    private void post(Runnable dispatch) {
        if (listener == null || handler == null || paused)
            return;
        handler.post(() -> {
            if (listener != null)
                dispatch.run();
        });
    }
}
