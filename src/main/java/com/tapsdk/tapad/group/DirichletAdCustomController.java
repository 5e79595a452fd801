/*
 * Default privacy switches: every check returns true, and no location, IMEI or OAID is supplied,
 * since those getters return null. Apps subclass it and override only the methods for what they
 * restrict; the rest keep these permissive answers.
 */
package com.tapsdk.tapad.group;

/**
 * The app's privacy switches, handed on to every network. Apps override what they restrict.
 */
public class DirichletAdCustomController {

    public boolean isCanUseLocation() {
        return true;
    }

    public DirichletAdLocation getDirichletAdLocation() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public String getDevOaid() {
        return null;
    }

    public boolean alist() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }
}
