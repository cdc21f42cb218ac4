// Stand-in for the MOGA controller SDK: a pad state change (which state, and the action on it).
package com.bda.controller;

public class StateEvent {
    private final int state;
    private final int action;

    public StateEvent(int state, int action) {
        this.state = state;
        this.action = action;
    }

    public int getState() {
        return state;
    }

    public int describeContents() {
        return 0;
    }
}
