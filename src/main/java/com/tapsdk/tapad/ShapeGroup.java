/*
 * Holds a name and a list of child RequestFactory entries; each create call wraps this group, the
 * drawable and the layer into a new ContentGroup. The list is kept as given and is printed by
 * toString.
 */
package com.tapsdk.tapad;

import java.util.Arrays;
import java.util.List;

public final class ShapeGroup implements RequestFactory{
    public final String name;
    public final List<RequestFactory> shapes;
    public ShapeGroup(List<RequestFactory> shapes, String name) {
        this.name = name;
        this.shapes = shapes;
    }
    @Override public Mergeable create(AnimatedDrawable drawable,
                                      BaseLayer animationLayer) {
        return new ContentGroup(drawable, animationLayer, this);
    }
    public List<RequestFactory> getShapes() {
        return shapes;
    }
    public String getName() {
        return name;
    }
    @Override public String toString() {
        return "ShapeGroup{" +
                "name='" + name + '\'' +
                " Shapes: " + Arrays.toString(shapes.toArray()) +
                '}';
    }
}
