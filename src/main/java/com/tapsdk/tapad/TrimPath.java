/*
 * Holds a trim path's type and its start, end and offset keyframes. Through create, it acts as the
 * factory for the TransformKeyframes content of a layer.
 */
package com.tapsdk.tapad;

public final class TrimPath implements RequestFactory {
    public final FloatKeyframes end;
    public final int type;
    public final FloatKeyframes offset;
    public final FloatKeyframes start;

    /**
     * name is accepted but not stored.
     */
    public TrimPath(String name, int type, FloatKeyframes start, FloatKeyframes end, FloatKeyframes offset) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    @Override
    public Mergeable create(AnimatedDrawable animatedDrawable, BaseLayer layer) {
        // Each call returns new content built from this trim path for the given layer.
        return new TransformKeyframes(layer, this);
    }

    public FloatKeyframes getEnd() {
        return this.end;
    }

    public FloatKeyframes getOffset() {
        return this.offset;
    }

    public FloatKeyframes getStart() {
        return this.start;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Prints start, end and offset; the type is not included.
     */
    public String toString() {
        return "Trim Path: {start: " + this.start + ", end: " + this.end + ", offset: " + this.offset + "}";
    }
}
