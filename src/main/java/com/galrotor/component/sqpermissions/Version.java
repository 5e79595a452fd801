/*
 * Exposes the component's version as one public string constant.
 */
package com.galrotor.component.sqpermissions;

/**
 * Version information
 */
public final class Version {

    public static final String VERSION = "1.1.0";
}
