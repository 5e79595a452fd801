/*
 * Links an app icon view to an ad. BannerButtonLabel, built over the same download controller,
 * supplies the label text. A click on the icon runs AdActionHelper with the activity, the ad and
 * the controller.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.AppIconView;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Drives an ad's app icon view: the app's download through the ad's controller, the label its
 * state gives, and the click on the icon.
 */
public final class AppIconPresenter {
    public final Activity activity;
    public final AdInfo adInfo;
    public final AppIconView iconView;
    public final AdConfig downloadController;
    public final BannerButtonLabel buttonLabel;

    public AppIconPresenter(Activity activity, AdInfo adInfo, AppIconView iconView, AdConfig downloadController) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.iconView = iconView;
        this.downloadController = downloadController;
        this.buttonLabel = new BannerButtonLabel(activity, downloadController, adInfo);
    }

    /** Names the download's state on the icon, as its button would. */
    public void refreshView() {
        // The label becomes the content description, not visible text, and it is read only when
        // this is called, so call it again whenever the download state should be reflected.
        iconView.setContentDescription(buttonLabel.buttonText());
    }

    /** Clicks the ad from its icon. */
    public void handleIconClick() {
        // Passes 0 and two false flags, whereas the banner's click in BannerViewListener passes
        // true as its first flag.
        AdActionHelper.performAction(activity, adInfo, downloadController, 0, false, false, null);
    }
}
