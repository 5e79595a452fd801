/*
 * Shows a fixed-size, non-cancellable dialog when a rewarded video is interrupted, offering
 * resume, abort and, unless no more ads are available, change-ad buttons. newInstance puts the ad
 * data and options into the fragment arguments, and onViewCreated reads them back, finds the views
 * and calls setupViews. setupViews reports the popup show, then wires each button to the
 * RewardActionListener and to a popup action report that carries the same popup tag and the time
 * elapsed since showing. Resume and abort dismiss the dialog; change-ad leaves it open. The
 * optional avatar video follows the fragment's pause, resume and destroy, and dismissCallback runs
 * on dismiss.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Collections;

/**
 * 激励视频提前中断时弹框
 */
public final class RewardSkipDialog extends BaseDialogFragment {
    // UI 组件
    public AvatarSurfaceView logoSurface;      // Logo 视频播放表面
    /**
     * Its background switches between the two TV drawables depending on whether the avatar video
     * can play.
     */
    public FrameLayout logoBorderLayout;       // Logo 边框布局
    public TextView resumePlayButton;          // 继续游戏按钮
    public TextView abortButton;               // 放弃奖励按钮
    public TextView changeAdButton;            // 更换广告按钮
    public TextView rewardHintView;            // 奖励提示文本
    
    // 数据
    public RewardActionListener callback;      // 动作回调
    public AdInfo adInfo;                      // 广告信息
    /**
     * When true, the change-ad button is hidden in setupViews.
     */
    public boolean noMoreAd = false;           // 是否无更多广告
    /**
     * Null or empty keeps the button text from the layout.
     */
    public String resumePlayText = "";         // 继续游戏按钮文本

    /**
     * 创建 RewardSkipDialog 实例
     * @param callback 动作回调
     * @param adData 广告数据
     * @param noMoreAd 是否无更多广告
     * @param resumePlayBtnStr 继续游戏按钮文本
     * @return RewardSkipDialog 实例
     */
    public static RewardSkipDialog newInstance(RewardActionListener callback, AdInfo adData, boolean noMoreAd,
                                               String resumePlayBtnStr) {
        // Ad data, the no-more-ad flag and the button text go into the arguments Bundle, but the
        // callback is only a plain field, so a fragment re-created from its arguments has a null
        // callback; every use checks for null.
        RewardSkipDialog dialog = new RewardSkipDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("argument_ad_data", adData);
        bundle.putBoolean("argument_no_more_ad", noMoreAd);
        bundle.putString("resume_play_btn_str", resumePlayBtnStr);
        dialog.setArguments(bundle);
        dialog.callback = callback;
        return dialog;
    }

    /**
     * 检查对话框是否显示
     * @param activity 活动实例
     * @return 是否显示
     */
    public static boolean isShowing(Activity activity) {
        // Returns true only if the fragment stored under tag "AdPermissions" is a visible
        // RewardSkipDialog; a destroyed activity or any exception from the fragment manager counts
        // as not showing.
        if (activity.isDestroyed()) {
            return false;
        }
        try {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag("AdPermissions");
            if (fragment instanceof RewardSkipDialog && fragment.isVisible()) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style on the Material alert theme; the window size is set later in onStart.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // A fully transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        return inflater.inflate(R.layout.tapad_ad_dialog_new_reward_skip, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the avatar surface and then drops the view, listener and ad references, so the
        // avatar callbacks and later code see nulls instead of destroyed views.
        super.onDestroy();
        if (logoSurface != null) {
            logoSurface.release();
        }
        logoSurface = null;
        resumePlayButton = null;
        abortButton = null;
        rewardHintView = null;
        logoBorderLayout = null;
        changeAdButton = null;
        callback = null;
        adInfo = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming the avatar surface keep its playback in step with the fragment's
        // visibility.
        if (logoSurface != null) {
            logoSurface.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (logoSurface != null) {
            logoSurface.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // 恢复广告数据
        try {
            // Any failure while reading the arguments is swallowed; fields not yet read keep their
            // defaults of null ad, false no-more-ad and empty text.
            Bundle dialogArguments = getArguments();
            if (dialogArguments != null) {
                adInfo = dialogArguments.getParcelable("argument_ad_data");
                noMoreAd = dialogArguments.getBoolean("argument_no_more_ad", false);
                resumePlayText = dialogArguments.getString("resume_play_btn_str", "");
            }
        } catch (Throwable ignored) {
        }

        // 初始化视图组件
        resumePlayButton = view.findViewById(R.id.resumePlayAdTextView);
        if (resumePlayText != null && resumePlayText.length() > 0) {
            resumePlayButton.setText(resumePlayText);
        }
        abortButton = view.findViewById(R.id.abortRewardTextView);
        rewardHintView = view.findViewById(R.id.rewardHintTextView);
        logoSurface = view.findViewById(R.id.adLogoSurfaceView);
        changeAdButton = view.findViewById(R.id.changeAdTextView);
        logoBorderLayout = view.findViewById(R.id.adLogoBorderFrameLayout);
        
        // Every view must be found before this call, because setupViews uses them without null
        // checks.
        setupViews();
    }

    /**
     * 设置视图和事件处理
     */
    public void setupViews() {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        changeAdButton.setVisibility(noMoreAd ? View.GONE : View.VISIBLE);

        // Captured once: every action report measures its elapsed time from this value, and the
        // popup tag embeds it; a dialog shown at 5000 ms gets the tag "reward_skip_dialog_5000".
        final long showStartTime = System.currentTimeMillis();
        final String defaultPageTag = "reward_skip_dialog";
        final String popupTag = defaultPageTag + "_" + showStartTime;
        final String defaultAdPosition = "reward_video_start";
        // Both ids become null when the ad or its track-back data is missing, and they are still
        // sent with every report.
        String requestIdValue = adInfo != null && adInfo.trackBackData != null ? adInfo.trackBackData.requestId : null;
        String trackIdValue = adInfo != null ? adInfo.trackId : null;

        AdSdkCore.getInstance().reportPopupShow(
                requestIdValue,
                trackIdValue,
                defaultPageTag,
                popupTag,
                defaultAdPosition,
                true,
                null
        );

        // The lambdas capture the ids, tag and start time, so the show and action reports of one
        // dialog share the same values.
        resumePlayButton.setOnClickListener(v -> onConfirmClick(requestIdValue, trackIdValue, popupTag, showStartTime, v));
        abortButton.setOnClickListener(v -> onAbortClick(requestIdValue, trackIdValue, popupTag, showStartTime, v));

        // 初始化 Logo 视频
        if (adInfo != null && adInfo.appInfo != null && adInfo.appInfo.avatarVideo != null) {
            // The avatar video is set up only when the ad has app info with an avatar video;
            // otherwise the border keeps its layout background.
            logoSurface.setup(getActivity(), adInfo, new AvatarSurfaceView.AvatarStateListener() {
                @Override
                public void onVideoAvailable() {
                    // The field is read when the callback fires, so a dialog destroyed in the
                    // meantime skips the background change.
                    View borderLayout = logoBorderLayout;
                    if (borderLayout != null) {
                        borderLayout.setBackgroundResource(R.drawable.tapad_ic_new_tv);
                    }
                }

                @Override
                public void onVideoUnavailable() {
                    View borderLayout = logoBorderLayout;
                    if (borderLayout != null) {
                        borderLayout.setBackgroundResource(R.drawable.tapad_ic_new_empty_tv);
                    }
                }
            }, true);                    
        }

        // The hint is a fixed string resource, the same for every ad.
        rewardHintView.setText(R.string.tapad_str_rewards_unavailable);
        // Change-ad notifies the listener and reports a "secondary" action with a null result, but
        // does not dismiss the dialog.
        changeAdButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onChangeAd();
            }
            AdSdkCore.getInstance().reportPopupAction(
                    requestIdValue,
                    trackIdValue,
                    defaultPageTag,
                    popupTag,
                    "secondary",
                    String.valueOf(changeAdButton.getText()),
                    null,
                    System.currentTimeMillis() - showStartTime,
                    null
            );
        });
    }

    /**
     * 处理确认按钮点击
     */
    private void onConfirmClick(String requestIdValue, String trackIdValue, String popupTag, long showStartTime, View v) {
        // Order: notify the listener, report a "confirm"/"accept" action with the button's current
        // text, then dismiss; for example, shown at 5000 and tapped at 8200 reports 3200 ms.
        if (callback != null) {
            callback.onConfirm();
        }
        AdSdkCore.getInstance().reportPopupAction(
                requestIdValue,
                trackIdValue,
                "reward_skip_dialog",
                popupTag,
                "confirm",
                String.valueOf(resumePlayButton.getText()),
                "accept",
                System.currentTimeMillis() - showStartTime,
                null
        );
        safeDismiss();
    }

    /**
     * 处理放弃按钮点击
     */
    private void onAbortClick(String requestIdValue, String trackIdValue, String popupTag, long showStartTime, View v) {
        // Mirrors the confirm path with the "cancel" action and "reject" result.
        if (callback != null) {
            callback.onAbort();
        }
        AdSdkCore.getInstance().reportPopupAction(
                requestIdValue,
                trackIdValue,
                "reward_skip_dialog",
                popupTag,
                "cancel",
                String.valueOf(abortButton.getText()),
                "reject",
                System.currentTimeMillis() - showStartTime,
                null
        );
        safeDismiss();
    }

    /**
     * 安全关闭对话框
     */
    private void safeDismiss() {
        try {
            // Dismissing only when added avoids acting on a detached fragment, and
            // dismissAllowingStateLoss also works after the activity has saved its state; other
            // exceptions are reported instead of thrown.
            if (isAdded()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            ErrorReporter.reportInternalError(InternalErrorCode.CLIENT_FAIL_ON_ACTIVITY_CREATED, e, Collections.emptyMap());
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        
        // The callback is cleared after its first run, so a repeated onDismiss does not call it
        // again; anything it throws is swallowed.
        if (dismissCallback != null) {
            try {
                dismissCallback.onDismissed();
            } catch (Throwable ignore) {
            }
            dismissCallback = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Window setup is skipped entirely when the activity is gone or the dialog has no window.
        if (activity != null && !activity.isDestroyed() && dialog != null && dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Fixed 280 by 279 dp size, converted to pixels by DensityUtils.
            layoutParams.width = DensityUtils.dpToPx(280F);
            layoutParams.height = DensityUtils.dpToPx(279F);
            
            if (getDialog() != null && getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                View decorView = window.getDecorView();
                
                // From API 28, the window may extend into the short-edge display cutout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(layoutParams);
                }
                
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            
            // Neither the back key nor a touch outside closes the dialog; only the buttons or code
            // dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            
            // 设置全屏显示
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            try {
                // 隐藏对话框标题上的分割线
                int dividerId = dialog.getContext().getResources()
                        .getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    // 回调接口
    public DismissListener dismissCallback;

    /**
     * 关闭监听器接口
     */
    public interface DismissListener {
        /**
         * Runs on dismiss, at most once for each assignment of dismissCallback.
         */
        void onDismissed();
    }

    /**
     * 激励回调接口
     */
    public interface RewardActionListener {
        /**
         * onConfirm resumes play, onAbort gives up the reward, and onChangeAd requests another ad.
         */
        void onConfirm();
        void onAbort();
        void onChangeAd();
    }
}
