/*
 * Receives the single StepsInfo answer from StepsManager.obtainSteps.
 */
package com.galrotor.component.steps;

/**
 * 步数回调，在主线程回调
 */
public interface OnStepsCallback {

    void onSteps(StepsInfo stepsInfo);
}
