/*
 * Lets an app build a self-rendered ad layout inside one frame and later hand its children to a
 * network's container. initContainer lifts the current children out of this frame, or out of the
 * previous network container, keeping their layout params. It puts them into the new container and
 * makes that container the frame's sole child. From then on, the addView override redirects every
 * added child there. areAllClickViewsInContainer walks each view's parent chain to check that the
 * view sits under this frame.
 */
package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The container an app puts a self-rendered ad in. When the network binds the ad, the container's
 * views move into the network's own container (initContainer), and views added later go there too.
 */
public class DirichletAdNativeContainer extends FrameLayout {

    private ViewGroup networkContainer;

    public DirichletAdNativeContainer(Context context) {
        super(context);
    }

    public DirichletAdNativeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves this container's views into the network's container, which becomes its only child. */
    public void initContainer(ViewGroup container) {
        List<View> children = new ArrayList<>();
        List<ViewGroup.LayoutParams> params = new ArrayList<>();
        ViewGroup source = networkContainer != null ? networkContainer : this;
        for (int i = 0; i < source.getChildCount(); i++) {
            children.add(source.getChildAt(i));
            params.add(source.getChildAt(i).getLayoutParams());
        }
        // Children must be collected first: removeAllViews detaches them, and a view that still
        // has a parent cannot be added elsewhere.
        source.removeAllViews();
        if (networkContainer != null) {
            super.removeView(networkContainer);
        }
        for (int i = 0; i < children.size(); i++) {
            container.addView(children.get(i), params.get(i));
        }
        networkContainer = container;
        super.addView(container, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (networkContainer != null && child != networkContainer) {
            networkContainer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /** True when every view given is this container or lies inside it; an empty list is true. */
    public boolean areAllClickViewsInContainer(List<View> views) {
        if (views == null) {
            return true;
        }
        for (View view : views) {
            if (!isInside(view)) {
                return false;
            }
        }
        return true;
    }

    private boolean isInside(View view) {
        View current = view;
        while (current != null) {
            if (current == this) {
                return true;
            }
            // Stops when a parent is not a View, as at the window root. Detached views, and views
            // in another window, therefore count as outside.
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return false;
    }
}
