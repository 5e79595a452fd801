/*
 * Holds the last known outcome of the activate, register and pay reports, in memory only, each
 * starting at STATE_NONE. Setters accept any int without checks. The State annotation lists no
 * allowed values, so it marks intent only.
 */
package com.lanrato.h5gamessdk.mock;

public final class MockDataReportState {
    public static final int STATE_NONE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILURE = 2;

    @interface State {
    }

    private @State int activateState = STATE_NONE;
    private @State int registerState = STATE_NONE;
    private @State int payState = STATE_NONE;

    public @State int getActivateState() {
        return activateState;
    }

    public void setActivateState(@State int activateState) {
        this.activateState = activateState;
    }

    public @State int getRegisterState() {
        return registerState;
    }

    public void setRegisterState(@State int registerState) {
        this.registerState = registerState;
    }

    public @State int getPayState() {
        return payState;
    }

    public void setPayState(@State int payState) {
        this.payState = payState;
    }
}
