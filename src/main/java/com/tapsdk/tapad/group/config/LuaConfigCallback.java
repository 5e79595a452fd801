/*
 * Reports the outcome of the Lua config request as a tracking event with the time elapsed since
 * this callback was created, and on success passes the script's name, text, period and timeout to
 * BiddingUtil.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.ads.BiddingUtil;
import com.tapsdk.tapad.group.entities.DirichletSdk;
import com.tapsdk.tapad.group.http.MediaConfigRequestCallback;
import com.tapsdk.tapad.group.tracking.SdkStatusEvent;
import com.tapsdk.tapad.group.tracking.TrackingManager;
import com.tapsdk.tapad.StackTraceUtils;

import java.util.HashMap;

public final class LuaConfigCallback implements MediaConfigRequestCallback.LuaConfigListener {

    /**
     * Creation time, so the reported delay covers the request only when the callback is created
     * just before the request is made, as ConfigHelper does.
     */
    public final long delay = System.currentTimeMillis();

    @Override
    public void onFail(Exception e, int statusCode, String msg) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("delay", System.currentTimeMillis() - delay);
        params.put("error_code", statusCode);
        params.put("error_msg", msg);
        params.put("error_stack_trace", StackTraceUtils.toStackTraceString(e));
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_LUA_CONFIG_REQUEST_FAIL, params);
    }

    @Override
    public void onSuccess(DirichletSdk.LuaScriptResponse luaScriptResponse) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("delay", System.currentTimeMillis() - delay);
        TrackingManager.getInstance().reportStatusEvent(SdkStatusEvent.DIRICHLET_LUA_CONFIG_REQUEST_SUCCESS, params);
        // The success event is reported before the script arguments are applied.
        BiddingUtil.setLuaArgs(luaScriptResponse.getLuaName(),
                luaScriptResponse.getLuaText(),
                luaScriptResponse.getPeriod(),
                luaScriptResponse.getTimeOut());
    }
}
