/*
 * Prefixes messages with "[Mock] " and forwards them to Logger at the matching d, i or w level.
 */
package com.lanrato.h5gamessdk.mock;

import com.branefen.baselibs.utils.Logger;

class MockLog {

    private static final String TAG = "Mock";

    static void d(String msg) {
        Logger.d("[" + TAG + "] " + msg);
    }

    static void i(String msg) {
        Logger.i("[" + TAG + "] " + msg);
    }

    static void w(String msg) {
        Logger.w("[" + TAG + "] " + msg);
    }

}
