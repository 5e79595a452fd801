/*
 * Builds a toolbar row with a start-aligned navigation icon, a centered title and an end-aligned
 * close icon, configured from XML attributes that are matched by their attribute name. Every
 * constructor calls init, which copies the attributes into fields and then creates the three
 * children through the ensure methods. The children therefore exist before any public method can
 * run. Each child starts GONE, and init shows the title and icons only when a title text or a
 * drawable was supplied. The public methods then only toggle visibility, attach click listeners or
 * replace the title text.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SQActivityToolbar extends RelativeLayout {
    /**
     * Generated once when the class loads, so every toolbar instance gives its children the same
     * three ids.
     */
    private static final int ID_NAVIGATION_BUTTON = View.generateViewId();

    private static final int ID_TITLE_VIEW = View.generateViewId();

    private static final int ID_CLOSE_BUTTON = View.generateViewId();

    /**
     * Used as both width and height of the navigation icon and in the title margin calculation;
     * WRAP_CONTENT stays when no size attribute is given.
     */
    private int navigationIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int closeIconSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int titleTextColor = Color.WHITE;

    /**
     * -1 means no size attribute was read, and ensureTitleView then keeps the TextView's default
     * text size.
     */
    private int titleTextSize = -1;

    private Drawable navigationIcon;

    private Drawable closeIcon;

    private String title;

    private ImageView navigationButton;

    private ImageView closeButton;

    private TextView titleView;

    public SQActivityToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public SQActivityToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQActivityToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQActivityToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads the supported attributes, then builds the three child views from them. A null
     * AttributeSet skips the attribute pass and builds the child views from the field defaults.
     */
    private void init(Context context, AttributeSet attrs) {
        // Without attributes the children are still created, but all three stay GONE because the
        // visibility calls at the end of init are not reached.
        if (attrs == null) {
            ensureTitleView();
            ensureNavigationButton();
            ensureCloseButton();
            return;
        }

        // Attributes are matched by local name instead of a declared styleable: the resource id of
        // each recognised name is collected in document order, and attrMap remembers which name
        // each id belongs to.
        List<Integer> styleable = new ArrayList<>();
        SparseArray<String> attrMap = new SparseArray<>(8);
        int attrCount = attrs.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            int nameResAttr = attrs.getAttributeNameResource(i);
            String name = attrs.getAttributeName(i);
            switch (name) {
                case "navigationIcon":
                    styleable.add(nameResAttr);
                    attrMap.put(nameResAttr, "navigationIcon");
                    break;
                case "navigationIconSize":
                    styleable.add(nameResAttr);
                    attrMap.put(nameResAttr, "navigationIconSize");
                    break;
                case "closeIcon":
                    styleable.add(nameResAttr);
                    attrMap.put(nameResAttr, "closeIcon");
                    break;
                case "closeIconSize":
                    styleable.add(nameResAttr);
                    attrMap.put(nameResAttr, "closeIconSize");
                    break;
                case "title":
                    styleable.add(nameResAttr);
                    attrMap.put(nameResAttr, "title");
                    break;
                case "titleTextColor":
                    styleable.add(nameResAttr);
                    attrMap.put(nameResAttr, "titleTextColor");
                    break;
                case "titleTextSize":
                    styleable.add(nameResAttr);
                    attrMap.put(nameResAttr, "titleTextSize");
                    break;
            }
        }

        // obtainStyledAttributes needs a plain int array, and the TypedArray indices it reports
        // are positions in this array.
        int[] styleableArray = new int[styleable.size()];
        for (int i = 0; i < styleable.size(); i++) {
            styleableArray[i] = styleable.get(i);
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, styleableArray);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            // getIndex gives a position in styleableArray, that position yields the attribute id,
            // and attrMap turns the id back into a name; if titleTextColor was the second
            // recognised attribute, getIndex returns 1 and styleableArray[1] is its id.
            int styleableIndex = styleableArray[typedArray.getIndex(i)];
            String attrName = attrMap.get(styleableIndex);
            switch (attrName) {
                case "title":
                    title = typedArray.getString(typedArray.getIndex(i));
                    break;
                case "navigationIcon":
                    navigationIcon = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "navigationIconSize":
                    // A dimension such as 48dp becomes whole pixels, with WRAP_CONTENT as the
                    // fallback.
                    navigationIconSize = typedArray.getDimensionPixelSize(
                            typedArray.getIndex(i),
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    break;
                case "closeIcon":
                    closeIcon = typedArray.getDrawable(typedArray.getIndex(i));
                    break;
                case "closeIconSize":
                    closeIconSize = typedArray.getDimensionPixelSize(
                            typedArray.getIndex(i),
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    break;
                case "titleTextColor":
                    titleTextColor = typedArray.getColor(
                            typedArray.getIndex(i),
                            Color.WHITE
                    );
                    break;
                case "titleTextSize":
                    titleTextSize = typedArray.getDimensionPixelSize(
                            typedArray.getIndex(i),
                            -1
                    );
                    break;
            }
        }
        typedArray.recycle();

        // The title is added before the icons, so RelativeLayout draws the icons over it wherever
        // they overlap.
        ensureTitleView();
        ensureNavigationButton();
        ensureCloseButton();
        // A missing or empty title keeps the title GONE, and a null drawable keeps its icon GONE.
        showTitle(!TextUtils.isEmpty(title));
        setNavigationEnabled(navigationIcon != null);
        setCloseEnabled(closeIcon != null);
    }

    private void ensureNavigationButton() {
        if (navigationButton == null) {
            navigationButton = new ImageView(getContext());
            navigationButton.setId(ID_NAVIGATION_BUTTON);
            navigationButton.setImageDrawable(navigationIcon);
            // A square of navigationIconSize in both dimensions, pinned to the start edge and
            // centered vertically.
            LayoutParams layoutParams = new LayoutParams(navigationIconSize, navigationIconSize);
            layoutParams.addRule(ALIGN_PARENT_START);
            layoutParams.addRule(CENTER_VERTICAL);
            navigationButton.setLayoutParams(layoutParams);
            // Stays hidden until setNavigationEnabled(true), which init calls only when a
            // navigation drawable exists.
            navigationButton.setVisibility(GONE);
            addView(navigationButton);
        }
    }

    private void ensureCloseButton() {
        if (closeButton == null) {
            closeButton = new ImageView(getContext());
            closeButton.setId(ID_CLOSE_BUTTON);
            closeButton.setImageDrawable(closeIcon);
            // Mirrors the navigation button at the end edge, sized by closeIconSize.
            LayoutParams layoutParams = new LayoutParams(closeIconSize, closeIconSize);
            layoutParams.addRule(ALIGN_PARENT_END);
            layoutParams.addRule(CENTER_VERTICAL);
            closeButton.setLayoutParams(layoutParams);
            closeButton.setVisibility(GONE);
            addView(closeButton);
        }
    }

    private void ensureTitleView() {
        if (titleView == null) {
            titleView = new TextView(getContext());
            titleView.setId(ID_TITLE_VIEW);

            // The title spans the full width and centers its text, so it needs equal margins on
            // both sides to stay centered over the whole toolbar.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            // The larger of icon plus padding on either side is reserved on both sides; with
            // navigationIconSize 48, closeIconSize WRAP_CONTENT (-2) and both paddings 8, 56 > 6
            // gives a left margin of 48 and a right margin of 48 + 8 - 8 = 48.
            if (navigationIconSize + getPaddingStart() > closeIconSize + getPaddingEnd()) {
                layoutParams.leftMargin = navigationIconSize;
                layoutParams.rightMargin = navigationIconSize + getPaddingStart() - getPaddingEnd();
            } else {
                // Ties land here, so equal sizes and paddings give both margins from
                // closeIconSize.
                layoutParams.leftMargin = closeIconSize + getPaddingEnd() - getPaddingStart();
                layoutParams.rightMargin = closeIconSize;
            }
            titleView.setLayoutParams(layoutParams);

            titleView.setGravity(Gravity.CENTER);
            titleView.setIncludeFontPadding(false);
            titleView.setText(title);
            titleView.setTextColor(titleTextColor);
            if (titleTextSize != -1) {
                // Pixel units, because getDimensionPixelSize already converted the attribute.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
            titleView.setVisibility(GONE);
            addView(titleView);
        }
    }

    /**
     * These public methods dereference children built during construction, so they can be called
     * any time after the constructor returns.
     */
    public void setNavigationEnabled(boolean visible) {
        navigationButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNavigationListener(OnClickListener clickListener) {
        navigationButton.setOnClickListener(clickListener);
    }

    public void setCloseEnabled(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCloseListener(OnClickListener clickListener) {
        closeButton.setOnClickListener(clickListener);
    }

    public void showTitle(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces only the text; a title hidden because no title attribute was given stays GONE until
     * showTitle(true).
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
