// Stand-in for the MOGA controller SDK: a pad state change.
package com.bda.controller;

public class StateEvent {
    private final int state;

    public StateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public int describeContents() {
        return 0;
    }
}
