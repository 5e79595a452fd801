/*
 * After an image is saved, asks the media scanner to index the file so it shows in the gallery,
 * then shows a toast if asked. An empty path counts as a failed save.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * 图片下载完成：通知相册扫描并提示
 */
public class ImageDownLoaderFinishUtils {

    public static void finish(Context context, String filePath, boolean showToast) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            if (showToast) {
                ToastUtil.toast(context, "图片保存失败。");
            }
            return;
        }
        // The scan request carries filePath as a file Uri.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
        if (showToast) {
            ToastUtil.toast(context, "图片已保存到相册。");
        }
    }
}
