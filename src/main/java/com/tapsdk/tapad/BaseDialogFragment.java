package com.tapsdk.tapad;

import android.app.DialogFragment;

/**
 * Base of the ad SDK's framework dialog fragments (the interstitial and the skip confirmation).
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
