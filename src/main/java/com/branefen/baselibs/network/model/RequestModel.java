/*
 * Pairs a URL with its request fields; DoRequestUtils turns the fields into a form body or a query
 * string.
 */
package com.branefen.baselibs.network.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A request: the URL and its fields.
 */
public class RequestModel {
    private String requestUrl;
    private HashMap<String, Object> params;

    public RequestModel(String requestUrl, Map<String, ?> params) {
        this.requestUrl = requestUrl;
        // Copies the map so later changes to the caller's map do not reach the request; null
        // becomes an empty map.
        this.params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * Returns the live map, so edits through it change what is sent.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * Stores the given map as is, without a copy.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "RequestModel{requestUrl='" + requestUrl + "', params=" + params + "}";
    }
}
