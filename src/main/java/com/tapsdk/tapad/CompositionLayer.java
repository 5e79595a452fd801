/*
 * Builds a tree of layers from layer models and drives it. The constructor creates a child for
 * each model and links parents by id. setProgress converts the progress to local time and passes
 * it down. drawLayer draws the children in list order, each with the parent's matrix and alpha.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.util.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of a composition, or of a pre-comp layer: the first layer is drawn last, on top.
 */
public final class CompositionLayer extends BaseLayer {
    public final ArrayList<BaseLayer> layers = new ArrayList<>();

    public CompositionLayer(AnimatedDrawable drawable, Layer layerModel, List<Layer> layerModels) {
        super(drawable, layerModel);
        LongSparseArray<BaseLayer> byId = new LongSparseArray<>();
        // Walking the models backwards fills the list in reverse model order, and that is what
        // makes list-order drawing put the first model on top.
        for (int i = layerModels.size() - 1; i >= 0; i--) {
            Layer model = layerModels.get(i);
            BaseLayer layer = forModel(drawable, model);
            if (layer != null) {
                byId.put(model.id, layer);
                layers.add(layer);
            }
        }
        // Parents are linked in a second pass because a parent may appear later in the model list
        // than its child; a parent id with no built layer, one for which forModel returned null,
        // leaves parentLayer null.
        for (int i = 0; i < layers.size(); i++) {
            BaseLayer layer = layers.get(i);
            if (layer.layerModel.parentId != -1) {
                layer.parentLayer = byId.get(layer.layerModel.parentId);
            }
        }
    }

    /**
     * Text layers and pre-comps whose asset is missing are not drawn.
     */
    public static BaseLayer forModel(AnimatedDrawable drawable, Layer model) {
        switch (model.layerType) {
            case 1:
                // A pre-comp recurses: its models are looked up in the composition's precomps map
                // by the layer's file name, and a nested CompositionLayer is built from them.
                List<Layer> precomp = drawable.composition.precomps.get(model.fileName);
                return precomp == null ? null : new CompositionLayer(drawable, model, precomp);
            case 2:
                return new ShapeFillLayer(drawable, model);
            case 3:
                return new CachedBitmapDrawable(drawable, model);
            case 4:
                return new ZeroBoundsLayer(drawable, model);
            case 5:
                return new ShapeLayer(drawable, model);
            default:
                return null;
        }
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        float localProgress = localProgress(progress);
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).setProgress(localProgress);
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).draw(canvas, parentMatrix, parentAlpha);
        }
    }
}
