/*
 * App-wide singleton that downloads an image on a new thread for each call and decodes it. It
 * saves the image as a PNG in the "images" folder of the app's external files directory, then
 * posts the result to the main thread. The listener is called once per download. Bitmap and path
 * are both null when the download or decoding fails; the bitmap comes with a null path when only
 * the save fails.
 */
package com.game.usdk.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片并保存到应用的图片目录，结果在主线程回调（失败时 bitmap 与路径为 null）
 */
public class ImageDownLoader {
    private static ImageDownLoader instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageDownLoader(Context context) {
        // Holds the application context so the singleton keeps no activity alive. Only the first
        // caller's context is ever used.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so two threads calling at the same time on first use create only one instance.
     */
    public static synchronized ImageDownLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDownLoader(context);
        }
        return instance;
    }

    public void downloadImage(final String url, final OnImageLoaderListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String path = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        File dir = new File(context.getExternalFilesDir(null), "images");
                        dir.mkdirs();
                        // Files are named by the current time in milliseconds, e.g. 1234567.png.
                        // Each call adds a new file and nothing here deletes old ones.
                        File file = new File(dir, System.currentTimeMillis() + ".png");
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        path = file.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The results are copied into final locals so the posted Runnable can read them.
                final Bitmap result = bitmap;
                final String filePath = path;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(result, filePath);
                    }
                });
            }
        }).start();
    }

    public interface OnImageLoaderListener {
        void onImageLoaded(Bitmap bitmap, String filePath);
    }
}
