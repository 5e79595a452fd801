/*
 * Builds a permission-rationale overlay in code and drives it for the base permissions view
 * holder. When fullscreen is requested, onCreateView builds a dimmed full-screen layer with a
 * white rounded card holding the title, description, agree and disagree views, stores it as
 * contentView and hides it; otherwise it defers to the base layout. showPermissionRationale calls
 * bindRationale only when a rationale should be shown. bindRationale fills the texts, shows the
 * overlay and wires both buttons to the handler. It relies on the button fields, which only the
 * fullscreen branch of onCreateView assigns.
 */
package com.galrotor.component.sqpermissions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.permissions.PermissionsRequestRationaleViewHolder;
import com.galrotor.base.permissions.RequestPermissionHandler;
import com.galrotor.base.permissions.RequestPermissions;

public class SQPermissionsRequestRationaleViewHolder extends PermissionsRequestRationaleViewHolder {
    public SQPermissionsRequestRationaleViewHolder(boolean fullscreenEnabled) {
        super(fullscreenEnabled);
    }

    public SQPermissionsRequestRationaleViewHolder() {
    }

    /**
     * Assigned only in the fullscreen branch of onCreateView, so both button fields stay null on
     * the base-layout path.
     */
    public TextView agreeButton;
    public TextView disagreeButton;

    /**
     * Does nothing while requestPermission.requesting is set, so an overlay is not rebound for a
     * request already in progress. Agree hides the overlay before handing the request to the
     * handler. Disagree does not hide it here and only tells the handler to skip.
     */
    public final void bindRationale(final RequestPermissions requestPermission, final RequestPermissionHandler handler) {
        if (requestPermission.requesting) {
            return;
        }
        titleView.setText(requestPermission.rationaleTitle);
        descriptionView.setText(requestPermission.rationaleDescription);
        contentView.setVisibility(View.VISIBLE);

        agreeButton.setOnClickListener(v -> {
            contentView.setVisibility(View.GONE);
            handler.requestPermission(requestPermission);
        });

        disagreeButton.setOnClickListener(v -> {
            handler.skipPermission(requestPermission);
        });
    }


    @Override
    public View onCreateView(Context context, boolean fullscreenEnabled) {
        // The parameter selects this custom overlay, while the base class's isFullscreenEnabled
        // decides whether the overlay extends behind the system bars.
        if (fullscreenEnabled) {
            FrameLayout rootLayout = new FrameLayout(context);
            if (!isFullscreenEnabled()) {
                // In non-fullscreen mode, fitsSystemWindows pads the content clear of the system
                // bars, while the layout flags let the dim background reach underneath them.
                rootLayout.setFitsSystemWindows(true);
                rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // #66000000 is black at alpha 0x66 (102 of 255, about 40 percent opacity), which dims
            // the screen behind the card.
            rootLayout.setBackgroundColor(Color.parseColor("#66000000"));

            //背景调，用于控制背景的大小
            RelativeLayout bgRelative = new RelativeLayout(context);
            // The card is a fixed 334 by 320 dp box centred in the overlay, and its children are
            // placed by top margins inside it.
            FrameLayout.LayoutParams bgFLP = new FrameLayout.LayoutParams(dp2px(334), dp2px(320),
                    Gravity.CENTER);
            bgRelative.setLayoutParams(bgFLP);
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setCornerRadius(dp2px(12));
            bgDrawable.setColor(Color.WHITE);
            bgRelative.setBackground(bgDrawable);
            rootLayout.addView(bgRelative);

            //标题控件
            titleView = new TextView(context);
            RelativeLayout.LayoutParams titleRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(27));
            titleRLP.topMargin = dp2px(15);
            titleRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            titleView.setLayoutParams(titleRLP);
            titleView.setTextColor(Color.parseColor("#191310"));
            titleView.setTextSize(18);
            bgRelative.addView(titleView);


            //描述控件
            descriptionView = new TextView(context);
            // The description starts at 52 dp, below the title, which ends at 15 + 27 = 42 dp. It
            // spans 151 dp to end at 203 dp, leaving 13 dp before the agree button at 216 dp.
            RelativeLayout.LayoutParams descriptionRLP = new RelativeLayout.LayoutParams(dp2px(290), dp2px(151));
            descriptionRLP.topMargin = dp2px(52);
            descriptionRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            descriptionView.setLayoutParams(descriptionRLP);
            descriptionView.setTextColor(Color.parseColor("#191310"));
            descriptionView.setTextSize(16);
            descriptionView.setGravity(Gravity.CENTER_VERTICAL);
            bgRelative.addView(descriptionView);

            //同意控件
            agreeButton = new TextView(context);
            // A generated id gives the disagree button an anchor for its RelativeLayout.BELOW
            // rule; without an id that rule has nothing to refer to.
            agreeButton.setId(View.generateViewId());
            RelativeLayout.LayoutParams agreeRLP = new RelativeLayout.LayoutParams(dp2px(276), dp2px(38));
            agreeRLP.topMargin = dp2px(216);
            agreeRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            agreeButton.setLayoutParams(agreeRLP);
            agreeButton.setTextColor(Color.WHITE);
            GradientDrawable agreeBgDrawable = new GradientDrawable();
            agreeBgDrawable.setCornerRadius(dp2px(4));
            agreeBgDrawable.setColor(Color.parseColor("#FFAE00"));
            agreeButton.setBackground(agreeBgDrawable);
            agreeButton.setTextSize(16);
            agreeButton.setGravity(Gravity.CENTER);
            agreeButton.setText(ResourceUtils.getStringId(context, "sq_permissions_agree"));
            bgRelative.addView(agreeButton);

            //拒绝控件
            disagreeButton = new TextView(context);
            RelativeLayout.LayoutParams disagreeRLP = new RelativeLayout.LayoutParams(dp2px(75), dp2px(20));
            // This margin is measured from the agree button's bottom: 216 + 38 + 14 places it at
            // 268 dp, and it ends at 288 dp, inside the 320 dp card.
            disagreeRLP.topMargin = dp2px(14);
            disagreeRLP.addRule(RelativeLayout.BELOW, agreeButton.getId());
            disagreeRLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            disagreeButton.setLayoutParams(disagreeRLP);
            disagreeButton.setTextColor(Color.parseColor("#191310"));
            disagreeButton.setTextSize(14);
            disagreeButton.setGravity(Gravity.CENTER);
            disagreeButton.setText(ResourceUtils.getStringId(context, "sq_permissions_disagree"));
            bgRelative.addView(disagreeButton);

            // contentView is what bindRationale shows and the agree button hides, so the overlay
            // stays gone until a rationale is bound.
            contentView = rootLayout;
            rootLayout.setVisibility(View.GONE);

            return rootLayout;
        }

        // Falls back to the base layout, passing true, and leaves agreeButton and disagreeButton
        // unassigned.
        return super.onCreateView(context,true);
    }

    @Override
    public void showPermissionRationale(RequestPermissions requestPermission, RequestPermissionHandler handler, boolean shouldShowRequestPermissionRationale) {
        if (shouldShowRequestPermissionRationale) {
            bindRationale(requestPermission, handler);
        } else {
            // When no rationale is called for, the base class handles the request and receives
            // false.
            super.showPermissionRationale(requestPermission, handler, false);
        }
    }
}
