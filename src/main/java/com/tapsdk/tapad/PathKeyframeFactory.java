/*
 * Holds a list of path keyframes and, on each createAnimation call, returns a new
 * PathKeyframeAnimation over that same list.
 */
package com.tapsdk.tapad;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * Creates keyframe animations for paths.
 */
public final class PathKeyframeFactory extends BaseKeyframes<PathKey, Path> {

  public PathKeyframeFactory(ArrayList keyframes) {
    super(keyframes);
  }

  @Override public final BaseKeyframeAnimation<PathKey, Path> createAnimation() {
    return new PathKeyframeAnimation(keyframes);
  }
}
