/*
 * Sends WeChat authorization and mini-program launch requests through one shared IWXAPI and routes
 * each answer back to the listener registered for that request. init must run first: until then
 * api is null, and every request fails the install check with a toast. Each request gets a
 * transaction string, and its listener is stored under that key in a static map.
 * WechatEntryActivity later passes the answer to onResp, which removes the listener and calls
 * success, cancel or failure according to errCode.
 */
package com.galrotor.component.third.wechat.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.galrotor.base.common.util.Preconditions;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.component.third.wechat.wechat.request.AuthRequest;
import com.galrotor.component.third.wechat.wechat.request.LaunchRequest;
import com.galrotor.component.third.wechat.wechat.request.launch.LaunchMiniProgram;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信开放平台：授权登录与打开小程序。结果由 WechatEntryActivity（清单中的 包名.wxapi.WXEntryActivity）
 * 交回，按请求的 transaction 找到监听
 */
public final class Wechat {

    /**
     * Null until init runs; checkInstalled treats a null api the same as WeChat not being
     * installed.
     */
    private static IWXAPI api;
    /**
     * Auth listeners waiting for an answer, keyed by transaction; an entry leaves only when its
     * answer arrives or its send fails.
     */
    private static final Map<String, OnAuthListener> authListeners = new HashMap<>();
    /**
     * Launch listeners, kept in a separate map because onResp picks the map by the answer's type.
     */
    private static final Map<String, OnLaunchMiniProgramListener> launchListeners = new HashMap<>();

    private Wechat() {
    }

    public static void init(Context context, String appId) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(appId);
        // Uses the application context so the static api holds no activity; the third argument
        // true asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    /**
     * @return false when WeChat is missing (a toast says so) or the request could not be sent
     */
    public static boolean auth(Context context, AuthRequest authRequest, OnAuthListener listener) {
        // This also covers init never having run; the listener is not called then, and the caller
        // gets only the toast and false.
        if (!checkInstalled(context)) {
            return false;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = authRequest.scope;
        // The state is the current time in milliseconds, e.g. 1234567890123, which makes the
        // transaction "auth1234567890123"; two requests in the same millisecond share a key, and
        // the second put replaces the first listener.
        req.state = String.valueOf(System.currentTimeMillis());
        req.transaction = "auth" + req.state;
        // Stored before sendReq so the key is already present when WechatEntryActivity delivers
        // the answer.
        authListeners.put(req.transaction, listener);
        if (!api.sendReq(req)) {
            // A failed send never gets an answer, so the entry is dropped and the failure is
            // reported at once with ERR_SENT_FAILED, as well as by returning false.
            authListeners.remove(req.transaction);
            listener.onFailure(BaseResp.ErrCode.ERR_SENT_FAILED);
            return false;
        }
        return true;
    }

    public static boolean launchMiniProgram(Activity activity, LaunchRequest launchRequest, OnLaunchMiniProgramListener listener) {
        if (!checkInstalled(activity)) {
            return false;
        }
        // launchRequest and its launchMiniProgram are read directly, so both must be non-null.
        LaunchMiniProgram program = launchRequest.launchMiniProgram;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = program.userName;
        req.path = program.path;
        // isDev is checked before isPreview: (true, any) gives the test type, (false, true) gives
        // preview and (false, false) gives release.
        req.miniprogramType = program.isDev ? WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST
                : program.isPreview ? WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
                : WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // No state is set on this request; only the transaction, e.g. "launch1234567890123", links
        // the answer to its listener.
        req.transaction = "launch" + System.currentTimeMillis();
        launchListeners.put(req.transaction, listener);
        if (!api.sendReq(req)) {
            launchListeners.remove(req.transaction);
            listener.onFailure(BaseResp.ErrCode.ERR_SENT_FAILED);
            return false;
        }
        return true;
    }

    private static boolean checkInstalled(Context context) {
        // A null api (init not called) and a missing WeChat app lead to the same toast and false.
        if (api == null || !api.isWXAppInstalled()) {
            showToast(context, "wechat_component_please_install_wechat_app_first");
            return false;
        }
        return true;
    }

    static void showToast(Context context, String name) {
        // The text comes from the string resource that ResourceUtils finds under this name, not
        // from the name itself.
        Toast.makeText(context, ResourceUtils.getStringId(context, name), Toast.LENGTH_SHORT).show();
    }

    /**
     * @return false when the intent carries no WeChat answer
     */
    static boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Returns false before init, so WechatEntryActivity finishes at once if it starts while
        // api is null.
        return api != null && api.handleIntent(intent, handler);
    }

    /**
     * @return false for an answer of a type this component never asks for
     */
    static boolean onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // remove both fetches the entry and clears it, so a second answer with the same
            // transaction finds nothing and is ignored.
            OnAuthListener listener = authListeners.remove(resp.transaction);
            if (listener != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    listener.onSuccess(((SendAuth.Resp) resp).code);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onFailure(resp.errCode);
                }
            }
            // Returns true even when no listener matched, so a known answer type never triggers
            // the unsupported toast.
            return true;
        }
        if (resp instanceof WXLaunchMiniProgram.Resp) {
            OnLaunchMiniProgramListener listener = launchListeners.remove(resp.transaction);
            if (listener != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    // The mini program's extMsg is passed on as the data; ERR_OK is the only path
                    // to this callback.
                    listener.onCallbackFromMiniProgram(((WXLaunchMiniProgram.Resp) resp).extMsg);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onCancel();
                } else {
                    listener.onFailure(resp.errCode);
                }
            }
            return true;
        }
        // Any other BaseResp subtype returns false, and WechatEntryActivity then shows the
        // unsupported-operation toast.
        return false;
    }
}
