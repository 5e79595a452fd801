/*
 * Builds the floating ball as a FrameLayout holding a logo and a small red-dot view, and attaches
 * it to the activity's content frame. The user can drag the ball; on release it snaps to the
 * nearer side, and a tap opens FloatDialog. The starting side and height come from FloatConfig,
 * and isLeftShow records the current side after each drag. The dot is recomputed from two sources:
 * indexes reported through updateFloatRedPointState and the config's red-dot flags. The voucher
 * count is cached here and handed to each newly created dialog.
 */
package com.lanrato.h5gamessdk.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.ViewUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 悬浮球：挂在游戏 Activity 的内容区上，可拖动，松手后贴靠左右边缘；点击打开悬浮菜单 FloatDialog。
 * 菜单项或网页通知的红点汇总为悬浮球上的一个红点。
 */
public class FloatView {
    private static final int BALL_SIZE_DP = 48;
    private static final int RED_POINT_SIZE_DP = 10;

    private final Activity activity;
    private final FloatConfig floatConfig;
    private final FrameLayout ballView;
    private final View redPointView;
    /**
     * Indexes currently asking for a red dot. Because it is a Set, reporting the same index twice
     * still counts once, and a single remove clears it.
     */
    private final Set<Integer> redPointIndexes = new HashSet<>();
    private boolean isLeftShow;
    private int vouchersCount;
    private FloatDialog floatDialog;

    public FloatView(Activity activity, FloatConfig floatConfig) {
        this.activity = activity;
        this.floatConfig = floatConfig;
        // Read once; later changes to the config's side do not move an existing ball.
        this.isLeftShow = floatConfig.getFloatSide() == 1;

        ballView = new FrameLayout(activity);
        ImageView logoView = new ImageView(activity);
        // The logo drawable is chosen once at construction from AccountManager.isShowLogo; showing
        // a different logo needs a new FloatView.
        logoView.setImageResource(ResourceMan.getDrawableId(activity, AccountManager.getInstance().isShowLogo() ? "sq_h5_sdk_floatview_logo" : "sq_h5_sdk_floatview_logo2"));
        ballView.addView(logoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        redPointView = new View(activity);
        redPointView.setBackgroundResource(ResourceMan.getDrawableId(activity, "sq_h5_sdk_account_save_fail"));
        int redPointSize = ViewUtils.dp2px(activity, RED_POINT_SIZE_DP);
        // The dot is 10 dp square and pinned to the ball's top-right corner.
        ballView.addView(redPointView, new FrameLayout.LayoutParams(redPointSize, redPointSize, Gravity.TOP | Gravity.END));
        ballView.setContentDescription("悬浮球");
        initTouch();
        // Sets the dot's initial visibility before the ball is attached; no indexes exist yet, so
        // only the config flags decide it.
        checkFloatRedPoint();
    }

    public Activity getActivity() {
        return activity;
    }

    private ViewGroup getContainer() {
        // The touch handler later casts the ball's layout params to FrameLayout.LayoutParams,
        // which matches the params show() uses when adding the ball to this container.
        return activity.findViewById(android.R.id.content);
    }

    public void show() {
        ViewGroup container = getContainer();
        // When the content frame cannot be found, nothing is attached and a later call can try
        // again.
        if (container == null) {
            return;
        }
        // The position is set only on the first attach. Later calls just make the ball visible
        // again, so a dragged position survives hide and show.
        if (ballView.getParent() == null) {
            int size = ViewUtils.dp2px(activity, BALL_SIZE_DP);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | (isLeftShow ? Gravity.LEFT : Gravity.RIGHT));
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            // Example: floatY 100 dp at density 3 is 300 px; with a 144 px ball on a 2340 px
            // screen the margin stays 300. A floatY of 900 dp (2700 px) would clamp to 2196.
            lp.topMargin = Math.max(0, Math.min(height - size, ViewUtils.dp2px(activity, floatConfig.getFloatY())));
            container.addView(ballView, lp);
        }
        ballView.setVisibility(View.VISIBLE);
        checkFloatRedPoint();
    }

    public void hide() {
        ballView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // True only when the ball is both attached and visible; hide leaves it attached, while
        // destroy detaches it.
        return ballView.getParent() != null && ballView.getVisibility() == View.VISIBLE;
    }

    public void destroy() {
        // Dismisses any open menu first, then detaches the ball. Afterwards show() can re-attach
        // the same object, because it adds a ball that has no parent.
        if (floatDialog != null && floatDialog.isShowing()) {
            floatDialog.dismiss();
        }
        floatDialog = null;
        if (ballView.getParent() != null) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
    }

    public View getView() {
        return ballView;
    }

    public boolean isFloatLeftShow() {
        return isLeftShow;
    }

    /**
     * 悬浮球在屏幕上的位置 {x, y}
     */
    public int[] getFloatPosition() {
        int[] position = new int[2];
        // Returns the ball's top-left corner in screen pixels, read at call time.
        ballView.getLocationOnScreen(position);
        return position;
    }

    /**
     * 网页或菜单通知某一项（index 为菜单项序号）的红点显示状态
     */
    public void updateFloatRedPointState(boolean show, int index) {
        if (show) {
            redPointIndexes.add(index);
        } else {
            redPointIndexes.remove(index);
        }
        checkFloatRedPoint();
    }

    public void checkFloatRedPoint() {
        // Example: with indexes {6} and no config flags the dot shows; removing 6 hides it unless
        // a config red-dot flag is set.
        boolean show = !redPointIndexes.isEmpty() || floatConfig.hasRedDot();
        redPointView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isRedPointShowing() {
        return redPointView.getVisibility() == View.VISIBLE;
    }

    /**
     * 关闭菜单后恢复悬浮球
     */
    public void showSmallFloatOnDialogClose() {
        show();
    }

    public void setVouchersCount(int vouchersCount) {
        this.vouchersCount = vouchersCount;
        if (floatDialog != null) {
            floatDialog.setVouchersCount(vouchersCount);
        }
    }

    public void notifyUpdate() {
        if (floatDialog != null) {
            floatDialog.notifyUpdate();
        }
    }

    /**
     * 打开悬浮菜单，菜单关闭时由 FloatDialog 重新显示悬浮球
     */
    public void openMenu() {
        Logger.i("FloatView2 openMenu()");
        hide();
        // A new dialog is built on every open, so it starts with the cached voucher count and
        // carries no state from an earlier dialog.
        floatDialog = new FloatDialog(activity, this);
        floatDialog.setVouchersCount(vouchersCount);
        floatDialog.show(getContainer());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTouch() {
        // Movement below this distance on both axes counts as a tap, not a drag.
        final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // The click fires only if onTouch returns false for the whole gesture, which happens when
        // no drag started. Once a drag starts, the UP event is consumed and no click follows.
        ballView.setOnClickListener(v -> openMenu());
        ballView.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private int startLeft;
            private int startTop;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                ViewGroup parent = (ViewGroup) v.getParent();
                // Before the ball is attached there are no FrameLayout params and no parent to
                // move against, so the event is passed on.
                if (lp == null || parent == null) {
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startLeft = v.getLeft();
                        startTop = v.getTop();
                        dragging = false;
                        // Returns false so the view's own handling still receives DOWN and can
                        // deliver a click later.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        // Example: with a slop of 24 px, a move of 10 px right and 5 px down is
                        // still a tap. Once dragging starts it stays on until UP, even if the
                        // finger moves back.
                        if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            return false;
                        }
                        dragging = true;
                        // Switches to left-based positioning so leftMargin works whether the ball
                        // was docked left or right; startLeft and startTop hold the view's actual
                        // edges recorded at DOWN.
                        lp.gravity = Gravity.TOP | Gravity.LEFT;
                        // Example: parent 1080 px wide, ball 144 px, start 936 and dx +200 give
                        // 1136, which clamps to 936 and keeps the ball on screen.
                        lp.leftMargin = clamp(startLeft + (int) dx, parent.getWidth() - v.getWidth());
                        lp.topMargin = clamp(startTop + (int) dy, parent.getHeight() - v.getHeight());
                        v.setLayoutParams(lp);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!dragging) {
                            return false;
                        }
                        // 贴边：离哪边近就停在哪边
                        isLeftShow = lp.leftMargin + v.getWidth() / 2 < parent.getWidth() / 2;
                        // Example: leftMargin 400 with a 144 px ball puts the centre at 472, which
                        // is less than half of 1080, so the ball docks left and a margin of 0
                        // places it flush with that edge. Only the horizontal side snaps;
                        // topMargin keeps the dragged height.
                        lp.gravity = Gravity.TOP | (isLeftShow ? Gravity.LEFT : Gravity.RIGHT);
                        lp.leftMargin = 0;
                        v.setLayoutParams(lp);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private static int clamp(int value, int max) {
        // Keeps value within 0..max. A negative max, as when the parent is narrower than the ball,
        // collapses the range to 0.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
