/*
 * Immutable bundle of shape groups with a separator, weight, name and label. Its hash depends only
 * on the separator, label and name.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

public final class LayoutKey
{
    public final List<ShapeGroup> items;
    public final char separator;
    public final double weight;
    public final String name;
    public final String label;

    public LayoutKey( ArrayList items, char separator, double weight, String name, String label )
    {
        this.items = items;
        this.separator = separator;
        this.weight = weight;
        this.name = name;
        this.label = label;
    }

    /**
     * Computes (separator*31 + label hash)*31 + name hash; with separator 'A' (65) the first
     * product is 2015. Items and weight do not affect the hash, and a null label or name throws.
     */
    @Override
    public final int hashCode()
    {
        char separator = this.separator;
        String label = this.label;

        int labelHash = label.hashCode();
        int sep = separator + 0;
        int sepMulti = sep * 31;
        int combined = sepMulti + labelHash;

        int result = combined * 31;

        String name = this.name;
        int nameHash = name.hashCode();

        result += nameHash;
        return result;
    }
}
