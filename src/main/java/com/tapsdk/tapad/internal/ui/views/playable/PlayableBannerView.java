/*
 * Stacks a full-width 40dp action button above a 4dp horizontal progress bar with a range of 0 to
 * 100. Callers drive it through setActionVisibility and updateProgress, and use refresh to force a
 * redraw or a new measure.
 */
package com.tapsdk.tapad.internal.ui.views.playable;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.DensityUtils;

/**
 * A download banner of the playable screen: the action button and, under it, the download's
 * progress bar.
 */
public class PlayableBannerView extends LinearLayout {
    public final TextView actionView;
    public final ProgressBar progressBar;

    public PlayableBannerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        actionView = new TextView(context);
        actionView.setText(R.string.tapad_banner_download);
        actionView.setTextColor(Color.WHITE);
        actionView.setBackgroundColor(0xFF2BB673);
        actionView.setGravity(Gravity.CENTER);
        addView(actionView, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(40)));
        // The horizontal style attribute makes this a bar that can show determinate progress; the
        // default style is a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(4)));
    }

    public void setActionVisibility(int visibility) {
        actionView.setVisibility(visibility);
    }

    /**
     * progress is a fraction of the download, below 0 when it is not known: a running download
     * then shows an indeterminate bar, a stopped one an empty bar.
     */
    public void updateProgress(float progress, int barVisibility, boolean running) {
        progressBar.setVisibility(barVisibility);
        // Indeterminate only when the fraction is unknown and the download is running; e.g. -1
        // with running false shows a fixed empty bar.
        progressBar.setIndeterminate(progress < 0 && running);
        // Scales the fraction to the bar's max of 100, e.g. 0.437 rounds to 44, and negative
        // values clamp to 0. The bar itself caps values above 100.
        progressBar.setProgress(progress < 0 ? 0 : Math.round(progress * 100));
    }

    public void refresh() {
        refresh(false);
    }

    /** Redraws the banner; relayout measures it again too. */
    public void refresh(boolean relayout) {
        if (relayout) {
            requestLayout();
        }
        // invalidate always runs; requestLayout is added only when the banner's size may have
        // changed.
        invalidate();
    }
}
