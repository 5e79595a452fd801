package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.TapAdAppIconView;

/**
 * Forwards icon-view button actions to the owning presenter.
 */
public final class AppIconClickListener implements TapAdAppIconView.IconActionListener {
    public final AppIconPresenter owner;

    @Override
    public final void onCancelClick() {
        AppIconPresenter selfObj = this.owner;
        DownloadController d2 = selfObj.downloadController;
        if (d2 != null) {
            if (d2.actionHandler != null && d2.stateHolder.getState() == 3) {
                d2.actionHandler.dispatch(new AdConfig.CancelDownloadAction());
            }
            selfObj.refreshView();
        }
    }

    @Override
    public final void onResumeClick() {
        AppIconPresenter selfObj = this.owner;
        BannerButtonLabel c = selfObj.buttonLabel;
        if (c != null && c.buttonState() == 4) {
            DownloadController d = selfObj.downloadController;
            if (d != null) {
                d.updateState(3);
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
