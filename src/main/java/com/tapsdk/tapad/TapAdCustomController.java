/*
 * Each isCanUse method and alist is a yes-or-no permission the SDK consults. getTapAdLocation and
 * getDevImei are the values paired with the location and phone-state checks.
 */
package com.tapsdk.tapad;

/**
 * The media's privacy switches; a media overrides what it does not allow. By default everything
 * is allowed and no location or IMEI is supplied.
 */
public class TapAdCustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    /** The location to send when the SDK may not read it. */
    public TapAdLocation getTapAdLocation() {
        // Null means that no location is offered.
        return null;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    /** The IMEI to send when the SDK may not read the phone state. */
    public String getDevImei() {
        return "";
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    /** Whether the installed app list may be read. */
    public boolean alist() {
        return true;
    }
}
