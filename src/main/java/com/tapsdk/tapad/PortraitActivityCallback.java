package com.tapsdk.tapad;

import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

/**
 * Bridges {@link ClickHandler.ResultCallback} results into the portrait activity UI.
 */
public final class PortraitActivityCallback implements ClickHandler.ResultCallback {

    public final Stub_Standard_Portrait_Activity activity;

    public PortraitActivityCallback(Stub_Standard_Portrait_Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // Only success starts the reward countdown; errors are forwarded as an interaction event
        // instead.
        activity.countDownController.dispatch(new RewardCountdownController.StartEvent());
    }

    @Override
    public void onError(String message) {
        // Surface click failures to the UI.
        activity.onInteractionEvent(message);
    }
}
