/*
 * Shows an ad banner in a full-screen, transparent dialog fragment. When the view is created, only
 * the banner view matching the activity's orientation is kept. bindAd then binds it to adInfo,
 * read from the "extra_ad_info" argument, and to adBinding, which the caller sets; without
 * adBinding the dialog dismisses itself. Close button, back press, missing activity or binding,
 * onDismiss and onDestroy all lead to DismissCallback. Each path clears the field before calling
 * it, so one assigned callback fires at most once. releaseAd detaches bannerHolder from the
 * binding's callbacks and drops all references.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.ui.views.banner.FloatBottomLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.FloatBottomPortraitBannerView;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * 半屏插屏广告对话框
 */
public final class FloatingAdDialog extends BaseDialogFragment {

    public static final int DEFAULT_FLAG = 0;
    /**
     * A reused buffer, filled only in landscape to size the banner container.
     */
    public final DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Removed from adBinding.callbacks when the ad is released.
     */
    public BannerDismissRelay bannerHolder;
    public AdConfig adBinding;
    public AdInfo adInfo;
    public DismissCallback dismissCallback;

    public RelativeLayout bannerContainer;
    public FloatBottomPortraitBannerView portraitBanner;
    public FloatBottomLandscapeBannerView landscapeBanner;
    public ImageView closeButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press also dismisses the fragment. The dismissal therefore runs through onDismiss
        // and reaches DismissCallback.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                FloatingAdDialog.this.dismiss();
            }
        };
        // Window features must be requested before content is added to the dialog, so this happens
        // while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tapad_floating_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // adInfo stays null when no arguments were set, and is bound as null.
            adInfo = args.getParcelable("extra_ad_info");
        }
        Activity activity = getActivity();
        // Dismissal errors are swallowed so the callback can still run. The callback fires only if
        // the field still holds the same callback. If dismissal already delivered it through
        // onDismiss, which clears the field, it is not fired again.
        if (activity == null) {
            DismissCallback cb = dismissCallback;
            try {
                dismissAllowingStateLoss();
            } catch (Throwable ignored) {
            }
            if (cb != null && dismissCallback == cb) {
                dismissCallback = null;
                cb.onAdDialogDismissed();
            }
        } else {
            bannerContainer = view.findViewById(R.id.bottomFrameLayout);
            portraitBanner = view.findViewById(R.id.bottomBannerView);
            landscapeBanner = view.findViewById(R.id.landscapeBottomBannerView);
            closeButton = view.findViewById(R.id.closeButton);
            // Orientation decides which banner stays. The other banner is removed and nulled.
            // bindAd reads the orientation again to choose which banner to bind, so the two checks
            // must agree.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                landscapeBanner.setVisibility(View.GONE);
                ViewGroup layout = (ViewGroup) view;
                // removeViewInLayout removes the child without requesting a new layout pass. This
                // assumes the inflated root directly contains the banner.
                layout.removeViewInLayout(landscapeBanner);
                landscapeBanner = null;

                portraitBanner.setVisibility(View.VISIBLE);
                portraitBanner.setGravity(Gravity.BOTTOM);
            } else {
                portraitBanner.setVisibility(View.GONE);
                ViewGroup layout = (ViewGroup) view;
                layout.removeViewInLayout(portraitBanner);
                portraitBanner = null;
                landscapeBanner.setVisibility(View.VISIBLE);

                // In landscape, the container is made as tall as the display in pixels, for
                // example 1080 on a 1920x1080 screen.
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
                layoutParams.height = displayMetrics.heightPixels;
            }
        }
        // This also runs after the no-activity dismissal above. Its own activity check then finds
        // the callback already cleared.
        bindAd();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 展示广告
     */
    public void bindAd() {
        Activity activity = getActivity();
        if (activity == null) {
            DismissCallback cb = dismissCallback;
            try {
                dismissAllowingStateLoss();
            } catch (Throwable ignored) {
            }
            if (cb != null && dismissCallback == cb) {
                dismissCallback = null;
                cb.onAdDialogDismissed();
            }
            return;
        }
        AdConfig binding = adBinding;
        if (binding == null) {
            DismissCallback cb = dismissCallback;
            try {
                dismissAllowingStateLoss();
            } catch (Throwable ignored) {
            }
            if (cb != null && dismissCallback == cb) {
                dismissCallback = null;
                cb.onAdDialogDismissed();
            }
            return;
        }
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitBanner.bind(activity, adInfo, binding);
        } else {
            landscapeBanner.bind(activity, adInfo, binding);
        }
        // The close listener is attached only after a successful bind.
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        DismissCallback cb = dismissCallback;
        try {
            dismissAllowingStateLoss();
        } catch (Throwable ignored) {
        }
        if (cb != null && dismissCallback == cb) {
            dismissCallback = null;
            cb.onAdDialogDismissed();
        }
    }

    /**
     * This can run more than once, since later calls find the fields already null. Errors while
     * removing the relay are ignored.
     */
    public void releaseAd() {
        AdConfig binding = adBinding;
        if (binding != null) {
            BannerDismissRelay callable = bannerHolder;
            if (callable != null) {
                try {
                    binding.callbacks.remove(callable);
                } catch (Throwable ignored) {
                }
            }
        }
        bannerHolder = null;
        adBinding = null;
        adInfo = null;
        dismissCallback = null;

        portraitBanner = null;
        landscapeBanner = null;
        bannerContainer = null;
        closeButton = null;
    }

    @Override
    public void onDestroy() {
        // The callback is read before releaseAd, because releaseAd clears the field.
        DismissCallback cb = dismissCallback;
        releaseAd();
        super.onDestroy();
        if (cb != null) {
            cb.onAdDialogDismissed();
        }
    }

    @Override
    public void onDestroyView() {
        // Only view references are dropped here. The ad binding and callback live until onDismiss
        // or onDestroy.
        portraitBanner = null;
        landscapeBanner = null;
        bannerContainer = null;
        closeButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        DismissCallback cb = dismissCallback;
        releaseAd();
        if (cb != null) cb.onAdDialogDismissed();
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // Window setup is skipped when ActivityUtils reports the activity as invalid.
        if (ActivityUtils.isInvalid(activity)) {
            return;
        }
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // The window fills the screen with a transparent background, so only the inflated layout
        // is visible.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            View decorView = window.getDecorView();

            // On API 28 and above, the dialog may extend into the display cutout on the short
            // edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(layoutParams);
            }

            // Activity全屏
            decorView.setSystemUiVisibility(
                    // Activity全屏显示，但状态栏不会被隐藏覆盖，状态栏依然可见，Activity顶端布局部分会被状态栏遮住。
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // The platform title divider is looked up by resource name and made transparent. If
            // the lookup fails, the id resolves to no view or the exception is ignored.
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public interface DismissCallback {
        void onAdDialogDismissed();
    }
}
