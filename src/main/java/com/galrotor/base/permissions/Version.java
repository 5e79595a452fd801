/*
 * Holds the library's version string as one public constant.
 */
package com.galrotor.base.permissions;

public final class Version {

    public static final String VERSION = "1.1.0";
}
