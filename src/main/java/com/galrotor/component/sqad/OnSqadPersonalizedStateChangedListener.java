/*
 * Callback that receives the new personalized-ad switch value when a change is reported.
 */
package com.galrotor.component.sqad;

/**
 * 个性化广告开关变化监听
 */
public interface OnSqadPersonalizedStateChangedListener {

    void onPersonalizedStateChanged(boolean isPersonalized);
}
