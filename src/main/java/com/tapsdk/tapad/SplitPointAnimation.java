package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.Collections;

/**
 * Point animation whose x and y come from two separate float animations instead of its own
 * keyframes.
 */
public final class SplitPointAnimation extends g2<PointF, PointF> {

    public final PointF point = new PointF();
    public final g2<Float, Float> xAnimation;
    public final g2<Float, Float> yAnimation;

    @Override
    public final PointF a(cc keyframe, float keyframeProgress) {
        return point;
    }

    @Override
    public final PointF e() {
        return point;
    }

    public SplitPointAnimation(e8 xAnimation, e8
        yAnimation) {
        super(Collections.emptyList());
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
        a(d());
    }

    /**
     * Both axes advance before point is set, so the listeners notified below see the combined
     * value.
     */
    @Override public final void a(float progress) {
        xAnimation.a(progress);
        yAnimation.a(progress);
        point.set(xAnimation.e(), yAnimation.e());
        for (int i = 0; i < a.size(); i++) {
            ((g2.a_2) a.get(i)).a();
        }
    }
}
