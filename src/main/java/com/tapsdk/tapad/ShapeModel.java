/*
 * Describes a named, possibly keyframed path. When asked for content for a layer, it produces a
 * TrimmedPathContent that reads from this model.
 */
package com.tapsdk.tapad;

/**
 * A free-form outline, possibly keyframed.
 */
public final class ShapeModel implements RequestFactory {
    public final String name;
    public final PathKeyframeFactory shapePath;

    public ShapeModel(String name, PathKeyframeFactory shapePath) {
        this.name = name;
        this.shapePath = shapePath;
    }

    @Override
    public Mergeable create(AnimatedDrawable drawable, BaseLayer layer) {
        // A new content object is made on each call, so each layer gets its own.
        return new TrimmedPathContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public PathKeyframeFactory getShapePath() {
        return shapePath;
    }
}
