package com.tapsdk.tapad;

import java.util.ArrayList;

public final class ListCopier extends BaseKeyframes<ColorStops, ColorStops> {
  public ListCopier(ArrayList keyframes) {
    super(keyframes);
  }

  /**
   * Builds the snapshot from the keyframes held by the base class.
   */
  @Override
  public final BaseKeyframeAnimation<ColorStops, ColorStops> createAnimation() {
    return new ColorStopsAnimation(keyframes);
  }
}
