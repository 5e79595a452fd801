/*
 * A draggable round floating button drawn in a PopupWindow over an Activity. The touch interceptor
 * sends every touch on the window to onTouch, and a GestureDetector turns these into three
 * callbacks. onDown records the window's starting position. onScroll moves the window with the
 * finger, kept inside the activity's decor view. onSingleTapUp forwards a tap as a click on the
 * inner TextView. On release, the window snaps to the nearer side edge and keeps its vertical
 * position.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branefen.baselibs.utils.DisplayUtil;

public class FloatButton extends PopupWindow implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private final Activity activity;
    private final TextView textView;
    private final GestureDetector gestureDetector;
    private int downX = 0;
    private int downY = 0;

    public FloatButton(final Activity activity) {
        super(activity);
        this.activity = activity;
        // The button is 56dp square, and a corner radius of half that size turns the white
        // background into a circle.
        final int buttonSize = DisplayUtil.dip2px(activity, 56);

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setCornerRadius(buttonSize / 2f);

        this.setBackgroundDrawable(shape);

        this.textView = new TextView(activity);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);

        this.gestureDetector = new GestureDetector(activity, this);
        // With long press disabled, the detector keeps reporting scrolls even after the finger has
        // been held still.
        this.gestureDetector.setIsLongpressEnabled(false);

        //接收外部touch事件
        this.setTouchInterceptor(FloatButton.this);

        this.setWidth(buttonSize);
        this.setHeight(buttonSize);
        this.setContentView(textView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every event except ACTION_UP is left to the gesture detector alone.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return gestureDetector.onTouchEvent(motionEvent);
        }

        // 让手势gestureDetector识别一手
        gestureDetector.onTouchEvent(motionEvent);

        //获取父布局的宽高
        View parentDecorView = activity.getWindow().getDecorView();
        //透明布局事件的lp
        WindowManager.LayoutParams windowLP = (WindowManager.LayoutParams) this.textView.getRootView().getLayoutParams();
        //当前最右边X
        final int rightDownX = (parentDecorView.getWidth() - this.textView.getWidth());

        // 松手后吸附到左边或右边
        int targetX;
        // Snaps to whichever side edge is nearer. For example, with a decor width of 1080 and a
        // button width of 147, rightDownX is 933 and the midpoint is 466.5, so x=400 snaps to 0
        // and x=500 snaps to 933.
        if (windowLP.x <= (rightDownX / 2f)) {
            targetX = 0;
        } else {
            targetX = rightDownX;
        }
        //当前Y是targetY
        final int targetY = ((WindowManager.LayoutParams) this.textView.getRootView().getLayoutParams()).y;
        // A width and height of -1 keep the popup's current size.
        this.update(targetX, targetY, -1, -1);
        return true;
    }

    /**
     * Saves the window position at touch-down. onScroll offsets from this point, so the drag
     * follows the finger's total travel rather than adding up per-event distances.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) this.textView.getRootView().getLayoutParams();
        downX = lp.x;
        downY = lp.y;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        textView.performClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Nothing moved, so the event is not consumed and the window is not updated.
        if (distanceX == 0 && distanceY == 0) return false;
        View currentButton = this.textView;

        //获取父布局的宽高
        View parentDecorView = activity.getWindow().getDecorView();

        float tureX = e2.getRawX() - e1.getRawX();
        float tureY = e2.getRawY() - e1.getRawY();
        final int x;
        final int y;

        // Keeps the window horizontally inside the decor view. For example, with downX=900, a drag
        // of 100, a width of 147 and a decor width of 1080, 1147 exceeds 1080, so x becomes 933.
        if ((downX + tureX) < 0) {
            x = 0;
        } else if ((downX + tureX + currentButton.getWidth()) > parentDecorView.getWidth()) {
            x = parentDecorView.getWidth() - currentButton.getWidth();
        } else {
            x = (int) (downX + tureX);
        }

        // Vertical position is kept inside the decor view's height in the same way.
        if ((downY + tureY) < 0) {
            y = 0;
        } else if ((downY + tureY + currentButton.getHeight()) > parentDecorView.getHeight()) {
            y = parentDecorView.getHeight() - currentButton.getHeight();
        } else {
            y = (int) (downY + tureY);
        }
        FloatButton.this.update(x, y, -1, -1);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.textView.setOnClickListener(onClickListener);
    }
}
