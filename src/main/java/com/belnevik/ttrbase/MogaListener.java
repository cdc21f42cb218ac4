/*
 * Receives events from a game controller library and passes them to native code through TTR's JNI
 * object: key presses and releases as button codes, stick motion as two floats, and connection
 * changes as a connected flag. The constructor registers this listener; if any setup step throws,
 * controller stays null and the pause, resume and destroy calls do nothing. The product version
 * read on connect decides whether d-pad keys are forwarded.
 */
package com.belnevik.ttrbase;

import android.os.Handler;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

class MogaListener implements ControllerListener {
    MogaListener(){
        log("Create");
        // where records the last step reached, so the failure log shows which call threw.
        String where = "A1";
        try {
            controller = Controller.getInstance(TTR.getAppContext());
            where = "A2";
            controller.init();      // can throw an exception
            where = "A3";
            // new Handler() binds to the constructing thread's Looper, so this must be built on a
            // thread that has one; otherwise it throws, the catch runs and controller becomes
            // null.
            controller.setListener(this, new Handler());
        }
        catch (Exception e){
            log("Failed to initialise " + where + ", " + e.getLocalizedMessage());
            controller = null;
        }
    }
    private void log(String msg){
    }
    private void notifyPadConnected(boolean padConnected)
    {
        // Guarded so that connection changes arriving before TTR or its JNI object exists are
        // dropped instead of throwing.
        if (TTR.getInstance() != null && TTR.getInstance().getJni() != null)
            TTR.getInstance().getJni().PadConnected(padConnected);
    }
    void onPause(){
        log("Pause");
        if (controller != null) {
            try {
                // Library exceptions are printed and swallowed, so lifecycle calls never pass them
                // on.
                controller.onPause();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    void onResume(){
        log("Resume");
        if (controller != null) {
            try {
                controller.onResume();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }
    void onDestroy(){
        log("Destroy");
        if (controller != null) {
            try {
                controller.exit();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        String actionString;
        // actionString is used only for the log line.
        switch (event.getAction()){
            case KeyEvent.ACTION_DOWN:
                actionString = "down";
                break;
            case KeyEvent.ACTION_UP:
                actionString = "up";
                break;
            default:
                actionString = "unknown";
                break;
        }
        log("key event " + event.getKeyCode() + " - " + actionString);
        // Any action other than down, including unknown ones, takes the release branch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BUTTON_A:         // Accelerate
                    log("Accelerate");
                    // Button codes go to native code as they stand; the second argument is true
                    // for a press and false for a release.
                    TTR.getInstance().getJni().PadButton(65, true);
                    break;
                case KeyEvent.KEYCODE_BUTTON_L1:
                case KeyEvent.KEYCODE_BUTTON_L2:
                    log("Fire left");
                    TTR.getInstance().getJni().PadButton(4, true);
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:         // Brake
                    log("Brake");
                    TTR.getInstance().getJni().PadButton(66, true);
                    break;
                case KeyEvent.KEYCODE_BUTTON_R1:
                case KeyEvent.KEYCODE_BUTTON_R2:
                    log("Fire right");
                    TTR.getInstance().getJni().PadButton(8, true);
                    break;
                case KeyEvent.KEYCODE_BUTTON_Y:
                    log("x, y or start");
                    TTR.getInstance().getJni().PadButton(640, true);
                    break;
                case KeyEvent.KEYCODE_BUTTON_X:
                    log("x");
                    TTR.getInstance().getJni().PadButton(130, true);
                    break;
                case KeyEvent.KEYCODE_BUTTON_START:
                    log("start");
                    TTR.getInstance().getJni().PadButton(256, true);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // D-pad directions are forwarded only for a pad identified as the pro model on
                    // connect; before any connect isProPad is false.
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(1024, true);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(2048, true);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(16, true);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(32, true);
                    break;
                default:
                    break;
            }
        }else{
            // Release codes differ from press codes: A sends 1, B and X send 2, and the shoulder,
            // Y and start buttons send nothing on release.
            switch (event.getKeyCode()){
                case KeyEvent.KEYCODE_BUTTON_A:         // Accelerate
                    log("Accelerate");
                    TTR.getInstance().getJni().PadButton(1, false);
                    break;
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BUTTON_X:
                    log("Brake");
                    TTR.getInstance().getJni().PadButton(2, false);
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(1024, false);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(2048, false);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(16, false);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isProPad)
                        TTR.getInstance().getJni().PadButton(32, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMotionEvent(MotionEvent event) {
        float x = event.getAxisValue(MotionEvent.AXIS_X);
        float y = event.getAxisValue(MotionEvent.AXIS_Y);

        float z = event.getAxisValue(MotionEvent.AXIS_Z);
        float rz = event.getAxisValue(MotionEvent.AXIS_RZ);

        log("motion event " + " ( " + x + ", " + y + " ), ( " + z + rz + " )");

        // y and z are read only for the log; native code receives x and rz with its sign flipped.
        TTR.getInstance().getJni().PadStick(x, -rz);
    }

    @Override
    public void onStateEvent(StateEvent event) {
        log("state event " + event.getState() + " ( " + event.describeContents() + " )");

        switch (event.getState()){
            case 2:     // connecting
                log("connecting");
                break;
            case 1:     // connected
                log("connected");
                switch (controller.getState(4))     // current product version
                {
                    case 1:     // Moga pro
                        log("It's a moga pro");
                        isProPad = true;
                        notifyPadConnected(true);
                        break;

                    case 0:     // Moga
                    {
                        log("It's a moga");
                        isProPad = false;
                        // For the standard pad, two release codes are sent before the connected
                        // notice, and only when TTR and its JNI object exist.
                        if (TTR.getInstance() != null && TTR.getInstance().getJni() != null) {
                            TTR.getInstance().getJni().PadButton(16400, false);
                            TTR.getInstance().getJni().PadButton(16416, false);
                            notifyPadConnected(true);
                        }
                    }
                    break;

                    // An unrecognised version leaves isProPad unchanged and sends no connected
                    // notice.
                    default:
                         //Unsupported Moga
                        log("It's not a moga");
                        break;
                }
                break;
            case 0:     // disconnected
                log("disconnected");
                // Disconnect does not reset isProPad; the next connect with version 0 or 1 sets it
                // again.
                notifyPadConnected(false);
                break;
            default:
                break;

        }
    }
    private Controller controller;
    private boolean isProPad;
}
