package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/**
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), a plain stand-in of the sign-in service: the Douyin app's answer. errorCode 0 is success, -2 a cancel by the user.
 */
public abstract class BaseResp {

    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public boolean isCancel() {
        return errorCode == -2;
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("_bytedance_params_type", getType());
        bundle.putInt("_bytedance_params_error_code", errorCode);
        bundle.putString("_bytedance_params_error_msg", errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt("_bytedance_params_error_code");
        errorMsg = bundle.getString("_bytedance_params_error_msg");
    }
}
