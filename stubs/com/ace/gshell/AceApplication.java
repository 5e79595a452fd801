package com.ace.gshell;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the app shell's base application (a packer's entry point): a plain Application.
 */
public class AceApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
