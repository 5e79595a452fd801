/*
 * Maps an orientation value from 1 to 8 to a code string and three independent traits, each
 * through its own switch with no shared state. Values 1 to 4 count as portrait orientation and 5
 * to 8 as landscape, odd values have portrait video, and 3, 4, 7 and 8 are fullscreen; any other
 * value makes every method throw NullPointerException.
 */
package com.tapsdk.tapad;

public final class AdOrientation {

    /**
     * Each of the eight values has its own three-letter code, kept in a separate table rather than
     * built from the trait methods below.
     */
    public static String orientationCode(int orientation) {
        switch (orientation) {
            case 1: return "SPP";
            case 2: return "SPL";
            case 3: return "FPP";
            case 4: return "FPL";
            case 5: return "SLP";
            case 6: return "SLL";
            case 7: return "FLP";
            case 8: return "FLL";
            default: throw new NullPointerException();
        }
    }


    public static boolean isPortraitOrientation(int orientation) {
        switch (orientation) {
            case 1: return true;
            case 2: return true;
            case 3: return true;
            case 4: return true;
            case 5: return false;
            case 6: return false;
            case 7: return false;
            case 8: return false;
            default: throw new NullPointerException();
        }
    }


    public static boolean isPortraitVideo(int orientation) {
        switch (orientation) {
            case 1: return true;
            case 2: return false;
            case 3: return true;
            case 4: return false;
            case 5: return true;
            case 6: return false;
            case 7: return true;
            case 8: return false;
            default: throw new NullPointerException();
        }
    }


    public static boolean isFullscreen(int orientation) {
        switch (orientation) {
            case 1: return false;
            case 2: return false;
            case 3: return true;
            case 4: return true;
            case 5: return false;
            case 6: return false;
            case 7: return true;
            case 8: return true;
            default: throw new NullPointerException();
        }
    }


    /**
     * Combines the three lookups into one sentence, so 6 reads as framed, landscape orientation,
     * landscape video; a value outside 1 to 8 throws at the first lookup.
     */
    public static final void logOrientation(int orientation) {
        String framing = AdOrientation.isFullscreen(orientation) ? "Fullscreen" : "Framed";
        String layout = AdOrientation.isPortraitOrientation(orientation) ? "portrait" : "landscape";
        String video = AdOrientation.isPortraitVideo(orientation) ? "portrait" : "landscape";
        String.format("%s %s orientation with %s video content", framing, layout, video);
    }
}
