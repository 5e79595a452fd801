/*
 * Hides the accelerate tip in the stub portrait activity when the timer fires. run() does nothing
 * if the activity is finishing; otherwise it posts the change to the UI thread, because view
 * changes must happen there.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import java.util.TimerTask;

public final class HideTipTask extends TimerTask {
    public final Stub_Standard_Portrait_Activity activity;

    public HideTipTask(Stub_Standard_Portrait_Activity stub_Standard_Portrait_Activity) {
        this.activity = stub_Standard_Portrait_Activity;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // The check is repeated on the UI thread because the activity may begin finishing
                // between the timer thread's check and the moment this runnable runs.
                if (HideTipTask.this.activity.isFinishing()) {
                    return;
                }
                HideTipTask.this.activity.findViewById(R.id.tapad_accelerate_tip).setVisibility(View.GONE);
            }
        });
    }
}
