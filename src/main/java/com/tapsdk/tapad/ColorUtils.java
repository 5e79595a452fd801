package com.tapsdk.tapad;

/**
 * Utility for color blending.
 *
 * <p>Implements gamma-correct color interpolation using sRGB color space conversion:
 * <ol>
 *   <li>Extract RGBA components from color integers (0-255 range)</li>
 *   <li>Convert sRGB components to linear space for accurate blending</li>
 *   <li>Interpolate in linear space (RGB) and linearly (alpha)</li>
 *   <li>Convert back to sRGB space</li>
 *   <li>Pack components into a 32-bit ARGB integer</li>
 * </ol>
 */
public final class ColorUtils {

    /**
     * Blends two colors using gamma-correct sRGB interpolation.
     *
     * @param ratio Blend ratio (0.0 = start color, 1.0 = end color)
     * @param startColor Start color as ARGB integer
     * @param endColor End color as ARGB integer
     * @return Blended color as ARGB integer
     */
    public static int blendColors(float ratio, int startColor, int endColor) {
        // Step 1: Extract ARGB components (0-255 range)
        // Alpha: bits 24-31, normalized to 0-1
        float startAlpha = ((startColor >> 24) & 0xFF) / 255.0f;
        // The mask after >> 24 undoes sign extension, so alpha 0xFF reads as 1.0 rather than a
        // negative value.
        float endAlpha = ((endColor >> 24) & 0xFF) / 255.0f;

        // Step 2: Extract RGB components and convert from sRGB to linear space
        // Linear space is required for accurate color blending
        // Red: bits 16-23, normalized to 0-1
        float startRedLinear = srgbToLinear(((startColor >> 16) & 0xFF) / 255.0f);
        float endRedLinear = srgbToLinear(((endColor >> 16) & 0xFF) / 255.0f);

        // Green: bits 8-15, normalized to 0-1
        float startGreenLinear = srgbToLinear(((startColor >> 8) & 0xFF) / 255.0f);
        float endGreenLinear = srgbToLinear(((endColor >> 8) & 0xFF) / 255.0f);

        // Blue: bits 0-7, normalized to 0-1
        float startBlueLinear = srgbToLinear((startColor & 0xFF) / 255.0f);
        float endBlueLinear = srgbToLinear((endColor & 0xFF) / 255.0f);

        // Step 3: Linear interpolation in linear color space
        // RGB components are interpolated in linear space for gamma-correct blending
        float redLinear = startRedLinear + ratio * (endRedLinear - startRedLinear);
        // ratio is not clamped; values outside 0..1 extrapolate past both colors.
        float greenLinear = startGreenLinear + ratio * (endGreenLinear - startGreenLinear);
        float blueLinear = startBlueLinear + ratio * (endBlueLinear - startBlueLinear);
        // Alpha is interpolated linearly (no gamma correction needed)
        float alpha = (startAlpha + ratio * (endAlpha - startAlpha)) * 255.0f;

        // Step 4: Convert back to sRGB space
        // This ensures the final color appears correct in sRGB color space
        float redSrgb = linearToSrgb(redLinear) * 255.0f;
        float greenSrgb = linearToSrgb(greenLinear) * 255.0f;
        float blueSrgb = linearToSrgb(blueLinear) * 255.0f;

        // Step 5: Combine back into a single integer (ARGB format)
        // Return as integer (assumes color is needed as sRGB)
        return Math.round(alpha) << 24 | Math.round(redSrgb) << 16 | Math.round(greenSrgb) << 8 | Math.round(blueSrgb);
    }

    /**
     * Converts from linear RGB to sRGB color space.
     * Uses the official sRGB standard:
     * - For v <= 0.0031308: sRGB = 12.92 * v
     * - For v >  0.0031308: sRGB = 1.055 * v^(1/2.4) - 0.055
     */
    private static float linearToSrgb(float linear) {
        // Example: linear 0.5 gives about 0.7354, or 188 after scaling. Blending black and white
        // at ratio 0.5 therefore gives 188 per channel, not the naive 128.
        return (float) (linear <= 0.0031308f
                ? linear * 12.92f
                : 1.055f * Math.pow(linear, 1.0f / 2.4f) - 0.055f);
    }

    /**
     * Converts from sRGB to linear RGB color space.
     * Uses the official sRGB standard:
     * - For v <= 0.04045: linear = v / 12.92
     * - For v >  0.04045: linear = ((v + 0.055) / 1.055)^2.4
     */
    public static float srgbToLinear(float srgb) {
        return srgb <= 0.04045f ? srgb / 12.92f : (float) Math.pow((srgb + 0.055f) / 1.055f, 2.4f);
    }
}
