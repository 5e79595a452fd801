/*
 * Runs a share request from a ShareOptions object through to a platform-specific scene object.
 * oneKeyShare stores the result callback and checks the Context, then either shows ShareSelector
 * so the user picks a scene or goes straight to dispatchShare. dispatchShare calls realShare
 * directly when model is 1 or the scene's parameters are already filled in; otherwise it shows a
 * loading dialog and asks the inner-params callback to fetch them. realShare settles the model,
 * builds the scene in init and calls its share method, and shareFromJS feeds the same path from a
 * JSON string. All state lives in one shared instance, so with must be called before oneKeyShare.
 */
package com.game.usdk.plugin.share;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.plugin.share.config.BaseShareConfig;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.plugin.share.params.QQShareParams;
import com.game.usdk.plugin.share.params.ShareParams;
import com.game.usdk.plugin.share.params.WxShareParams;
import com.game.usdk.plugin.share.scene.BaseShareScene;
import com.game.usdk.plugin.share.scene.DefaultShare;
import com.game.usdk.plugin.share.scene.QQShareScene;
import com.game.usdk.plugin.share.scene.QQSpaceShareScene;
import com.game.usdk.plugin.share.scene.WxShareScene;
import com.game.usdk.xutils.http.utils.LoadingBuilder;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/*
分享逻辑模块

Json数据内容格式和字段说明：
{
"scene", 分享场景 int
"type", 分享类型 int
"model", 分享模式 int
"wxAppId", 微信AppId String
"qqAppId", QQ AppId String
"sceneName", 场景名称flag String
"config", { -- 分享内容配置 JSONObject
"text", { -- 文字类型分享内容配置 JSONObject
"content": "我是要分享的文案，hello~",    -- 分享文案 String
"desc": "我是要分享的文案，hello~" -- 分享文案的描述 String
},
"image", { -- 图片类型分享内容配置 JSONObject
"imageUrl": -- 图片地址，格式<http://xxx.png>  String
"imageDesc":"我是分享要的钱您快乐。",  -- 分享描述 String
},
"url":{ -- 超链接类型分享内容配置JSONObject
"shareUrl": --分享地址，格式 <http://xxx>  String
"thumbUrl": -- 缩列图地址，格式<http://xxx.png>  String
"title":"Hello, World!",    --  分享标题 String
"desc":"我是快乐的描述。"       --  分享描述   String
},
}
}
 */
public class ShareCore {
    /**
     * Created lazily by instance() and never replaced, so the fields below carry over from one
     * share to the next.
     */
    private static ShareCore INSTANCE;//单例模式
    private BaseShareScene shareScene;//分享场景
    private ShareOptions shareOptions;//分享选项
    private IShareCallback shareCallback;//分享回调
    //外部参数回调
    private IShareInnerParamsCallback shareInnerParamsCallback;
    private Dialog loadingDialog;//进度Dialog
    /**
     * Held weakly, so once the Context is collected getContext returns null and oneKeyShare stops
     * with error -1.
     */
    private WeakReference<Context> refContext;//上下文对象

    private ShareCore() {
    }

    /**
     * Builds the single instance on the first call; every later call returns that same object.
     */
    public static ShareCore instance() {
        if (INSTANCE == null) {
            INSTANCE = new ShareCore();
        }
        return INSTANCE;
    }

    /**
     * A null context leaves the previous reference in place, so an earlier Context stays in use;
     * returns this for chaining, as in with(ctx).oneKeyShare(...).
     */
    public ShareCore with(Context context) {
        if (context != null)
            refContext = new WeakReference<>(context);
        return this;
    }

    /**
     * 获取分享回调
     *
     * @return ShareCallback
     */
    public IShareCallback getShareCallback() {
        // Creates and stores a DefaultShareCallback when none is set, so later calls return that
        // same object; errorCallback reads the field directly and does not trigger this default.
        if (shareCallback == null)
            shareCallback = new DefaultShareCallback();
        return shareCallback;
    }

    /**
     * 注册外部参数请求回调
     */
    public void setShareInnerParamsCallback(IShareInnerParamsCallback shareInnerParamsCallback) {
        this.shareInnerParamsCallback = shareInnerParamsCallback;
    }

    /**
     * 获取参数请求回调
     *
     * @return IShareInnerParamsCallback
     */
    public IShareInnerParamsCallback getShareInnerParamsCallback() {
        return shareInnerParamsCallback;
    }

    /**
     * 获取配置
     *
     * @return ShareOptions
     */
    public ShareOptions getShareOptions() {
        return shareOptions;
    }

    /**
     * 获取Context
     *
     * @return Context
     */
    public Context getContext() {
        // Returns null both when with was never called and when the referenced Context has been
        // collected.
        if (refContext != null)
            return refContext.get();
        return null;
    }


    /**
     * 初始化
     *
     * @param ctx ctx
     * @param cfg cfg
     */
    private void init(Context ctx, ShareOptions cfg) {
        shareOptions = cfg;
        // Scene values 1 and 2 both map to WxShareScene, 3 to QQShareScene, 4 to
        // QQSpaceShareScene, and anything else, including 0, to DefaultShare.
        switch (cfg.getScene()) {
            case 1:
            case 2:
                shareScene = new WxShareScene();
                break;
            case 3:
                shareScene = new QQShareScene();
                break;
            case 4:
                shareScene = new QQSpaceShareScene();
                break;
            default:
                shareScene = new DefaultShare();
                break;
        }
        // The new scene is initialized with the options before realShare calls share on it.
        shareScene.init(ctx, cfg);
    }

    /**
     * 发起分享流程
     *
     */
    public void realShare(ShareOptions cfg) {
        // Closes the loading dialog that dispatchShare may have shown while parameters were being
        // requested.
        if (loadingDialog != null)
            loadingDialog.dismiss();

        if (cfg == null) {
            errorCallback(-1, "shareOptions参数不能为空。");
            return;
        }

        // Model 2 needs the scene's parameters to be present; without them the share stops with
        // error -1 rather than falling back to another model.
        if (cfg.getModel() == 2
                && !cfg.getShareParams().isParamsConfig(cfg.getScene())) {
            errorCallback(-1, "AppID 等必要参数不能为空。");
            return;
        }

        // Model 0 is resolved here: missing parameters give model 1 and filled ones give model 2.
        // For example, scene 3 with no QQ parameters becomes model 1 and is then shared through
        // DefaultShare below.
        if (cfg.getModel() == 0) {
            //判断是否进行了必要参数的填充
            cfg.setModel(!cfg.getShareParams().isParamsConfig(cfg.getScene())
                    ? 1
                    : 2);
        }
        // Reads the Context straight from the weak reference, so with must have been called first.
        init(refContext.get(), cfg);

        if (shareScene != null) {
            try {
                //本地分享模式时，使用默认分享
                if (cfg.getModel() == 1) {
                    // Model 1 replaces the scene chosen by init with a DefaultShare, so the
                    // platform scene is built but share is called on the DefaultShare instead.
                    shareScene = new DefaultShare();
                }
                shareScene.share(cfg);
                // Reported only after share returns without throwing; an exception skips the
                // report and turns into error -2 carrying the exception's message.
                getShareInnerParamsCallback().reportShareData(cfg);
            } catch (Exception e) {
                e.printStackTrace();
                errorCallback(-2, e.getMessage());
            }

        }
    }


    /**
     * 一键分享 -- 外部调用方法
     */
    public void oneKeyShare(ShareOptions shareOptions, IShareCallback shareCallback) {
        // Stored before the checks so that errorCallback can deliver the -1 failures below to this
        // callback.
        this.shareCallback = shareCallback;
        if (getContext() == null) {
            errorCallback(-1, "分享的Context不能为空，请先设置。");
            return;
        }
        if (shareOptions == null) {
            errorCallback(-1, "shareOptions 参数不能为空，请先设置。");
            return;
        }

        // Scene 0 means no platform was chosen, so the user picks one in ShareSelector, which
        // writes the scene into these same options before dispatchShare runs; model 1 skips the
        // selector and reaches dispatchShare with scene 0.
        if (shareOptions.getScene() == 0
                && shareOptions.getModel() != 1) {
            ShareSelector shareSelector = new ShareSelector(getContext());
            shareSelector.show(shareOptions, new ShareSelector.OnShareSceneSelectListener() {
                @Override
                public void onSelect(ShareOptions shareOptions) {
                    dispatchShare(shareOptions);
                }
            });
        } else {
            dispatchShare(shareOptions);
        }
    }

    /**
     * 分享请求分发
     *
     * @param shareOptions shareOptions
     */
    private void dispatchShare(ShareOptions shareOptions) {
        // Also guards the selector path, where the listener hands the options object back.
        if (shareOptions == null) {
            errorCallback(-1, "shareOptions 参数不能为空，请先设置。");
            return;
        }

        // A new dialog is built on each dispatch; it is shown only when parameters must be
        // fetched, and realShare dismisses it.
        loadingDialog = LoadingBuilder.createDialog(getContext(), "分享中...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);

        // Model 1 shares locally and needs no parameters, and parameters that are already filled
        // need no request, so both cases go straight to realShare.
        if (shareOptions.getModel() == 1
                || shareOptions.getShareParams().isParamsConfig(shareOptions.getScene())) {
            //使用本地分享时，或者必要参数已经进行设置，不再请求参数。
            realShare(shareOptions);
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            // Leaves the dialog showing and hands the request to the callback registered with
            // setShareInnerParamsCallback, which has to be set before this point.
            getShareInnerParamsCallback().requestShareParams(shareOptions);
        }
    }

    //////////////////////H5页面分享参数解析部分//////////////////////
    /**
     * 前端H5页面触发分享。
     *
     * @param shareConfigJsonStr 需要的数据内容格式和字段
     *                           {
     *                           "scene", 分享场景 int
     *                           "type", 分享类型 int
     *                           "model", 分享模式 int
     *                           "wxAppId", 微信AppId String
     *                           "qqAppId", QQ AppId String
     *                           "sceneName", 场景名称flag String
     *                           "config", { -- 分享内容配置 JSONObject
     *                           "text", { -- 文字类型分享内容配置 JSONObject
     *                           "content": "我是要分享的文案，hello~",    -- 分享文案 String
     *                           "desc": "我是要分享的文案，hello~" -- 分享文案的描述 String
     *                           },
     *                           "image", { -- 图片类型分享内容配置 JSONObject
     *                           "imageUrl": -- 图片地址，格式<http://xxx.png>  String
     *                           "imageDesc":"我是分享要的钱您快乐。",  -- 分享描述 String
     *                           },
     *                           "url":{ -- 超链接类型分享内容配置JSONObject
     *                           "shareUrl": --分享地址，格式 <http://xxx>  String
     *                           "thumbUrl": -- 缩列图地址，格式<http://xxx.png>  String
     *                           "title":"Hello, World!",    --  分享标题 String
     *                           "desc":"我是快乐的描述。"       --  分享描述   String
     *                           },
     *                           }
     *                           }
     */
    public void shareFromJS(final Context context, String shareConfigJsonStr) {
        // An empty or null string returns without any callback or toast.
        if (TextUtils.isEmpty(shareConfigJsonStr)) return;
        // Uses the JS caller's Context and wraps DefaultShareCallback so that failures are also
        // shown to the user as a toast.
        with(context).oneKeyShare(parseShareJsonConfig(shareConfigJsonStr), new DefaultShareCallback() {
            @Override
            public void shareFail(int code, String msg) {
                super.shareFail(code, msg);
                // Adds a closing full stop only when it is missing, so code -2 with message "超时"
                // is shown as "（错误码-2）超时。".
                msg = msg.trim().endsWith("。") ? msg : msg + "。";
                ToastUtil.toast(context, "（错误码" + code + "）" + msg);
            }

            @Override
            public void shareSuccess() {
                super.shareSuccess();
            }
        });
    }

    /**
     * 解析分享参数
     *
     * @param shareConfigJsonStr json配置内容
     * @return ShareOptions
     */
    private ShareOptions parseShareJsonConfig(String shareConfigJsonStr) {
        LoggerU.i("shareFromJS parseShareJsonConfig:" + shareConfigJsonStr);
        try {
            JSONObject shareConfigJson = new JSONObject(shareConfigJsonStr);
            // Missing keys default to 0 or an empty string, so JSON without "scene" yields scene 0
            // and oneKeyShare shows the selector unless model is 1.
            int scene = shareConfigJson.optInt("scene", 0);
            int type = shareConfigJson.optInt("type", 0);
            int model = shareConfigJson.optInt("model", 0);
            String wxAppId = shareConfigJson.optString("wxAppId", "");
            String qqAppId = shareConfigJson.optString("qqAppId", "");
            String flag = shareConfigJson.optString("sceneName", "");

            JSONObject configJsonObj = shareConfigJson.optJSONObject("config");
            BaseShareConfig baseShareConfig;
            // Stays as the content when config is missing or type is not 1, 2 or 3, giving an
            // empty TextShareConfig.
            TextShareConfig textShareConfig = new TextShareConfig();
            baseShareConfig = textShareConfig;

            // Only the sub-object matching type is read; for example type 3 reads config.url and
            // ignores config.text and config.image.
            if (configJsonObj != null)
                if (type == 1) {
                    JSONObject textJsonObj = configJsonObj.optJSONObject("text");
                    textShareConfig = new TextShareConfig();
                    // getString throws when a key is absent, and a missing sub-object makes
                    // optJSONObject return null; either failure ends in the catch below.
                    textShareConfig.setContent(textJsonObj.getString("content"));
                    textShareConfig.setDesc(textJsonObj.getString("desc"));
                    baseShareConfig = textShareConfig;
                } else if (type == 2) {
                    JSONObject imageJsonObj = configJsonObj.optJSONObject("image");
                    ImageShareConfig imageShareConfig;
                    imageShareConfig = new ImageShareConfig();
                    imageShareConfig.setImageUrl(imageJsonObj.getString("imageUrl"));
                    imageShareConfig.setImageDesc(imageJsonObj.getString("imageDesc"));
                    baseShareConfig = imageShareConfig;
                } else if (type == 3) {
                    JSONObject urlJsonObj = configJsonObj.optJSONObject("url");
                    UrlShareConfig urlShareConfig = new UrlShareConfig();
                    urlShareConfig.setShareUrl(urlJsonObj.getString("shareUrl"));
                    urlShareConfig.setThumbUrl(urlJsonObj.getString("thumbUrl"));
                    urlShareConfig.setTitle(urlJsonObj.getString("title"));
                    urlShareConfig.setDesc(urlJsonObj.getString("desc"));
                    baseShareConfig = urlShareConfig;
                }

            //自定义一些数据
            ShareParams shareparams = new ShareParams();
            // Only the two app ids come from the JSON; the WeChat params get an empty second
            // value.
            shareparams.setQQShareParams(new QQShareParams(qqAppId));
            shareparams.setWxShareParams(new WxShareParams(wxAppId, ""));

            ShareOptions shareOptions = new ShareOptions.Builder()
                    .params(shareparams)   //不同的分享场景，可能需要不同的参数
                    .scene(scene)          //分享的场景
                    .model(model)
                    .type(type, baseShareConfig)
                    .sceneFlag(flag)       //设置场景
                    .build();
            // Every options object parsed from JSON carries the from value "1".
            shareOptions.setFrom("1");
            return shareOptions;
        } catch (Exception e) {
            e.printStackTrace();
            // On any parse failure this returns null, and oneKeyShare then reports the
            // empty-options error.
            return null;
        }
    }

    /**
     * 分享流程出现错误调用。
     *
     * @param code code错误码。
     * @param msg  msg错误信息。
     */
    public void errorCallback(int code, String msg) {
        // Logs every error under the GameUSDK tag, whether or not a callback is set.
        Log.e("GameUSDK", "code: " + code + " ,msg: " + msg);
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Without a stored callback the failure is only logged; oneKeyShare sets the field, so
        // errors raised before any oneKeyShare call reach no caller.
        if (shareCallback != null)
            shareCallback.shareFail(code, msg);
    }

}
