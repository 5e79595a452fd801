/*
 * Resolves the ExtensionRegistry class by name once, during class initialization. The field stays
 * null when that class is not present at runtime.
 */
package com.tapsdk.tapad;

public final class ExtensionRegistryLoader
{
    public static final Class<?> extensionRegistryClass;

    static
    {
        Class<?> c;
        try
        {
            c = Class.forName(
                    "com.tapsdk.tapad.protobuf.ExtensionRegistry" );
        }
        catch ( ClassNotFoundException ignored )
        {
            c = null;
        }
        extensionRegistryClass = c;
    }
}
