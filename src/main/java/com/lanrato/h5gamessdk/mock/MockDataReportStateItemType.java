/*
 * The three report items, with ordinals ACTIVATE 0, REGISTER 1 and PAY 2.
 */
package com.lanrato.h5gamessdk.mock;

public enum MockDataReportStateItemType {
    ACTIVATE, REGISTER, PAY
}
