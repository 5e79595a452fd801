/*
 * Holds the settings of a solid fill and turns them into drawable content. create passes this
 * model, with the drawable and layer, to a new FillContent, which reads the color, opacity and
 * fill type back through the getters. The fields are final and set once, so one model can serve
 * every content built from it.
 */
package com.tapsdk.tapad;

import android.graphics.Path;

/**
 * A solid fill: an animated color and opacity (percent) over the paths merged with it.
 */
public final class FillModel implements RequestFactory {
    public final String name;
    public final AnimatableValue<Integer, Integer> color;
    public final IntegerPageSourceFactory opacity;
    public final Path.FillType fillType;

    public FillModel(String name, AnimatableValue<Integer, Integer> color, IntegerPageSourceFactory opacity, Path.FillType fillType) {
        this.name = name;
        this.color = color;
        this.opacity = opacity;
        this.fillType = fillType;
    }

    @Override
    public Mergeable create(AnimatedDrawable drawable, BaseLayer layer) {
        return new FillContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public AnimatableValue<Integer, Integer> getColor() {
        return color;
    }

    public IntegerPageSourceFactory getOpacity() {
        return opacity;
    }

    public Path.FillType getFillType() {
        return fillType;
    }
}
