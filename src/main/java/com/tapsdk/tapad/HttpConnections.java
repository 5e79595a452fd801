/*
 * Opens an HttpURLConnection for a URL with caching switched off; the method, the headers and the
 * actual connect are left to the caller.
 */
package com.tapsdk.tapad;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the HTTP connections of the download tasks.
 */
public final class HttpConnections {

    public static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setUseCaches(false);
        return connection;
    }
}
