/*
 * A plain holder for a font's family, name and style, set once in the constructor and never
 * changed.
 */
package com.tapsdk.tapad;

/**
 * A font a composition names for its text layers.
 */
public final class Font {
    public final String family;
    public final String name;
    public final String style;

    public Font(String family, String name, String style) {
        this.family = family;
        this.name = name;
        this.style = style;
    }
}
