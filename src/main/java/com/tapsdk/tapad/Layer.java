/*
 * A plain mutable holder that LottieCompositionParser fills key by key; fields the file leaves out
 * keep the defaults set here.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

/**
 * One parsed layer. layerType is 1-based as LayerTypeNames names it (1 pre-comp, 2 solid, 3 image,
 * 4 null, 5 shape, 6 text, 7 unknown). Frames are in the frames of the composition holding the
 * layer; fileName is the id of the image or pre-comp asset it shows.
 */
public final class Layer {
    public String name = "";
    /**
     * -1 marks a missing "ind" or "parent".
     */
    public long id = -1;
    public long parentId = -1;
    public int layerType = 7;
    public String fileName;
    /**
     * Used when the layer has no "ks" key.
     */
    public TransformModel transform = new TransformModel(null, null, null, null, null, null, null);
    public final List<RequestFactory> shapes = new ArrayList<>();
    public float inFrame;
    /**
     * Keeps Float.MAX_VALUE when the file gives no "op".
     */
    public float outFrame = Float.MAX_VALUE;
    public float startFrame;
    public float timeStretch = 1f;
    /**
     * The fill fields are set only from "sc", "sw" and "sh"; the sizes are already scaled to
     * pixels.
     */
    public int fillColor;
    public float fillWidth;
    public float fillHeight;

    public int getFillColor() {
        return fillColor;
    }

    public String toString(String prefix) {
        // Gives one line with the type name from LayerTypeNames and the shape count, ending in a
        // newline.
        return prefix + name + " (" + LayerTypeNames.layerTypeName(layerType) + ", " + shapes.size() + " shapes)\n";
    }
}
