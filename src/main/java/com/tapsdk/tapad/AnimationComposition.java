/*
 * Holds the data of one loaded animation as public fields that its loader fills in directly. This
 * covers the frame range and rate, the bounds, the layers (both as an ordered list and keyed by
 * id), precomposed layer lists, image assets, fonts and glyph entries. The accessors only read
 * these fields back.
 */
package com.tapsdk.tapad;

import android.graphics.Rect;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Represents a loaded animation composition with all its data (layers, assets, fonts, etc.).
 */
public final class AnimationComposition {

  public final ListenerRegistry performanceTracker = new ListenerRegistry();
  public final HashSet<String> warnings = new HashSet<>();
  public Rect bounds;
  public float startFrame;
  public float endFrame;
  public float frameRate;
  public LongSparseArray<Layer> layerMap;
  public List<Layer> layers;
  public SparseArrayCompat<LayoutKey> characters;
  public Map<String, List<Layer>> precomps;
  public Map<String, ImageEntry> imageAssets;
  public Map<String, Font> fonts;

  // Duration in milliseconds
  public float getDurationSeconds() {
    // Divides the frame span by the frame rate to get seconds, then multiplies by 1000 and
    // truncates through the long cast. For example, frames 0 to 90 at 30 fps give 3000.
    return (long) ((endFrame - startFrame) / frameRate * 1000);
  }

  public Layer getLayerById(long id) {
    // Looks the id up in layerMap, which must be set first. LongSparseArray returns null when no
    // layer has that id.
    return layerMap.get(id);
  }

  public List<Layer> getLayers() {
    return layers;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("LottieComposition:\n");
    // Each layer formats itself with a tab prefix, so the output lists one indented layer after
    // the header line.
    for (Layer layer : layers) {
      sb.append(layer.toString("\t"));
    }
    return sb.toString();
  }
}
