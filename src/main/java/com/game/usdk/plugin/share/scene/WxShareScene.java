/*
 * Shares through the WeChat open SDK to a chat (scene 1) or the timeline (scene 2). share takes
 * the WeChat app id from the options' ShareParams, checks that WeChat is installed, registers the
 * app id, builds a WXMediaMessage from the config and sends it. Success means WeChat accepted the
 * request, not that the user finished sharing. Any config that is not text, image or URL,
 * including null, becomes a mini program message.
 */
package com.game.usdk.plugin.share.scene;

import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.BaseShareConfig;
import com.game.usdk.plugin.share.config.ImageShareConfig;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.config.TextShareConfig;
import com.game.usdk.plugin.share.config.UrlShareConfig;
import com.game.usdk.plugin.share.params.WxShareParams;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信好友（scene 1）与朋友圈（scene 2），通过微信开放 SDK 分享
 */
public class WxShareScene extends BaseShareScene {

    @Override
    public void share(ShareOptions shareOptions) {
        // Requires WeChat parameters to be set; ShareParams.isParamsConfig for scene 1 or 2 checks
        // for them.
        WxShareParams params = shareOptions.getShareParams().getWxShareParams();
        IWXAPI api = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), params.getAppId(), true);
        if (!api.isWXAppInstalled()) {
            ShareCore.instance().errorCallback(-3, "请先安装微信。");
            return;
        }
        api.registerApp(params.getAppId());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp gives each request its own transaction string.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = buildMessage(shareOptions.getShareConfig(), params);
        // Only scene 2 goes to the timeline; scene 1 and any other value go to a chat.
        req.scene = shareOptions.getScene() == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        if (api.sendReq(req)) {
            ShareCore.instance().getShareCallback().shareSuccess();
        } else {
            ShareCore.instance().errorCallback(-2, "微信分享失败。");
        }
    }

    private WXMediaMessage buildMessage(BaseShareConfig config, WxShareParams params) {
        WXMediaMessage message = new WXMediaMessage();
        // The branch order matters. An image with a Bitmap is sent as the image itself, while an
        // image without one is sent as a webpage pointing to its URL.
        if (config instanceof TextShareConfig) {
            message.mediaObject = new WXTextObject(config.getShareText());
            message.description = ((TextShareConfig) config).getDesc();
        } else if (config instanceof ImageShareConfig && ((ImageShareConfig) config).getBitmap() != null) {
            message.mediaObject = new WXImageObject(((ImageShareConfig) config).getBitmap());
        } else if (config instanceof ImageShareConfig) {
            message.mediaObject = new WXWebpageObject(((ImageShareConfig) config).getImageUrl());
            message.description = ((ImageShareConfig) config).getImageDesc();
        } else if (config instanceof UrlShareConfig) {
            UrlShareConfig url = (UrlShareConfig) config;
            message.mediaObject = new WXWebpageObject(url.getShareUrl());
            message.title = url.getTitle();
            message.description = url.getDesc();
            if (url.getThumbBmp() != null) {
                message.setThumbImage(url.getThumbBmp());
            }
        } else {
            // instanceof is false for null, so a null config also ends up here as an empty mini
            // program.
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.userName = params.getMiniProgramId();
            message.mediaObject = miniProgram;
        }
        return message;
    }
}
