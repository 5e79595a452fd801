package com.mcto.sspsdk;

/**
 * Stand-in for iQIYI's privacy controller: the app overrides what the SDK may use.
 */
public abstract class QyCustomMade {
    public boolean alist() {
        return true;
    }

    public String getOaid() {
        return "";
    }

    public boolean isCanUsePhoneIMEI() {
        return true;
    }

    public boolean isCanUsePhoneAndroidId() {
        return true;
    }

    public boolean isCanUsePhoneMacAddress() {
        return true;
    }

    public boolean isCanUsePhoneWifiSSID() {
        return true;
    }

    /** "0" personalised ads on, "1" off. */
    public String getPersonalAdSwitch() {
        return "0";
    }

    public String getAdxAdSwitch() {
        return "1";
    }

    public boolean canUseNotification() {
        return true;
    }

    public boolean canListeningBackground() {
        return true;
    }
}
