/*
 * Lists the three kinds of help content as enum constants.
 */
package com.lanrato.h5gamessdk.model;

public enum HelpContentType {
    FACE_RECOGNITION,
    RISK_CONTROL_FACE_RECOGNITION,
    RISK_CONTROL_REAL_NAME,
}
