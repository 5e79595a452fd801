/*
 * Builds and drives the rationale overlay shown while permissions are requested. onCreateView
 * creates a translucent full-size frame holding a white rounded card with a title and a
 * description. It stores the frame and both text views in fields and returns the frame fully
 * transparent. showPermissionRationale then fills the texts from a RequestPermissions, fades the
 * overlay in and asks the handler to request the permissions, so it must follow onCreateView.
 */
package com.galrotor.base.permissions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 权限申请提示界面 定制类
 */
public class PermissionsRequestRationaleViewHolder {

    /**
     * Read by dp2px, so it must be set before onCreateView, which sizes its views through dp2px.
     */
    public Context       context;
    public final boolean fullscreenEnabled  ;

    public View          contentView;
    public TextView      titleView;
    public TextView      descriptionView;

    public PermissionsRequestRationaleViewHolder(){
        this( false);
    }

    public PermissionsRequestRationaleViewHolder(boolean  fullscreenEnabled){
        this.fullscreenEnabled = fullscreenEnabled;
    }

    public int dp2px(int dp) {
        // Multiplies by the display density and truncates; at density 2.0, dp2px(350) gives 700.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public boolean isFullscreenEnabled() {
        return fullscreenEnabled;
    }

    public View onCreateView(Context context, boolean fullscreenEnabled) {
        FrameLayout parent = new FrameLayout(context);
        // When fullscreen is off, the frame asks to be laid out behind the system bars while
        // fitting system windows, so its content is inset from them.
        if(!isFullscreenEnabled()) {
            parent.setFitsSystemWindows(true);
            parent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setBackgroundColor(Color.parseColor("#66000000"));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            parent.setOnApplyWindowInsetsListener((view, insets) -> {
                // Pads by every system window inset and returns the insets unchanged.
                view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            });
        }

        RelativeLayout contentLayout = new RelativeLayout(context);
        // A 350 by 165 dp card, 39 dp below the top and centred horizontally.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dp2px(350), dp2px(165));
        layoutParams.topMargin = dp2px(39);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.setLayoutParams(layoutParams);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp2px(12));
        shape.setColor(Color.WHITE);
        contentLayout.setBackground(shape);
        parent.addView(contentLayout);

        //标题区
        titleView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp2px(24);
        titleParams.leftMargin = dp2px(31);
        // The title starts at 24 dp with a minimum height of 27 dp, ending at 51 dp; the
        // description starts at 58 dp, leaving a 7 dp gap.
        titleView.setMinHeight(dp2px(27));
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(Color.parseColor("#191310"));
        titleView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // setTextSize with one argument uses sp, so this size and the description's scale with the
        // system font setting.
        titleView.setTextSize(18);
        contentLayout.addView(titleView);

        //内容区
        descriptionView = new TextView(context);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp2px(58);
        descParams.leftMargin = descParams.rightMargin = dp2px(31);
        descriptionView.setLayoutParams(descParams);
        descriptionView.setTextColor(Color.parseColor("#191310"));
        descriptionView.setTextSize(14);
        contentLayout.addView(descriptionView);

        this.contentView = parent;
        //初始状态完全透明
        parent.setAlpha(0);

        return parent;
    }

    public void showPermissionRationale(RequestPermissions requestPermissions,
                                        RequestPermissionHandler          requestPermissionHandler,boolean  useAnimation) {
        titleView.setText(requestPermissions.rationaleTitle);
        descriptionView.setText(requestPermissions.rationaleDescription);

        // After 250 ms, alpha rises by 1 over 200 ms, taking the overlay from the 0 set in
        // onCreateView to fully opaque.
        contentView.postDelayed(()->contentView.animate().alphaBy(1).setDuration(200).start(),250);

        //未在请求中时才发起权限请求
        if(!requestPermissions.requesting) {
            // Only a request whose requesting flag is false is handed to the handler; the flag is
            // written to and read from the parcel, so it keeps its value across parcelling.
            requestPermissionHandler.requestPermission(requestPermissions);
        }
    }
}
