/*
 * Tracks one running batch of permission requests: the requests, the listener for the whole batch,
 * and a results array with one slot per request at the same index. current starts at 0 and points
 * at the request whose result is awaited next.
 */
package com.galrotor.base.permissions.internal;

import com.galrotor.base.permissions.MultiPermissionsResult;
import com.galrotor.base.permissions.OnMultiPermissionsRequestListener;
import com.galrotor.base.permissions.RequestPermissions;

/**
 * 进行中的一批权限请求：current 为下一个待回结果的请求下标
 */
public final class PendingRequest {

    public final RequestPermissions[] requests;
    public final OnMultiPermissionsRequestListener requestListener;
    /**
     * Sized from requests at construction, so both arrays share indexes; every slot is null until
     * its result is stored.
     */
    public final MultiPermissionsResult[] results;
    public int current;

    public PendingRequest(RequestPermissions[] requests, OnMultiPermissionsRequestListener requestListener) {
        this.requests = requests;
        this.requestListener = requestListener;
        this.results = new MultiPermissionsResult[requests.length];
    }
}
