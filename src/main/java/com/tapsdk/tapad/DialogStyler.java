/*
 * Relabels the continue button of the reward close dialog: template 3 gets the keep-playing label,
 * every other template id the keep-watching one.
 */
package com.tapsdk.tapad;

import android.app.Dialog;
import android.widget.TextView;

import com.game.usdk.plugin.ad.tapadn.R;

/**
 * Guide styling of the reward close dialog: while the reward can still be earned, the continue
 * button says so.
 */
public final class DialogStyler {

    public static void apply(Dialog dialog, int templateId) {
        TextView continueButton = dialog.findViewById(R.id.tapad_reward_dialog_continue);
        // A dialog layout without that view is left as it is.
        if (continueButton != null) {
            continueButton.setText(templateId == 3 ? "继续试玩，领取奖励" : "继续观看，领取奖励");
        }
    }
}
