/*
 * Supplies a shape's path to an animated drawable and caches it until the shape animation or a
 * trim path changes. The constructor registers the shape's keyframe animation with the layer and
 * listens to it. mergeWith takes a type-1 TransformKeyframes from the sibling content as the trim
 * path and listens to that too. Either listener callback marks the cache stale and invalidates the
 * drawable, and getPath rebuilds the path lazily.
 */
package com.tapsdk.tapad;

import android.graphics.Path;

import java.util.List;

public final class TrimmedPathContent implements PathContent, BaseKeyframeAnimation.AnimationListener {

    public boolean isPathValid;
    public TransformKeyframes trimPath;
    public final Path path = new Path();
    public final AnimatedDrawable drawable;
    public final PathKeyframeAnimation shapeAnimation;
    public final String name;

    public TrimmedPathContent(AnimatedDrawable drawable, BaseLayer layer, ShapeModel shapeModel) {
        this.drawable = drawable;
        this.name = shapeModel.getName();
        BaseKeyframeAnimation<?, Path> animation = shapeModel.getShapePath().createAnimation();
        this.shapeAnimation = (PathKeyframeAnimation) animation;
        layer.addAnimation(animation);
        animation.addUpdateListener(this);
    }

    // 动画值下发
    @Override
    public final void onValueChanged() {
        this.isPathValid = false;
        this.drawable.invalidateSelf();
    }

    @Override
    public final void mergeWith(List<Mergeable> content, List<Mergeable> contentsAfter) {
        for (int i = 0; i < content.size(); i++) {
            Mergeable pathContent = content.get(i);
            if (pathContent instanceof TransformKeyframes) {
                TransformKeyframes transformKeyframes = (TransformKeyframes) pathContent;
                // If several type-1 entries exist, the last one becomes the trim path and every
                // one of them keeps this listener.
                if (transformKeyframes.type == 1) {
                    this.trimPath = transformKeyframes;
                    transformKeyframes.listeners.add(this);
                }
            }
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final Path getPath() {
        // A rebuild copies the current keyframe path, forces even-odd fill, then trims it.
        // trimPath may be null if mergeWith found no type-1 entry.
        if (this.isPathValid) {
            return this.path;
        }
        this.path.reset();
        Path path = this.shapeAnimation.getCurrentValue();
        this.path.set(path);
        this.path.setFillType(Path.FillType.EVEN_ODD);
        MaskUtils.applyTrimPath(this.path, this.trimPath);
        this.isPathValid = true;
        return this.path;
    }
}
