/*
 * Holds a repeater's keyframed copy count and offset, with the transform applied between copies,
 * and turns itself into a RepeaterContent for a drawable and a layer.
 */
package com.tapsdk.tapad;

/**
 * Repeats the contents before it: a number of copies, an offset and the transform between copies.
 */
public final class RepeaterModel implements RequestFactory {
    public final String name;
    public final FloatKeyframes copies;
    public final FloatKeyframes offset;
    public final TransformModel transform;

    public RepeaterModel(String name, FloatKeyframes copies, FloatKeyframes offset, TransformModel transform) {
        this.name = name;
        this.copies = copies;
        this.offset = offset;
        this.transform = transform;
    }

    @Override
    public Mergeable create(AnimatedDrawable drawable, BaseLayer layer) {
        // Each call creates a new RepeaterContent from this model; the model itself keeps no
        // drawing state.
        return new RepeaterContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public FloatKeyframes getCopies() {
        return copies;
    }

    public FloatKeyframes getOffset() {
        return offset;
    }

    public TransformModel getTransform() {
        return transform;
    }
}
