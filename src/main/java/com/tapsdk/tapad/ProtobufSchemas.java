/*
 * Holds two extension schemas created once at class load. The lite schema is always built, and the
 * full one is made by reflection and is null if that class cannot be loaded or constructed.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.protobuf.ExtensionSchema;
import com.tapsdk.tapad.protobuf.ExtensionSchemaLite;

public final class ProtobufSchemas {
    public static final ExtensionSchema<?> extensionSchema;
    public static final ExtensionSchemaLite liteSchema = new ExtensionSchemaLite();


    static {
        ExtensionSchema<?> next;
        try {
            Class<?> cls = Class.forName("com.tapsdk.tapad.protobuf.ExtensionSchemaFull");
            next = (ExtensionSchema<?>) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            next = null;
        }
        extensionSchema = next;
    }
}
