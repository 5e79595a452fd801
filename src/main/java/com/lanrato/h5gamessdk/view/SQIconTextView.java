/*
 * A TextView whose XML attribute named "iconSize" forces every compound drawable to a square of
 * that many pixels. init finds the attribute by name in the AttributeSet, resolves its value with
 * obtainStyledAttributes and stores it. It then re-applies whatever drawables the superclass
 * already holds, so they pass through the overridden setters. Those two setters set the bounds to
 * iconSize × iconSize and install the drawables with the non-intrinsic setters when a size is
 * known. Otherwise they defer to TextView.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持修改图标大小的TextView
 */

public class SQIconTextView extends TextView {

    private static final String TAG = SQIconTextView.class.getSimpleName();

    private static final String ATTR_ICON_SIZE = "iconSize";

    /**
     * -1 means no size was given. Any override call made from TextView's constructor sees 0
     * instead, because this initializer runs only after super() returns.
     */
    private int iconSize = -1;

    public SQIconTextView(Context context) {
        super(context);
        init(context, null);
    }

    public SQIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SQIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SQIconTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // With no attributes, as in the one-argument constructor, iconSize stays -1 and the
        // drawables keep their intrinsic sizes.
        if(attributeSet == null) return;

        List<Integer> attrIds = new ArrayList<>();

        SparseArray<String> attributeResMap = new SparseArray<>(8);
        int attrCount = attributeSet.getAttributeCount();
        // The attribute is matched on its local name alone. attrIds keeps the resource ids in scan
        // order, and attributeResMap maps each id back to the name for the second pass.
        for (int i = 0; i < attrCount; i++) {
            int attributeResourceId = attributeSet.getAttributeNameResource(i);
            String attributeName = attributeSet.getAttributeName(i);

            switch (attributeName) {
                case ATTR_ICON_SIZE:
                    attrIds.add(attributeResourceId);
                    attributeResMap.put(attributeResourceId, ATTR_ICON_SIZE);
                    break;
                default:
                    break;
            }
        }

        // obtainStyledAttributes takes a plain int[], so the boxed list is copied into one.
        int[] attrs = new int[attrIds.size()];
        for(int i=0; i<attrIds.size(); i++) {
            attrs[i] = attrIds.get(i);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, attrs);

        for(int i=0; i<typedArray.getIndexCount(); i++) {
            String attrName = attributeResMap.get(attrIds.get(i));
            switch (attrName) {
                case ATTR_ICON_SIZE:
                    // getDimensionPixelSize converts units to whole pixels; for example
                    // iconSize="20dp" at density 2.0 gives 40, and each drawable then gets bounds
                    // (0, 0, 40, 40).
                    iconSize = typedArray.getDimensionPixelSize(typedArray.getIndex(i), -1);
                    break;
                default:
                    break;
            }
        }
        typedArray.recycle();

        // Drawables from XML were set by the superclass constructor before iconSize was read,
        // so they are set again here to get the right bounds.
        Drawable[] relative = getCompoundDrawablesRelative();
        // Relative drawables are preferred when a start or end drawable exists; otherwise the
        // absolute set, which also carries top and bottom, is re-applied.
        if (relative[0] != null || relative[2] != null) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(relative[0], relative[1], relative[2], relative[3]);
        } else {
            Drawable[] absolute = getCompoundDrawables();
            setCompoundDrawablesWithIntrinsicBounds(absolute[0], absolute[1], absolute[2], absolute[3]);
        }
    }

    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {
        // The bounds must be set on the drawables themselves, because setCompoundDrawablesRelative
        // uses each drawable's existing bounds instead of its intrinsic size.
        if(iconSize != -1) {
            if (start != null) {
                start.setBounds(0, 0, iconSize, iconSize);
            }
            if (end != null) {
                end.setBounds(0, 0, iconSize, iconSize);
            }
            if (top != null) {
                top.setBounds(0, 0, iconSize, iconSize);
            }
            if (bottom != null) {
                bottom.setBounds(0, 0, iconSize, iconSize);
            }
            // Calling the intrinsic-bounds super method here would overwrite the square bounds
            // that were just set.
            setCompoundDrawablesRelative(start, top, end, bottom);
        } else {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if(iconSize != -1) {
            if (left != null) {
                left.setBounds(0, 0, iconSize, iconSize);
            }
            if (right != null) {
                right.setBounds(0, 0, iconSize, iconSize);
            }
            if (top != null) {
                top.setBounds(0, 0, iconSize, iconSize);
            }
            if (bottom != null) {
                bottom.setBounds(0, 0, iconSize, iconSize);
            }
            // All four sides get the same square, so a 24-pixel iconSize makes left, top, right
            // and bottom drawables all 24 × 24, whatever their artwork size.
            setCompoundDrawables(left, top, right, bottom);
        } else {
            super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
}
