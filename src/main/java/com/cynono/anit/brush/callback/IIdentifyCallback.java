/*
 * Takes the captcha page's outcome; AntiBrushManager keeps the registered instance.
 */
package com.cynono.anit.brush.callback;

import com.cynono.anit.brush.data.IdentifyResult;

/**
 * 图形验证结果回调
 */
public interface IIdentifyCallback {

    void getIdentifyResult(IdentifyResult result);
}
