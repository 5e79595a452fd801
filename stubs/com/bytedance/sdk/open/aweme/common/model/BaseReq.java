package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/**
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), a plain stand-in of the sign-in service: a request to the Douyin app.
 */
public abstract class BaseReq {

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_bytedance_params_type", getType());
    }
}
