/*
 * Routes the icon view's taps to AppIconPresenter. Cancel dispatches CancelDownloadAction only
 * when the download controller's state is 3. Resume dispatches PauseDownloadAction only when the
 * button label's state is 4, and both handlers then refresh the view. An icon tap is passed to
 * handleIconClick.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.AppIconView;

public final class AppIconClickListener implements AppIconView.IconActionListener {
    public final AppIconPresenter owner;

    @Override
    public final void onCancelClick() {
        AppIconPresenter selfObj = this.owner;
        AdConfig d2 = selfObj.downloadController;
        if (d2 != null) {
            if (d2.getState() == 3) {
                d2.dispatch(new AdConfig.CancelDownloadAction());
            }
            // The view is refreshed whenever a controller exists, even when no action was
            // dispatched.
            selfObj.refreshView();
        }
    }

    @Override
    public final void onResumeClick() {
        AppIconPresenter selfObj = this.owner;
        BannerButtonLabel c = selfObj.buttonLabel;
        if (c != null && c.buttonState() == 4) {
            AdConfig d = selfObj.downloadController;
            if (d != null) {
                d.dispatch(new AdConfig.PauseDownloadAction());
                selfObj.refreshView();
            }
        }
    }

    @Override
    public final void onIconClick() {
        AppIconPresenter selfObj = this.owner;
        selfObj.handleIconClick();
    }

    public AppIconClickListener(AppIconPresenter presenter) {
        this.owner = presenter;
    }
}
