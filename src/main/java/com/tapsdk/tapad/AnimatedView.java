/*
 * Draws and animates the countdown capsule. AnimatedView wraps a CapsuleContent inside an
 * outerPadding margin. update copies the seconds, progress and time-up state into the content and
 * redraws it, hiding the whole view when topOffset is negative. startAnimation runs one 600 ms
 * scale pulse and keeps it in animator. PulseView draws two translucent green rounded rings around
 * a target rectangle, and CapsuleContent paints the pill background, a progress fill from the left
 * and the centred label.
 */
package com.tapsdk.tapad;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

/**
 * The reward fallback capsule: a pill over another network's reward screen that counts down
 * ("N 秒后可关闭") with a progress fill and, once the time is up, offers to close ("关闭广告").
 * Style "A" is dark, style "B" light; the pill sits inside an outer padding that keeps its
 * shadow room.
 */
public class AnimatedView extends FrameLayout {

    public static int flags;

    public final CapsuleContent content;
    private final int outerPadding;
    /** The running scale animation, cleared by ScaleAnimatorListener when it ends. */
    public Animator animator;
    public final Attributes attributes = new Attributes();
    public PulseView pulseView;

    public AnimatedView(Activity activity, String slotType) {
        super(activity);
        // 4dp of space around the pill on every side, applied as its layout margin.
        outerPadding = dp(activity, 4);
        // Any slot type other than "B", null included, gets the dark style.
        content = new CapsuleContent(activity, "B".equals(slotType) ? "B" : "A");
        // Sized once here, from largeMode's value at construction; a later change to largeMode
        // does not resize this layout.
        LayoutParams params = new LayoutParams(content.getContentWidth(), content.getContentHeight());
        params.setMargins(outerPadding, outerPadding, outerPadding, outerPadding);
        addView(content, params);
        // Clickable, so touches on the capsule are consumed rather than passed to the views
        // beneath.
        setClickable(true);
    }

    static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 30dp at density 2.75 is 82.5, and adding 0.5 gives 83.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getOuterPadding() {
        return outerPadding;
    }

    /**
     * Scales the capsule up and back; ScaleAnimatorListener starts it again while
     * attributes.repeat is set.
     */
    public void startAnimation() {
        // Grows by 5% and back to 1.0 on both axes over 600 ms.
        ObjectAnimator scale = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.05f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.05f, 1.0f));
        scale.setDuration(600L);
        scale.addListener(new ScaleAnimatorListener(this));
        animator = scale;
        scale.start();
    }

    /** topOffset is where the capsule sits from the top, or -1 when its host is gone. */
    public void update(int secondsLeft, float progress, boolean timeUp, int topOffset) {
        content.secondsLeft = secondsLeft;
        content.progress = progress;
        content.timeUp = timeUp;
        // INVISIBLE, not GONE, so the capsule keeps its layout space while hidden.
        setVisibility(topOffset < 0 ? View.INVISIBLE : View.VISIBLE);
        content.invalidate();
    }

    /** How an animation of the capsule or its pulse runs. */
    public static final class Attributes {
        public boolean repeat;
    }

    /**
     * The pulse around the capsule: two rings spreading innerRadius and outerRadius (dp) past the
     * capsule's target size, drawn at innerAlpha and outerAlpha. Without a config they stay at
     * AnimatedLayoutUpdater's fixed values; PulseUpdateListener animates them.
     */
    public static final class PulseView extends View {
        /**
         * A symmetric ease-in-out cubic curve.
         */
        public final TimeInterpolator interpolator = new PathInterpolator(0.42f, 0f, 0.58f, 1f);
        public float innerAlpha;
        public float innerRadius;
        public float outerAlpha;
        public float outerRadius;
        public boolean hasSize;
        public int targetWidth;
        public int targetHeight;
        public int targetMargin;
        public Attributes config;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        public PulseView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn until a target size has been recorded.
            if (!hasSize) {
                return;
            }
            // The outer ring is drawn first, so the inner ring paints over it.
            drawRing(canvas, outerRadius, outerAlpha);
            drawRing(canvas, innerRadius, innerAlpha);
        }

        private void drawRing(Canvas canvas, float spread, float alpha) {
            float px = dp(getContext(), spread);
            // The ring is the target rectangle, offset by targetMargin and grown by the spread on
            // every side.
            rect.set(targetMargin - px, targetMargin - px,
                    targetMargin + targetWidth + px, targetMargin + targetHeight + px);
            // Half the height as corner radius makes the ring a pill with round ends.
            float radius = rect.height() / 2f;
            // Alpha 0..1 becomes 0..255; 0.5 gives 127 after truncation.
            paint.setColor(Color.argb((int) (alpha * 255), 0, 184, 148));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    /** The pill itself. */
    public static final class CapsuleContent extends View {
        public final String styleType;
        public boolean largeMode;
        int secondsLeft;
        float progress;
        boolean timeUp;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        CapsuleContent(Context context, String styleType) {
            super(context);
            this.styleType = styleType;
        }

        public int getInset() {
            return dp(getContext(), 2);
        }

        public int getCapsuleWidth() {
            // Large mode widens the pill from 112dp to 128dp and raises it from 30dp to 32dp.
            return dp(getContext(), largeMode ? 128 : 112);
        }

        public int getContentWidth() {
            // The inset is added on both sides: at density 1, 112 + 2 x 2 = 116 px.
            return getCapsuleWidth() + getInset() * 2;
        }

        public int getContentHeight() {
            return dp(getContext(), largeMode ? 32 : 30) + getInset() * 2;
        }

        String text() {
            // Shows "关闭广告" once time is up, and otherwise, for example, "5 秒后可关闭" with five
            // seconds left.
            return timeUp ? "关闭广告" : secondsLeft + " 秒后可关闭";
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean light = "B".equals(styleType);
            float inset = getInset();
            // Half the inner height, so the pill's ends are semicircles.
            float radius = (getHeight() - inset * 2) / 2f;
            rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            paint.setStyle(Paint.Style.FILL);
            // The background is translucent white for style B and translucent black otherwise.
            paint.setColor(light ? Color.argb(230, 255, 255, 255) : Color.argb(200, 0, 0, 0));
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The fill is opaque green once time is up, and translucent green while counting down.
            paint.setColor(timeUp ? Color.rgb(0, 184, 148) : Color.argb(120, 0, 184, 148));
            // Progress is clamped to 0..1 and only the right edge moves: 0.25 fills a quarter of
            // the inner width from the left.
            rect.right = inset + (getWidth() - inset * 2) * Math.max(0f, Math.min(progress, 1f));
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setColor(light ? Color.BLACK : Color.WHITE);
            // The text height follows the view: 40% of its height.
            paint.setTextSize(getHeight() * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Offsets the baseline by half of descent plus ascent, so the text is centred
            // vertically.
            canvas.drawText(text(), getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
