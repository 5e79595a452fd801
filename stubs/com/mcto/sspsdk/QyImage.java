package com.mcto.sspsdk;

/**
 * Stand-in for an image of an iQIYI ad.
 */
public class QyImage {
    private final String url;

    QyImage(String url) {
        this.url = url;
    }

    public String getHttpUrl() {
        return url;
    }
}
