/*
 * Draggable activity icon added directly to the activity's WindowManager as an application panel.
 * startFloatView must run first: it sets windowManager and layoutParams, which update, hideView
 * and drag all use. It also places the view near the right edge, a third of the way down the
 * screen. A tap opens the configured activity page, a drag moves the window through
 * ActivitiesManager.updateWindow, and the close mark removes the view and reports a close event.
 * isShowing treats having a parent as being attached to the window.
 */
package com.game.usdk.weidget.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.baselibs.utils.ViewUtils;
import com.bumptech.glide.Glide;
import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUActivityFloatInfo;

/**
 * 活动浮窗：可拖动的活动图标，点击打开活动页，右上角关闭
 */
public class ActivityFloatView extends FrameLayout {

    private final Context context;
    /**
     * Read again on every tap and close, so a config swapped in by setFloatIconConfig applies to
     * later taps. The icon image is loaded from it only in startFloatView.
     */
    private GameUActivityFloatInfo floatIconConfig;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private final ImageView iconView;
    /**
     * Finger position in screen coordinates and window position, both captured at ACTION_DOWN.
     * Moves are applied relative to these values.
     */
    private float downRawX, downRawY;
    private int downX, downY;
    /**
     * Set once the finger passes the drag threshold and returned from the touch listener, so a
     * drag consumes the event and is not treated as a click.
     */
    private boolean moved;

    public ActivityFloatView(Context context, GameUActivityFloatInfo floatIconConfig) {
        super(context);
        this.context = context;
        this.floatIconConfig = floatIconConfig;
        int size = ViewUtils.dp2px(context, 56);
        iconView = new ImageView(context);
        iconView.setBackgroundColor(Color.parseColor("#FF8200"));
        addView(iconView, new LayoutParams(size, size));
        // The click and touch listeners share the icon. drag returns false until the move
        // threshold is passed, which lets a plain tap reach this click.
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitiesManager.INSTANCE.realOpenActivityUrl(ActivityFloatView.this.context,
                        ActivityFloatView.this.floatIconConfig.activity_id,
                        ActivityFloatView.this.floatIconConfig.pageUrl, ActivitiesManager.TYPE_ACTIVITY_FLOAT);
            }
        });
        iconView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return drag(event);
            }
        });
        TextView closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(Color.DKGRAY);
        closeView.setGravity(Gravity.CENTER);
        int closeSize = ViewUtils.dp2px(context, 18);
        addView(closeView, new LayoutParams(closeSize, closeSize, Gravity.END | Gravity.TOP));
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
                DataReportManager.getInstance().reportActivityFloatClickEvent(ActivityFloatView.this.context,
                        ActivitiesManager.KEY_FLOAT_CLOSE, ActivityFloatView.this.floatIconConfig.activity_id);
            }
        });
    }

    public void setFloatIconConfig(GameUActivityFloatInfo floatIconConfig) {
        this.floatIconConfig = floatIconConfig;
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public void startFloatView(Activity activity) {
        windowManager = activity.getWindowManager();
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // The decor view's token ties the panel to this activity's window. That token exists only
        // once the decor view is attached, so this method should run after the activity window is
        // up.
        layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
        // The icon starts 56 dp from the right screen edge, matching its width. For example, a
        // 1080 px wide screen at 3x density gives x = 1080 - 168 = 912.
        layoutParams.x = ActivitiesManager.screenWidth - ViewUtils.dp2px(activity, 56);
        layoutParams.y = ActivitiesManager.screenHeight / 3;
        Glide.with(activity).load(floatIconConfig.iconUrl).into(iconView);
        windowManager.addView(this, layoutParams);
    }

    /**
     * Does nothing when the view is not attached. A width or height of 0 or less keeps the current
     * size, so update(x, y, 0, 0) only moves the window.
     */
    public void update(int x, int y, int width, int height) {
        if (!isShowing()) {
            return;
        }
        layoutParams.x = x;
        layoutParams.y = y;
        if (width > 0) {
            layoutParams.width = width;
        }
        if (height > 0) {
            layoutParams.height = height;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void hideView() {
        if (isShowing()) {
            // removeViewImmediate detaches the view at once, so isShowing is false right after
            // this call.
            windowManager.removeViewImmediate(this);
        }
    }

    /**
     * 拖动浮窗，移动超过 10 像素后不再当作点击
     */
    private boolean drag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = layoutParams.x;
                downY = layoutParams.y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once set, moved stays true until the next ACTION_DOWN. For example, dx = 8 and
                // dy = -11 counts as a drag because 11 > 10, and moving back afterwards still
                // counts as a drag.
                moved = moved || Math.abs(dx) > 10 || Math.abs(dy) > 10;
                if (moved) {
                    layoutParams.x = downX + (int) dx;
                    layoutParams.y = downY + (int) dy;
                    // The new params go to ActivitiesManager.updateWindow, not to this class's
                    // update method.
                    ActivitiesManager.INSTANCE.updateWindow(layoutParams);
                }
                break;
            default:
                break;
        }
        return moved;
    }
}
