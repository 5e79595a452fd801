/*
 * Hooks to request the parameters a share needs and to report share data, each given the
 * ShareOptions in use.
 */
package com.game.usdk.plugin.share;

import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * 分享所需的参数请求与分享数据上报
 */
public interface IShareInnerParamsCallback {
    void requestShareParams(ShareOptions shareOptions);

    void reportShareData(ShareOptions shareOptions);
}
