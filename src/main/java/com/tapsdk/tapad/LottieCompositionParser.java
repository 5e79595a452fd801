/*
 * parse walks the root object once and fills a fresh composition. Layers and asset pre-comps go
 * through parseLayer, whose shape list goes through parseShape and parseShapeItem, and groups
 * recurse again through their "it" members. Animated values go to KeyframesParser and the value
 * parsers with the same composition, which KeyframesParser uses for warnings and passes on to each
 * keyframe. MaskUtils.scale() is read on each call rather than stored. COLOR_PARSER, parseStops
 * and parseDashes decode the color, gradient and dash encodings. Every begin call on the reader is
 * matched by an end call, so the stream stays positioned for the next key.
 */
package com.tapsdk.tapad;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.util.LongSparseArray;
import android.support.v4.util.SparseArrayCompat;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads an animation JSON file into a composition: its size, frames and frame rate, the layers
 * with their transforms and shape items, image assets and pre-comps. Lengths are scaled from dp to
 * pixels. Shape items of a kind the engine does not draw are skipped.
 */
public final class LottieCompositionParser {

    /** Colors as [r, g, b, a] from 0 to 1 (or 0 to 255). */
    public static final ValueParser<Integer> COLOR_PARSER = (reader, scale) -> {
        // When the value does not start with an array, the reader is already inside the numbers,
        // so no array is opened or closed here.
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        double r = reader.nextDouble();
        double g = reader.nextDouble();
        double b = reader.nextDouble();
        // Alpha defaults to fully opaque. Components past the fourth are skipped so the array
        // closes cleanly.
        double a = reader.hasNext() ? reader.nextDouble() : 1d;
        while (reader.hasNext()) {
            reader.skipValue();
        }
        if (isArray) {
            reader.endArray();
        }
        // The 0..1 scale is assumed only when r, g and b are all at most 1; alpha is then scaled
        // too unless it already exceeds 1. For example, [1, 0.5, 0, 1] gives r 255, g 127 (127.5
        // truncated), b 0 and a 255. If any channel exceeds 1, all four are taken as 0..255 as
        // given.
        if (r <= 1 && g <= 1 && b <= 1) {
            r *= 255;
            g *= 255;
            b *= 255;
            if (a <= 1) {
                a *= 255;
            }
        }
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    };

    public static AnimationComposition parse(JsonReader reader) throws IOException {
        // The collections are created before any key is read, so parseLayer and parseAssets can
        // add to them whatever order the keys come in.
        AnimationComposition composition = new AnimationComposition();
        composition.layers = new ArrayList<>();
        composition.layerMap = new LongSparseArray<>();
        composition.precomps = new HashMap<>();
        composition.imageAssets = new HashMap<>();
        composition.fonts = new HashMap<>();
        composition.characters = new SparseArrayCompat<>();
        float scale = MaskUtils.scale();
        // Width and height wait in locals because the bounds are built only after the loop, so "w"
        // and "h" may come in any order.
        int width = 0;
        int height = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "w":
                    width = reader.nextInt();
                    break;
                case "h":
                    height = reader.nextInt();
                    break;
                case "ip":
                    composition.startFrame = (float) reader.nextDouble();
                    break;
                case "op":
                    // The out point is exclusive: the last frame shown lies just before it.
                    composition.endFrame = (float) reader.nextDouble() - 0.01f;
                    break;
                case "fr":
                    composition.frameRate = (float) reader.nextDouble();
                    break;
                case "layers":
                    reader.beginArray();
                    // Only top-level layers enter layerMap, keyed by "ind". A repeated id replaces
                    // the earlier map entry while the list keeps both layers, and layers without
                    // "ind" share key -1.
                    while (reader.hasNext()) {
                        Layer layer = parseLayer(reader, composition);
                        composition.layers.add(layer);
                        composition.layerMap.put(layer.id, layer);
                    }
                    reader.endArray();
                    break;
                case "assets":
                    parseAssets(reader, composition);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // The bounds are in pixels: w 360 at scale 2 gives a width of 720. A missing w or h gives
        // 0.
        composition.bounds = new Rect(0, 0, (int) (width * scale), (int) (height * scale));
        return composition;
    }

    /**
     * Pre-comp layers go only into precomps, never into the composition's layer list or layerMap.
     */
    private static void parseAssets(JsonReader reader, AnimationComposition composition) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            String id = null;
            String file = null;
            List<Layer> layers = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "id":
                        id = reader.nextString();
                        break;
                    case "p":
                        file = reader.nextString();
                        break;
                    case "layers":
                        layers = new ArrayList<>();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            layers.add(parseLayer(reader, composition));
                        }
                        reader.endArray();
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            // The choice is made after the object closes, so keys may come in any order. "layers"
            // makes the asset a pre-comp even when "p" is present, and an asset with neither is
            // dropped.
            if (layers != null) {
                composition.precomps.put(id, layers);
            } else if (file != null) {
                composition.imageAssets.put(id, new ImageEntry(id, file));
            }
        }
        reader.endArray();
    }

    public static Layer parseLayer(JsonReader reader, AnimationComposition composition) throws IOException {
        // Here the scale is used only for the solid sizes "sw" and "sh".
        float scale = MaskUtils.scale();
        Layer layer = new Layer();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    layer.name = reader.nextString();
                    break;
                case "ind":
                    layer.id = reader.nextInt();
                    break;
                case "parent":
                    layer.parentId = reader.nextInt();
                    break;
                case "ty":
                    int type = reader.nextInt();
                    // 0 pre-comp .. 5 text become LayerTypeNames' codes 1 .. 6; others are unknown.
                    layer.layerType = type >= 0 && type <= 5 ? type + 1 : 7;
                    break;
                case "refId":
                    layer.fileName = reader.nextString();
                    break;
                case "ks":
                    layer.transform = TransformParser.parse(reader, composition);
                    break;
                case "shapes":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Shape items that parseShape does not build come back null and are left
                        // out.
                        RequestFactory shape = parseShape(reader, composition);
                        if (shape != null) {
                            layer.shapes.add(shape);
                        }
                    }
                    reader.endArray();
                    break;
                case "ip":
                    layer.inFrame = (float) reader.nextDouble();
                    break;
                case "op":
                    layer.outFrame = (float) reader.nextDouble();
                    break;
                case "st":
                    layer.startFrame = (float) reader.nextDouble();
                    break;
                case "sr":
                    layer.timeStretch = (float) reader.nextDouble();
                    break;
                case "sc":
                    // Color.parseColor takes a string such as "#ff0000" and throws
                    // IllegalArgumentException on one it cannot read.
                    layer.fillColor = Color.parseColor(reader.nextString());
                    break;
                case "sw":
                    // Solid sizes are whole dp scaled to pixels: 100 at scale 3 gives 300.
                    layer.fillWidth = reader.nextInt() * scale;
                    break;
                case "sh":
                    layer.fillHeight = reader.nextInt() * scale;
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return layer;
    }

    /**
     * Reads one shape item; "ty" comes first in exported files, keys before it are skipped.
     */
    public static RequestFactory parseShape(JsonReader reader, AnimationComposition composition) throws IOException {
        reader.beginObject();
        String type = null;
        while (reader.hasNext()) {
            // The loop stops right after "ty", so the item parser below reads the rest of the same
            // object.
            if ("ty".equals(reader.nextName())) {
                type = reader.nextString();
                break;
            }
            reader.skipValue();
        }
        // If there is no "ty" key, every member has been skipped and null comes back.
        RequestFactory shape = null;
        if ("tr".equals(type)) {
            shape = TransformParser.parse(reader, composition);
        } else if (type != null) {
            shape = parseShapeItem(type, reader, composition);
        }
        // Anything the item parser left unread is skipped so that endObject matches the
        // beginObject above.
        while (reader.hasNext()) {
            reader.skipValue();
        }
        reader.endObject();
        return shape;
    }

    /**
     * Reads the remaining members of one shape item into locals, then builds the model its type
     * names. The same key means different things for different types, so many branches test the
     * type.
     */
    private static RequestFactory parseShapeItem(String type, JsonReader reader, AnimationComposition composition) throws IOException {
        float scale = MaskUtils.scale();
        String name = null;
        ArrayList<RequestFactory> items = new ArrayList<>();
        AnimatableValue<PointF, PointF> position = null;
        PointKeyframes size = null;
        PointKeyframes start = null;
        PointKeyframes end = null;
        // The slots depend on the type: tm keeps "s", "e" and "o" in 0, 1 and 2; rp keeps "c" and
        // "o" in 0 and 2; sr keeps "r", "pt", "or", "os", "ir" and "is" in 0 to 5; rc keeps "r" in
        // 0; gs keeps "w" in 1.
        FloatKeyframes[] floats = new FloatKeyframes[6];
        IntegerPageSourceFactory opacity = null;
        AnimatableValue<Integer, Integer> color = null;
        ListCopier gradient = null;
        PathKeyframeFactory path = null;
        TransformModel transform = null;
        ArrayList<FloatKeyframes> dashes = new ArrayList<>();
        FloatKeyframes dashOffset = null;
        // These defaults apply when a key is absent: cap and join code 1, which the converters map
        // to butt and miter, and a miter limit of 4.
        int mode = 1;
        int gradientType = 1;
        int lineCap = 1;
        int lineJoin = 1;
        float miterLimit = 4f;
        boolean reversed = false;
        boolean evenOdd = false;
        while (reader.hasNext()) {
            String key = reader.nextName();
            switch (key) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "it":
                    // Group members recurse through parseShape, so groups can nest to any depth;
                    // unsupported members are dropped.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        RequestFactory item = parseShape(reader, composition);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    reader.endArray();
                    break;
                case "ks":
                    // Path keyframes get the pixel scale, unlike colors and gradients, which pass
                    // 1.
                    path = new PathKeyframeFactory(KeyframesParser.parse(scale, reader, composition, ShapeDataParser.INSTANCE));
                    break;
                case "p":
                    position = KeyframeParser2.parsePosition(reader, composition);
                    break;
                case "s":
                    // For rectangles and ellipses "s" is a size; for every other type except tm it
                    // is the start point used by gradients.
                    if ("tm".equals(type)) {
                        floats[0] = FloatValueParser.parseFloat(reader, composition, false);
                    } else if ("rc".equals(type) || "el".equals(type)) {
                        size = parsePoints(reader, composition);
                    } else {
                        start = parsePoints(reader, composition);
                    }
                    break;
                case "e":
                    if ("tm".equals(type)) {
                        floats[1] = FloatValueParser.parseFloat(reader, composition, false);
                    } else {
                        end = parsePoints(reader, composition);
                    }
                    break;
                case "o":
                    // For trim and repeater items "o" is a plain float. For others it is an
                    // integer opacity.
                    if ("tm".equals(type) || "rp".equals(type)) {
                        floats[2] = FloatValueParser.parseFloat(reader, composition, false);
                    } else {
                        opacity = FloatValueParser.parseInteger(reader, composition);
                    }
                    break;
                case "c":
                    if ("rp".equals(type)) {
                        floats[0] = FloatValueParser.parseFloat(reader, composition, false);
                    } else {
                        // Colors are read with scale 1 because they are not lengths.
                        color = new ColorValue(KeyframesParser.parse(1f, reader, composition, COLOR_PARSER));
                    }
                    break;
                case "r":
                    if ("fl".equals(type) || "gf".equals(type)) {
                        // Fill rule code 2 selects even-odd; any other value keeps nonzero winding
                        // in fillType below.
                        evenOdd = reader.nextInt() == 2;
                    } else {
                        // Corner radius (rc) is a length; a polystar's rotation is not.
                        floats[0] = FloatValueParser.parseFloat(reader, composition, "rc".equals(type));
                    }
                    break;
                case "pt":
                    // Point counts, roundness and rotation pass false and stay unscaled, while the
                    // radii "or" and "ir" and the stroke width "w" pass true and are scaled to
                    // pixels.
                    floats[1] = FloatValueParser.parseFloat(reader, composition, false);
                    break;
                case "or":
                    floats[2] = FloatValueParser.parseFloat(reader, composition, true);
                    break;
                case "os":
                    floats[3] = FloatValueParser.parseFloat(reader, composition, false);
                    break;
                case "ir":
                    floats[4] = FloatValueParser.parseFloat(reader, composition, true);
                    break;
                case "is":
                    floats[5] = FloatValueParser.parseFloat(reader, composition, false);
                    break;
                case "w":
                    floats[1] = FloatValueParser.parseFloat(reader, composition, true);
                    break;
                case "g":
                    gradient = parseGradient(reader, composition);
                    break;
                case "t":
                    gradientType = reader.nextInt();
                    break;
                case "m":
                case "sy":
                    // The trim mode "m" and the polystar kind "sy" share one local, and whichever
                    // is read last wins.
                    mode = reader.nextInt();
                    break;
                case "d":
                    // "d" is either a dash array or a direction code, where 3 means reversed.
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        dashOffset = parseDashes(reader, composition, dashes);
                    } else {
                        reversed = reader.nextInt() == 3;
                    }
                    break;
                case "lc":
                    lineCap = reader.nextInt();
                    break;
                case "lj":
                    lineJoin = reader.nextInt();
                    break;
                case "ml":
                    miterLimit = (float) reader.nextDouble();
                    break;
                case "tr":
                    transform = TransformParser.parse(reader, composition);
                    break;
                default:
                    reader.skipValue();
            }
        }
        Path.FillType fillType = evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING;
        // type is never null here, because parseShape calls this only with a non-null type.
        switch (type) {
            case "gr":
                return new ShapeGroup(items, name);
            case "sh":
                // A path item without "ks" yields null, and the caller drops it.
                return path == null ? null : new ShapeModel(name, path);
            case "rc":
                return new RectangleShape(name, position, size, floats[0]);
            case "el":
                return new RectangleShapeData(name, position, size, reversed);
            case "sr":
                return new ShapeLayerData(name, mode, floats[1], position, floats[0], floats[4], floats[2], floats[5], floats[3]);
            case "fl":
                return new FillModel(name, color, opacity, fillType);
            case "gf":
                return new GradientFill(name, gradientType, fillType, gradient, opacity, start, end);
            case "gs":
                return new GradientStrokeData(name, gradientType, gradient, opacity, start, end, floats[1], lineCap, lineJoin,
                        miterLimit, dashes, dashOffset);
            case "tm":
                return new TrimPath(name, mode, floats[0], floats[1], floats[2]);
            case "rp":
                return new RepeaterModel(name, floats[0], floats[2], transform);
            // For unlisted types the members were read but nothing is built.
            default:
                return null;
        }
    }

    private static PointKeyframes parsePoints(JsonReader reader, AnimationComposition composition) throws IOException {
        // Size, start and end points are read with JsonValueParser.parsePoint and scaled to
        // pixels.
        return new PointKeyframes(KeyframesParser.parse(MaskUtils.scale(), reader, composition, JsonValueParser::parsePoint));
    }

    /**
     * {"p": number of color stops, "k": animated list of (position, r, g, b) per stop, then
     * optional (position, opacity) pairs}.
     */
    private static ListCopier parseGradient(JsonReader reader, AnimationComposition composition) throws IOException {
        // "p" must come before "k", because the stop parser captures count when "k" is reached; a
        // "p" after "k" leaves every stop list empty.
        int count = 0;
        ListCopier gradient = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("p".equals(key)) {
                count = reader.nextInt();
            } else if ("k".equals(key)) {
                // The count is copied into a final local so that the lambda can capture it.
                // Gradients are read with scale 1.
                final int stops = count;
                gradient = new ListCopier(KeyframesParser.parse(1f, reader, composition, (r, scale) -> parseStops(r, stops)));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Null when the object has no "k".
        return gradient;
    }

    private static ColorStops parseStops(JsonReader reader, int count) throws IOException {
        // values holds count groups of (position, r, g, b) with color channels from 0 to 1,
        // followed by the optional opacity pairs.
        ArrayList<Float> values = new ArrayList<>();
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            values.add((float) reader.nextDouble());
        }
        if (isArray) {
            reader.endArray();
        }
        float[] positions = new float[count];
        int[] colors = new int[count];
        // With 2 stops, the opacity pairs start at index 8.
        int opacityStart = count * 4;
        for (int i = 0; i < count; i++) {
            positions[i] = values.get(i * 4);
            float alpha = opacityAt(positions[i], values, opacityStart);
            // Example: count 2 and values [0,1,0,0, 1,0,0,1, 0,1, 1,0.5] give stop 0 at position 0
            // with opacity 1, so argb(255,255,0,0). Stop 1 is at position 1 with opacity 0.5, so
            // argb(127,0,0,255).
            colors[i] = Color.argb((int) (alpha * 255), (int) (values.get(i * 4 + 1) * 255),
                    (int) (values.get(i * 4 + 2) * 255), (int) (values.get(i * 4 + 3) * 255));
        }
        return new ColorStops(positions, colors);
    }

    /**
     * The opacity the (position, opacity) pairs from index from give at a position, linear between
     * pairs; without pairs it is 1.
     */
    private static float opacityAt(float position, List<Float> values, int from) {
        // Integer division counts whole pairs, so an odd value left over at the end is ignored.
        int pairs = (values.size() - from) / 2;
        for (int j = 0; j < pairs; j++) {
            float at = values.get(from + j * 2);
            float opacity = values.get(from + j * 2 + 1);
            // The first pair at or past the position decides. Before the first pair, its opacity
            // is used as is; otherwise it is blended with the previous pair by how far the
            // position lies between them. Pairs (0, 1) and (1, 0.5) give 0.75 at position 0.5.
            if (position <= at) {
                if (j == 0) {
                    return opacity;
                }
                float previousAt = values.get(from + j * 2 - 2);
                float previous = values.get(from + j * 2 - 1);
                return MathUtils.lerp(previous, opacity, (position - previousAt) / (at - previousAt));
            }
        }
        // Past the last pair, the last opacity holds.
        return pairs == 0 ? 1f : values.get(from + pairs * 2 - 1);
    }

    /**
     * [{"n": "d" dash | "g" gap | "o" offset, "v": value}]; returns the offset.
     */
    private static FloatKeyframes parseDashes(JsonReader reader, AnimationComposition composition,
                                              List<FloatKeyframes> dashes) throws IOException {
        // Dash and gap values are appended to the caller's list in file order. An "o" entry is
        // kept apart and returned, and if there are several, the last one wins.
        FloatKeyframes offset = null;
        reader.beginArray();
        while (reader.hasNext()) {
            String kind = null;
            FloatKeyframes value = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if ("n".equals(key)) {
                    kind = reader.nextString();
                } else if ("v".equals(key)) {
                    // Dash lengths are scaled to pixels.
                    value = FloatValueParser.parseFloat(reader, composition, true);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            if ("o".equals(kind)) {
                offset = value;
            } else if (value != null) {
                dashes.add(value);
            }
        }
        reader.endArray();
        return offset;
    }

    /**
     * An animated color: its animation blends ARGB values.
     */
    private static final class ColorValue extends BaseKeyframes<Integer, Integer> {
        ColorValue(List<Keyframe<Integer>> keyframes) {
            super(keyframes);
        }

        @Override
        public BaseKeyframeAnimation<Integer, Integer> createAnimation() {
            // Each call builds a new animation over the same keyframes.
            return new ColorKeyframeAnimation(keyframes);
        }
    }
}
