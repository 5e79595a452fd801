/*
 * Fetches an image URL through the SDK's shared OkHttp client and decodes it. It then saves the
 * image as a PNG in the app's external Pictures folder, names the file by the MD5 of the URL, and
 * inserts it into the gallery. Download, decoding and saving run on OkHttp's threads; only the
 * listener call is posted to the main looper. The singleton keeps just the application context, so
 * it holds no activity.
 */
package com.branefen.baselibs.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.branefen.baselibs.network.NetworkUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image, keeps it in the app's pictures folder and adds it to the gallery.
 */
public class ImageDownLoader {

    public interface OnImageLoaderListener {
        void onImageLoaded(Bitmap bitmap, String filePath);
    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile ImageDownLoader instance;
    private final Context context;

    private ImageDownLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageDownLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageDownLoader.class) {
                if (instance == null) {
                    instance = new ImageDownLoader(context);
                }
            }
        }
        return instance;
    }

    public void downloadImage(final String url, final OnImageLoaderListener listener) {
        Request request = new Request.Builder().url(url).build();
        NetworkUtils.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; the listener is not called.
                Logger.e("downloadImage fail: " + url, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read into memory before decoding. An absent body becomes an
                // empty array, which decodeByteArray turns into null below.
                byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                response.close();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    Logger.e("downloadImage: not an image: " + url);
                    return;
                }
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // Hashing the URL gives a stable name, so downloading the same URL again
                // overwrites the same file.
                final File file = new File(dir, CommonUtils.getMd5EncryptionStr(url) + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The quality argument has no effect on lossless PNG output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                // The result is not checked, so a gallery failure still reports the saved file to
                // the listener.
                FileUtils.insertImageToGallery(context, bitmap, file.getName(), null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImageLoaded(bitmap, file.getAbsolutePath());
                    }
                });
            }
        });
    }
}
