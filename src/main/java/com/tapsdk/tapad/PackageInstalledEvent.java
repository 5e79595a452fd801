/*
 * An immutable event carrying only the name of the installed package.
 */
package com.tapsdk.tapad;

/**
 * Posted on the EventBus once a package awaited after a download is installed.
 */
public final class PackageInstalledEvent {
    public final String packageName;

    public PackageInstalledEvent(String packageName) {
        this.packageName = packageName;
    }
}
