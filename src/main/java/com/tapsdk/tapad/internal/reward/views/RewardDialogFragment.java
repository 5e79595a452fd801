/*
 * Builds the reward popup in code inside a translucent dialog that the user cannot cancel.
 * onCreateView makes a dimmed root and either binds the popup at once or, for template 2, hides it
 * behind a spinning turntable and schedules TurntableRevealTask. handleAction is the shared click
 * path: a banner click on the host activity, onAccelerate when the config is not interactive, then
 * dismissal. A trigger that arrives early waits in triggerPending and triggerSource until onStart
 * (instant mode) or resumeDisplay. Dismissal is reported once, through onDismiss or onDestroy, and
 * onDestroy also stops the handler, timer and animator.
 */
package com.tapsdk.tapad.internal.reward.views;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.ClickHandler;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.RequestConfig;
import com.tapsdk.tapad.RewardImageTarget;
import com.tapsdk.tapad.RewardPopupConfig;
import com.tapsdk.tapad.RewardPopupLayoutListener;
import com.tapsdk.tapad.ShortcutIcon;
import com.tapsdk.tapad.ShortcutClickCallback;
import com.tapsdk.tapad.TurntableRevealTask;
import com.tapsdk.tapad.ViewClickListener;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reward popup over a reward video. It shows the ad (icon, title, description) with an action
 * button that clicks the ad, a close button that appears after delayMs, and, when the ad carries
 * a shortcut guide, a button that pins the shortcut. Template 2 first spins a turntable; template
 * 5 (instant mode) clicks the ad as soon as it is triggered.
 */
public final class RewardDialogFragment extends DialogFragment {

    public interface Callback {
        void onAccelerate();

        void onProgress(int progress);

        void onDismissed();

        void onCloseClick();

        void onRewardCheck();

        void onShortcutClick(int clickSource);

        void onShown();
    }

    public String trackId;
    public RequestConfig requestConfig;
    public RewardPopupConfig popupConfig;
    /**
     * Milliseconds before the close button becomes visible, counted from bindPopup.
     */
    public long delayMs;
    public Callback callback;
    public FrameLayout rootView;
    public View contentView;
    /**
     * A trigger held until the popup can act; it is consumed by onStart in instant mode or by
     * resumeDisplay.
     */
    public boolean triggerPending;
    public String triggerSource;
    public ObjectAnimator turntableAnimator;
    public RewardImageTarget iconTarget;
    /**
     * Allows one shortcut request at a time; set by onShortcutButton and cleared by
     * requestPinShortcut.
     */
    public final AtomicBoolean pendingShortcut = new AtomicBoolean(false);
    public Timer turntableTimer;
    public TextView actionButton;
    public TextView closeButton;
    /**
     * onStart runs at every restart; this flag limits onShown and the instant trigger to the first
     * one.
     */
    public boolean shown;
    public boolean dismissReported;
    /**
     * Main-thread handler for the close-button reveal; onDestroy removes everything posted to it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final boolean isInstantMode() {
        return popupConfig != null && popupConfig.templateId == 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
        // Not cancelable, so the back key and outside taps do not dismiss it; only the close
        // button or an action does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        rootView = new FrameLayout(context);
        // ARGB color: alpha 0x99 (153 of 255) over black dims the screen behind the popup.
        rootView.setBackgroundColor(0x99000000);

        LinearLayout popup = new LinearLayout(context);
        popup.setId(R.id.tapad_reward_popup_1_container);
        popup.setOrientation(LinearLayout.VERTICAL);
        popup.setGravity(Gravity.CENTER_HORIZONTAL);
        popup.setBackgroundColor(Color.WHITE);
        int padding = DensityUtils.dpToPx(16);
        popup.setPadding(padding, padding, padding, padding);
        rootView.addView(popup, new FrameLayout.LayoutParams(DensityUtils.dpToPx(280),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        contentView = popup;

        // Template 2 shows a 200 dp turntable that turns 1080 degrees (three turns) over
        // turntableRotateTime ms, with the popup hidden. The reveal task is scheduled after rotate
        // plus stay time; for example, 2000 + 1000 ms reveals it at 3000 ms. The task runs on the
        // Timer's own thread.
        if (popupConfig != null && popupConfig.templateId == 2) {
            TextView turntable = new TextView(context);
            turntable.setId(R.id.tapad_reward_turntable_container);
            turntable.setText("幸运转盘");
            turntable.setGravity(Gravity.CENTER);
            turntable.setTextColor(Color.WHITE);
            turntable.setBackgroundColor(0xFFFB8C00);
            int size = DensityUtils.dpToPx(200);
            rootView.addView(turntable, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            popup.setVisibility(View.GONE);
            turntableAnimator = ObjectAnimator.ofFloat(turntable, "rotation", 0f, 1080f);
            turntableAnimator.setDuration(popupConfig.turntableRotateTime);
            turntableAnimator.start();
            turntableTimer = new Timer();
            turntableTimer.schedule(new TurntableRevealTask(this),
                    popupConfig.turntableRotateTime + popupConfig.turntableStayTime);
        } else {
            bindPopup();
        }
        return rootView;
    }

    /**
     * Fills the popup with the ad and its buttons.
     */
    public final void bindPopup() {
        LinearLayout popup = (LinearLayout) contentView;
        // Binding a popup that already has children does nothing, so a second call adds no
        // duplicate views.
        if (popup.getChildCount() > 0) {
            return;
        }
        Context context = popup.getContext();
        RequestConfig config = requestConfig;
        ImageView icon = new ImageView(context);
        int iconSize = DensityUtils.dpToPx(56);
        popup.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        if (config != null && !TextUtils.isEmpty(config.coverUrl)) {
            Glide.with(context).load(config.coverUrl).placeholder(R.drawable.tapad_app_icon_default).into(icon);
        } else {
            icon.setImageResource(R.drawable.tapad_app_icon_default);
        }
        popup.addView(text(context, config == null ? "" : config.title, 16, 0xFF212121));
        popup.addView(text(context, config == null ? "" : config.description, 13, 0xFF757575));
        popup.setOnClickListener(new ViewClickListener(this));

        // The button text depends on whether the config is interactive; a null config takes the
        // second text.
        actionButton = text(context, config != null && config.interactive ? "立即下载，提前领取奖励" : "去看看，立即领取奖励",
                15, Color.WHITE);
        actionButton.setBackgroundColor(0xFF2BB673);
        actionButton.setOnClickListener(v -> handleAction(this, 1));
        popup.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(40)));

        // The shortcut button appears only when the config has a non-empty channel.
        if (config != null && !TextUtils.isEmpty(config.channel)) {
            TextView shortcut = text(context, "添加到桌面", 14, 0xFF1565C0);
            shortcut.setOnClickListener(v -> onShortcutButton());
            popup.addView(shortcut);
        }

        closeButton = text(context, getString(R.string.tapad_btn_close), 13, 0xFF757575);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it appears.
        closeButton.setVisibility(View.INVISIBLE);
        closeButton.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onCloseClick();
            }
        });
        popup.addView(closeButton);
        // The null check and the removal in onDestroy keep this reveal from running after the
        // fragment is torn down.
        handler.postDelayed(() -> {
            if (closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }, delayMs);

        RewardPopupHandView hand = new RewardPopupHandView(context);
        // The one-slot array is filled after construction and handed to the listener, giving the
        // listener a reference to itself.
        View.OnLayoutChangeListener[] listeners = new View.OnLayoutChangeListener[1];
        listeners[0] = new RewardPopupLayoutListener(rootView, actionButton, hand, this, listeners);
        actionButton.addOnLayoutChangeListener(listeners[0]);
    }

    private static TextView text(Context context, String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dpToPx(6);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public final void showPopup() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the popup again when its screen comes back, and fires a trigger still pending.
     */
    public final void resumeDisplay() {
        showPopup();
        // The pending trigger fires only once the popup view exists, and it is cleared first so it
        // fires a single time.
        if (triggerPending && contentView != null) {
            triggerPending = false;
            performTrigger(triggerSource);
        }
    }

    public final void restore() {
        resumeDisplay();
    }

    /**
     * A trigger from outside the popup (the session bar): clicks the ad at once.
     */
    public final void performTrigger(String source) {
        // Always clicks with source 13.
        handleAction(this, 13);
    }

    /**
     * Clicks the ad through the screen's banner. A download ad is then accelerated by the screen;
     * any other ad earns its reward at once. The popup closes either way.
     */
    public static void handleAction(RewardDialogFragment fragment, int clickSource) {
        Activity activity = fragment.getActivity();
        // The banner click happens only when the host is Stub_Standard_Landscape_Activity;
        // otherwise no click is made, but accelerate and dismissal still run.
        if (activity instanceof Stub_Standard_Landscape_Activity) {
            ((Stub_Standard_Landscape_Activity) activity).onBannerClick();
        }
        // onAccelerate runs when requestConfig is null or not interactive.
        if (fragment.callback != null && (fragment.requestConfig == null || !fragment.requestConfig.interactive)) {
            fragment.callback.onAccelerate();
        }
        // Dismissal is skipped when the fragment is no longer attached to its activity.
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    private void onShortcutButton() {
        // The click is reported with source 14 before the guard below, so every tap is reported
        // even while a request is already underway.
        if (callback != null) {
            callback.onShortcutClick(14);
        }
        if (!pendingShortcut.compareAndSet(false, true)) {
            return;
        }
        Context context = getActivity();
        RequestConfig config = requestConfig;
        // A non-empty cacheKey becomes a view URI; otherwise the shortcut launches the host app's
        // own package.
        Intent intent = !TextUtils.isEmpty(config.cacheKey)
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(config.cacheKey))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ShortcutIcon.ResourceIcon appIcon = new ShortcutIcon.ResourceIcon(context.getPackageName(),
                context.getApplicationInfo().icon);
        // region is preferred over coverUrl as the icon URL. When both are empty, the shortcut is
        // pinned at once with the app's own icon resource.
        String iconUrl = !TextUtils.isEmpty(config.region) ? config.region : config.coverUrl;
        if (TextUtils.isEmpty(iconUrl)) {
            requestPinShortcut(context, intent, appIcon);
            return;
        }
        // The target is held in a field while Glide loads the icon, and it carries the intent and
        // the fallback icon.
        iconTarget = new RewardImageTarget(this, context, intent, appIcon);
        Glide.with(context).asBitmap().load(iconUrl).into(iconTarget);
    }

    /**
     * Pins the shortcut with the loaded icon; the outcome is confirmed and reported as for any
     * shortcut click.
     */
    public final void requestPinShortcut(Context context, Intent intent, ShortcutIcon icon) {
        // Cleared first, so a later tap can start a new request even when this one stops because
        // the activity is gone.
        pendingShortcut.set(false);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ClickHandler clickHandler = new ClickHandler(activity, trackId, requestConfig,
                activity instanceof Stub_Standard_Landscape_Activity
                        ? new ShortcutClickCallback((Stub_Standard_Landscape_Activity) activity) : null);
        // Registered in ClickHandler.instances before createShortcut is called.
        ClickHandler.instances.add(clickHandler);
        clickHandler.createShortcut(intent, icon);
    }

    /**
     * Places the hand on the button once it has a size; the placement is retried after each
     * layout until it succeeds.
     */
    public final void attachHandView(RewardPopupHandView handView, TextView textView, ViewGroup container) {
        // The hand is added to the container only once, even when this method is called again.
        if (handView.getParent() == null) {
            int size = DensityUtils.dpToPx(36);
            container.addView(handView, new FrameLayout.LayoutParams(size, size));
        }
        View.OnLayoutChangeListener[] listeners = new View.OnLayoutChangeListener[1];
        listeners[0] = (v, l, t, r, b, ol, ot, or, ob) ->
                v.post(new com.tapsdk.tapad.LayoutListenerRemover(container, textView, handView, this, listeners));
        textView.addOnLayoutChangeListener(listeners[0]);
        // Placement is tried once now through a post and again after every layout of the button.
        textView.post(new com.tapsdk.tapad.LayoutListenerRemover(container, textView, handView, this, listeners));
    }

    public final boolean updateHandPosition(RewardPopupHandView handView, TextView textView, ViewGroup container) {
        // Returns false while the button has no width or is detached, so the caller can try again.
        if (textView.getWidth() == 0 || !textView.isAttachedToWindow()) {
            return false;
        }
        int[] text = new int[2];
        int[] parent = new int[2];
        textView.getLocationInWindow(text);
        container.getLocationInWindow(parent);
        // The hand sits at 70% of the button's width and 50% of its height, relative to the
        // container. For example, a button at x 40 and y 300 in a container at x 10 and y 100,
        // sized 200 by 40, gives 40 - 10 + 140 = 170 and 300 - 100 + 20 = 220.
        handView.setTranslationX(text[0] - parent[0] + textView.getWidth() * 0.7f);
        handView.setTranslationY(text[1] - parent[1] + textView.getHeight() * 0.5f);
        handView.start();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!shown) {
            shown = true;
            if (callback != null) {
                callback.onShown();
            }
            if (isInstantMode() && triggerPending) {
                triggerPending = false;
                performTrigger(triggerSource);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callback != null) {
            // The reward check runs on every resume, not only the first.
            callback.onRewardCheck();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dismissal can be reported here and again in onDestroy; reportDismissed lets only the
        // first call reach the callback.
        reportDismissed();
    }

    @Override
    public void onDestroy() {
        // Removes the pending close-button reveal before the views are gone.
        handler.removeCallbacksAndMessages(null);
        if (turntableTimer != null) {
            turntableTimer.cancel();
        }
        if (turntableAnimator != null) {
            turntableAnimator.cancel();
        }
        reportDismissed();
        super.onDestroy();
    }

    private void reportDismissed() {
        if (!dismissReported) {
            dismissReported = true;
            if (callback != null) {
                callback.onDismissed();
            }
        }
    }
}
