/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.lanrato.h5gamessdk.mock;

public class MockDataReportManager_$$ExternalSynthetic1 {
}
