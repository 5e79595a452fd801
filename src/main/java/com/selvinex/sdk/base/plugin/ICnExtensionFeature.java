/*
 * Declares the personalized ad switch, its settings dialog, and a per-activity ad platform lookup.
 */
package com.selvinex.sdk.base.plugin;

import android.app.Activity;

public interface ICnExtensionFeature {

  void openPersonalizedAdSettingsDialog();

  void setPersonalizedAd(boolean b);

  boolean getPersonalizedAd();

  String getAdPlatform(Activity act);
}
