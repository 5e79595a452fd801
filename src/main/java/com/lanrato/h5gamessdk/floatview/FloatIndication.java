/*
 * Draws one dot per ViewPager page in a centered row, spaced by a transparent divider, and marks
 * the current page with a white dot while the rest stay grey. FloatDialog calls bind with the page
 * count and the selected page; bind rebuilds the dots and selected recolors them.
 */
package com.lanrato.h5gamessdk.floatview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 悬浮菜单指示器
 *
 */
public class FloatIndication extends LinearLayout{

    private ArrayList<View> indicationViews = new ArrayList<>();

    public FloatIndication(Context context) {
        super(context);
        initView();
    }

    public FloatIndication(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FloatIndication(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        // Converts the pixel dimension to a whole dp count, truncating, before ViewUtils.dp2px
        // turns it back into the divider width; 5.5 dp would become 5.
        int indicatorPadding = (int) (getResources().getDimension(ResourceMan.getDimenId(getContext(), "sq_h5_sdk_float_dialog_view_pager_indicator_padding")) / getResources().getDisplayMetrics().density);
        GradientDrawable divider = new GradientDrawable();
        divider.setSize(ViewUtils.dp2px(getContext(), indicatorPadding), 0);
        setDividerDrawable(divider);
        // The divider appears only between dots, never at the ends.
        setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void bind(int size, int selectedPosition) {
        // With one page or none the row is hidden but not rebuilt, so dots from an earlier bind
        // stay and still get recolored. Negative positions are clamped to 0.
        if (size <= 1) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            initIndication(size);
        }
        selected(Math.max(selectedPosition, 0));
    }

    private void initIndication(int size) {

        removeAllViews();

        indicationViews.clear();

        //将圆点 渲染进 布局中
        for (int i = 0; i < size; i++) {
            View _indicateView = new View(getContext());
            int indicatorSize = getContext().getResources().getDimensionPixelSize(ResourceMan.getDimenId(getContext(), "sq_h5_sdk_float_dialog_view_pager_indicator_size"));
            _indicateView.setLayoutParams(new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
            indicationViews.add(_indicateView);
            addView(_indicateView);
        }
    }

    public void selected(int position) {
        // A position outside the dot range leaves every dot grey.
        for (int i = 0; i < indicationViews.size(); i++) {
            indicationViews.get(i).setBackground(getContext().getResources().getDrawable(ResourceMan.getDrawableId(getContext(), i == position ? "sq_h5_sdk_drawable_white_point" : "sq_h5_sdk_drawable_grey_point")));
        }
    }
}
