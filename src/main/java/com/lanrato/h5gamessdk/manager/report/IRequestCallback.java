/*
 * Receives the outcome of a request: failure text, or the request model with its JSON reply.
 */
package com.lanrato.h5gamessdk.manager.report;

import com.branefen.baselibs.network.model.RequestModel;

import org.json.JSONObject;

public interface IRequestCallback {
    void onFailure(String info);

    void onSuccess(RequestModel model, JSONObject jsonObject);
}
