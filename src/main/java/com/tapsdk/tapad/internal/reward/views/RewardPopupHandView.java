package com.tapsdk.tapad.internal.reward.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The tapping hand that points at a reward popup's button: a round fingertip that pulses.
 */
public class RewardPopupHandView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ObjectAnimator pulse;

    public RewardPopupHandView(Context context) {
        super(context);
        paint.setColor(0xCCFFFFFF);
    }

    public final void start() {
        if (pulse == null) {
            pulse = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setDuration(500L);
            pulse.addUpdateListener(a -> setScaleY(getScaleX()));
            pulse.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
