/*
 * Draws a round white button with centered black text that can be dragged inside its parent and
 * snaps to the nearest parent edge when released. Touches go to a GestureDetector: scrolls move
 * the view by offsets clamped to the parent's bounds, and a single tap calls performClick. The
 * release itself is handled in onTouchEvent by the snapping step. The parent must be a ViewGroup,
 * because both move paths cast getParent() to one.
 */
package com.game.usdk.weidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.branefen.baselibs.utils.ViewUtils;

public class FloatButton extends View implements GestureDetector.OnGestureListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String text;
	private final float textSize;
	private int borderWidth;
	private GestureDetector gestureDetector;

	public FloatButton(Context context) {
		super(context);
		textSize = ViewUtils.sp2px(context, 20);
		init(context);
	}

	public FloatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = ViewUtils.sp2px(context, 20);
		init(context);
	}

	private void init(Context context) {
		paint.setTextAlign(Paint.Align.CENTER);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// Both the center x and y use getWidth, so the circle fits only when the view is square.
		// The radius is reduced by borderWidth so the ring drawn below stays inside the view.
		canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - borderWidth, paint);

		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		canvas.drawText(text, getWidth() / 2, getHeight() / 2f + getTextBaseline(), paint);

		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(Color.LTGRAY);
			canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2 - borderWidth, paint);
		}
	}

	/**
	 * Returns how far below the vertical center the baseline must sit for the text to be centered.
	 * For example, with top -40 and bottom 10 it returns (50 / 2) - 10 = 15.
	 */
	private float getTextBaseline() {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setBorderWidth(int widthPx) {
		this.borderWidth = widthPx;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The up event is still passed to the detector first, so a tap is recognized before the
		// snap below.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return gestureDetector.onTouchEvent(event);
		}

		gestureDetector.onTouchEvent(event);
		ViewGroup parent = (ViewGroup) this.getParent();
		int left = getLeft();
		int top = getTop();
		int right = parent.getWidth() - getRight();
		int bottom = parent.getHeight() - getBottom();

		// Compares the four gaps to the parent's edges and moves toward the smallest. With gaps of
		// left 100, top 500, right 800 and bottom 1400, the first branch wins and the view shifts
		// by -getX to x = 0. Ties fall to the later comparisons, and bottom wins a full tie.
		if (left < top) {
			if (left < right) {
				if (left < bottom) {
					offsetLeftAndRight(-(int) getX());
				} else {
					offsetTopAndBottom(parent.getHeight() - getBottom());
				}
			} else {
				if (right < bottom) {
					offsetLeftAndRight(parent.getWidth() - getRight());
				} else {
					offsetTopAndBottom(parent.getHeight() - getBottom());
				}
			}
		} else {
			if (top < right) {
				if (top < bottom) {
					offsetTopAndBottom(-(int) getY());
				} else {
					offsetTopAndBottom(parent.getHeight() - getBottom());
				}
			} else {
				if (right < bottom) {
					offsetLeftAndRight(parent.getWidth() - getRight());
				} else {
					offsetTopAndBottom(parent.getHeight() - getBottom());
				}
			}
		}

		invalidate();
		return true;
	}

	/**
	 * Returning true is what lets the detector go on to report scrolls and taps for this gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		performClick();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ViewGroup parent = (ViewGroup) FloatButton.this.getParent();
		// Event coordinates are local to this view, which earlier scroll calls have already
		// offset, so e2 minus e1 is only the movement not yet applied.
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (distanceX != 0) {
			// Clamps the move so the view stays inside the parent. At left 20, a dx of -50 becomes
			// -20 and the view lands at 0.
			if (getLeft() + dx < 0) {
				dx = -getLeft();
			} else if (getRight() + dx > parent.getWidth()) {
				dx = parent.getWidth() - getRight();
			}
			offsetLeftAndRight((int) dx);
		}

		if (distanceY != 0) {
			if (getTop() + dy < 0) {
				dy = -getTop();
			} else if (getBottom() + dy > parent.getHeight()) {
				dy = parent.getHeight() - getBottom();
			}
			offsetTopAndBottom((int) dy);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
