/*
 * Hides the accelerate tip view of a landscape stub activity from a timer. The view is touched
 * only after hopping to the UI thread, and the task does nothing once the activity is finishing.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import java.util.TimerTask;

public final class AccelerateTipHideTask extends TimerTask {

    public final Stub_Standard_Landscape_Activity activity;

    public AccelerateTipHideTask(Stub_Standard_Landscape_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public final void run() {
                // Checked again because the activity may start finishing between posting this
                // runnable and its run on the UI thread.
                if (AccelerateTipHideTask.this.activity.isFinishing()) {
                    return;
                }
                AccelerateTipHideTask.this.activity.findViewById(R.id.tapad_accelerate_tip).setVisibility(View.GONE);
            }
        });
    }
}
