/*
 * Contract that RiskControl calls to run the two network steps of a face check, init then verify,
 * each answering through a generic fail-or-success callback.
 */
package com.lanrato.h5gamessdk.riskcontrol;

import android.content.Context;

import com.lanrato.h5gamessdk.riskcontrol.data.ResponseInfo;

public interface FaceRecognitionStrategy {

    void requestFaceInit(final Context ctx, String token, String orderID, final ICallback<String> callback);

    void requestFaceVerify(Context ctx, String token, String orderID, String certifyId, final ICallback<ResponseInfo> callback);

    interface ICallback<T> {

        void onFail(String error);

        void onSuccess(T result);
    }
}
