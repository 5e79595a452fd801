/*
 * Holds one immutable row of the report state list: which event it is, its name string resource,
 * whether it was reported and succeeded, and an optional re-report click listener. copy keeps
 * everything but the two flags; this is how the dialog's state listener swaps in updated rows.
 */
package com.lanrato.h5gamessdk.mock;

import android.view.View;

public final class MockDataReportStateItem {

    public final MockDataReportStateItemType type;
    public final int nameResId;
    public final boolean reported;
    public final boolean isSuccess;
    /**
     * Null means no re-report action, and the adapter then hides the button.
     */
    public final View.OnClickListener onClickListener;

    public MockDataReportStateItem(MockDataReportStateItemType type,
                                   int nameResId,
                                   boolean reported,
                                   boolean isSuccess,
                                   View.OnClickListener onClickListener) {
        this.type = type;
        this.nameResId = nameResId;
        this.reported = reported;
        this.isSuccess = isSuccess;
        this.onClickListener = onClickListener;
    }

    public MockDataReportStateItem copy(boolean reported, boolean isSuccess) {
        return new MockDataReportStateItem(type, nameResId, reported, isSuccess, onClickListener);
    }

}
