/*
 * Owns the animation child, a main-thread handler for timed work, and the flags that guard its
 * lifecycle. It is built hidden, reveal shows it and starts the auto-dismiss timer, and then
 * either dismiss runs once or release ends it without a reason. Once released or isDismissed is
 * set, handleEvent and dismiss ignore everything, and both paths clear the handler so that posted
 * reveal and auto-dismiss tasks never fire late. Taps, the back key and the timer all enter
 * through handleEvent, which turns each EventType into callback calls and a dismissal.
 */
package com.tapsdk.tapad.internal.ui.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.AnimatedImageView;
import com.tapsdk.tapad.LottieConfig;

/**
 * The overlay's view: the configured animation, full screen or in a corner. A tap, the back key, the auto-dismiss time or the end of a non-looping
 * animation dismisses it, and the callback hears why.
 */
public final class LottieOverlayView extends FrameLayout {

    public interface Callback {
        void onOverlayClick();

        void onDismiss(DismissReason reason);

        /**
         * @return true when the back key was consumed, which keeps the overlay up
         */
        boolean onBackPressed();
    }

    public enum DismissReason {
        CLICK,
        BACK_PRESSED,
        AUTO_DISMISS,
        ANIMATION_END
    }

    /**
     * Each non-click type always ends in the DismissReason of the same name; a click ends in one
     * only when config.dismissOnClick is set.
     */
    public enum EventType {
        CLICK,
        BACK_PRESSED,
        AUTO_DISMISS,
        ANIMATION_END
    }

    /**
     * Runs on the main looper and is shared by the controller's delayed reveal and the
     * auto-dismiss, so clearing it in dismiss or release cancels both.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AnimatedImageView lottieView;
    public final LottieConfig config;
    public Callback callback;
    public volatile boolean released;
    /** Set once the animation is stopped for good, so a late end is not reported. */
    public volatile boolean stopped;
    /**
     * True only between reveal and dismiss or release; dispatchKeyEvent claims the back key only
     * then.
     */
    public boolean isShowing;
    public boolean isDismissed;

    public LottieOverlayView(Context context, LottieConfig config, Callback callback) {
        super(context);
        this.config = config;
        this.callback = callback;
        // Starts GONE but focusable in touch mode, so reveal can show it and take focus to receive
        // the back key.
        setVisibility(View.GONE);
        setFocusableInTouchMode(true);
        lottieView = new AnimatedImageView(context);
        lottieView.setLooping(config.loop);
        // Only a tap on the animation itself counts, not one on the rest of the overlay.
        lottieView.setOnClickListener(v -> handleEvent(EventType.CLICK));
        lottieView.animationDrawable.animator.addListener(new LottieOverlayEndListener(this));
        LayoutParams params;
        if (config.fullscreen) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Offsets are in dp, converted to px and truncated; e.g. 16 dp at density 2.75 gives
            // 44 px.
            int x = (int) (config.offsetXDp * density);
            int y = (int) (config.offsetYDp * density);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 1 top left, 2 top right, 3 bottom left, 4 bottom right.
            boolean left = config.cornerPosition == 1 || config.cornerPosition == 3;
            boolean top = config.cornerPosition == 1 || config.cornerPosition == 2;
            // Any cornerPosition other than 1, 2 or 3 falls to the bottom right.
            params.gravity = (left ? Gravity.LEFT : Gravity.RIGHT) | (top ? Gravity.TOP : Gravity.BOTTOM);
            // The offset goes only on the two sides the corner touches; e.g. corner 2 with 44 px
            // offsets gives right and top margins of 44.
            params.setMargins(left ? x : 0, top ? y : 0, left ? 0 : x, top ? 0 : y);
        }
        addView(lottieView, params);
    }

    /**
     * Shows the overlay and loads its animation; false when it was dismissed or released first.
     */
    public boolean reveal() {
        if (released || isDismissed) {
            return false;
        }
        isShowing = true;
        setVisibility(View.VISIBLE);
        requestFocus();
        // The URL is set only now, so nothing loads during the show delay.
        lottieView.setUrl(config.lottieUrl);
        if (config.autoDismissMs > 0) {
            // The timer starts at reveal, so the delay before showing does not count toward it.
            handler.postDelayed(() -> handleEvent(EventType.AUTO_DISMISS), config.autoDismissMs);
        }
        return true;
    }

    public void handleEvent(EventType type) {
        if (released || isDismissed) {
            return;
        }
        switch (type) {
            case CLICK:
                if (callback != null) {
                    callback.onOverlayClick();
                }
                // The callback runs either way; with dismissOnClick off the overlay stays and
                // every later click is passed on too.
                if (config.dismissOnClick) {
                    dismiss(DismissReason.CLICK);
                }
                break;
            case BACK_PRESSED:
                // A callback returning true keeps the overlay up.
                if (callback == null || !callback.onBackPressed()) {
                    dismiss(DismissReason.BACK_PRESSED);
                }
                break;
            case AUTO_DISMISS:
                dismiss(DismissReason.AUTO_DISMISS);
                break;
            case ANIMATION_END:
                dismiss(DismissReason.ANIMATION_END);
                break;
        }
    }

    /**
     * Hides the overlay and stops its animation once; the callback hears the reason.
     */
    public void dismiss(DismissReason reason) {
        if (released || isDismissed) {
            return;
        }
        isDismissed = true;
        isShowing = false;
        // stopped is set before the animator is cancelled, since cancelling an animator also ends
        // it.
        stopped = true;
        // Removes a pending auto-dismiss and, if still waiting, the controller's reveal, which
        // share this handler.
        handler.removeCallbacksAndMessages(null);
        lottieView.animationDrawable.animator.cancel();
        setVisibility(View.GONE);
        if (callback != null) {
            callback.onDismiss(reason);
        }
    }

    /**
     * Drops the animation and all pending work; the view reports nothing afterwards.
     */
    public void release() {
        // Leaves visibility and the view tree as they are and sets no dismissal, so the callback
        // never hears a reason.
        released = true;
        stopped = true;
        isShowing = false;
        handler.removeCallbacksAndMessages(null);
        lottieView.setUrl(null);
        // With the callback gone, nothing that runs later can call out.
        callback = null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up of back are consumed while showing, but only up acts, so one press
        // fires once and never reaches the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShowing) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handleEvent(EventType.BACK_PRESSED);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
