// Stand-in for the MOGA controller SDK: the listener a game sets on Controller for pad events.
package com.bda.controller;

public interface ControllerListener {
    void onKeyEvent(KeyEvent event);

    void onMotionEvent(MotionEvent event);

    void onStateEvent(StateEvent event);
}
