/*
 * Provides a do-nothing ad video manager that subclasses can extend: every operation only writes a
 * debug log, and queries return fixed answers. The V2 placement methods use the placement only in
 * the log, then fall through to initAd and showAd, so a subclass that overrides just those two
 * also handles the V2 calls.
 */
package com.selvinex.sdk.base;

import android.app.Activity;

import com.selvinex.sdk.base.plugin.IAdVideoListenerLife;
import com.selvinex.sdk.base.plugin.IAdVideoListenerResult;
import com.selvinex.sdk.utils.YqLog;

public class MyAdVideoMgr implements IAdVideoListenerLife {


    private static final String TAG = MyAdVideoMgr.class.getName();
    /**
     * Set once by the constructor; onResume and onPause take their own Activity argument and do
     * not replace it.
     */
    protected Activity activity;
    private IAdVideoListenerResult listenerResult;

    public MyAdVideoMgr(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        YqLog.d("AdVideoMgr => onResume");
    }

    @Override
    public void onPause(Activity activity) {
        YqLog.d("AdVideoMgr => onPause");
    }

    @Override
    public void validateIntegration() {
        YqLog.d("AdVideoMgr => validateIntegration");
    }

    @Override
    public void showAd() {
        YqLog.d("AdVideoMgr => showAd");
    }

    @Override
    public void showAd(String json) {
        YqLog.d("AdVideoMgr => showAd json");
    }

    @Override
    public void setAdUserId(String userid) {
        YqLog.d("AdVideoMgr => setAdUserId" + userid);
    }

    @Override
    public void setDynamicUserId(String userInfo) {
        YqLog.d("AdVideoMgr => setDynamicUserId" + userInfo);
    }

    @Override
    public boolean isVideoAvailable() {
        YqLog.d("AdVideoMgr => isVideoAvailable");
        // Always false, so callers never see a video as ready from this base class.
        return false;
    }

    @Override
    public void initAd() {
        YqLog.d("AdVideoMgr => initAd");
    }

    @Override
    public void loadVideo() {
        YqLog.d("AdVideoMgr => loadVideo");
    }

    @Override
    public void initV2Ad(String adPlacement) {
        YqLog.d("AdVideoMgr => initV2Ad" + adPlacement);
        initAd();
    }

    @Override
    public void showV2Ad(String adPlacement) {
        YqLog.d("AdVideoMgr => showV2Ad" + adPlacement);
        showAd();
    }

    @Override
    public String getAdPlatform() {
        YqLog.d("AdVideoMgr => getAdPlatform");
        // Null means no platform name is known at this level.
        return null;
    }

    @Override
    public void setConsentStatusResult(IAdVideoListenerResult listener) {
        YqLog.d("AdVideoMgr => setConsentStatusResult");
        listenerResult = listener;
    }
}
