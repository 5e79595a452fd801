package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Stand-in for the Douyin open SDK (com.bytedance.sdk.open), a plain stand-in of the sign-in service: the authorization request (type 1) and its answer (type 2) with the auth code.
 */
public class Authorization {

    public static class Request extends BaseReq {
        public String scope;
        public String state;
        public String callerLocalEntry;

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_bytedance_params_scope", scope);
            bundle.putString("_bytedance_params_state", state);
        }
    }

    public static class Response extends BaseResp {
        public String state;
        public String authCode;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_bytedance_params_state", state);
            bundle.putString("_bytedance_params_authcode", authCode);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            state = bundle.getString("_bytedance_params_state");
            authCode = bundle.getString("_bytedance_params_authcode");
        }
    }
}
