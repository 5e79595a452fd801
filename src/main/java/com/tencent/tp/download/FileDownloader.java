/*
 * Downloads a URL to a file through HttpURLConnection. It writes into a ".tmp" sibling and moves
 * that into place only if the transfer was not cancelled. When FileHelper finds the file already
 * complete, no request is made, yet the listener still gets progress calls: stepped for ".apk"
 * URLs, and a single full-size call otherwise. The listener is optional; when present, it is
 * polled for cancellation before each step or buffer read. The method blocks, including
 * Thread.sleep pauses, so it belongs off the main thread.
 */
package com.tencent.tp.download;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    // returns the HTTP status, 200 for an already present file, or 801 when the listener cancelled
    public static int download(String url, String filePath, int fileSize, DownloadListener listener) throws IOException, InterruptedException {
        if (FileHelper.isDownloaded(filePath, fileSize)) {
            if (listener != null) {
                int step;
                int stepCount;
                if (url.endsWith(".apk")) {
                    // report progress in a few random-sized steps
                    stepCount = (int) (Math.random() * 100.0D % 5.0D) + 5;
                    int[] stepSizes = new int[stepCount];
                    int total = 0;

                    for (int i = 0; i < stepCount; ++i) {
                        // Each step weighs 100 to 199 and total is their sum, so the last step
                        // reports exactly fileSize.
                        stepSizes[i] = (int) (Math.random() * 100.0D) + 100;
                        total += stepSizes[i];
                    }

                    int done = 0;
                    step = 0;

                    while (step < stepCount) {
                        done += stepSizes[step];
                        // Multiplying as long before dividing avoids int overflow for large files.
                        // Example: steps 150 and 100, total 250, fileSize 1000 report 600 and then
                        // 1000.
                        int progress = (int) (done * (long) fileSize / (long) total);
                        if (listener.isCancelled()) {
                            return 801;
                        }

                        listener.onProgress(progress, fileSize);
                        Thread.sleep(100L);
                        ++step;
                    }
                } else if (listener.isCancelled()) {
                    return 801;
                } else {
                    listener.onProgress(fileSize, fileSize);
                    Thread.sleep(100L);
                }
            }

            return 200;
        } else {
            if (listener != null) {
                // A 0/0 progress call marks the start before the connection is opened.
                listener.onProgress(0, 0);
            }

            HttpURLConnection connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            // Requesting identity encoding keeps the body uncompressed, so the byte count can
            // match getContentLength.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any status other than 200 or 206 is returned as is, before the temp file is created.
            if (responseCode != 200 && responseCode != 206) {
                return responseCode;
            } else {
                String tmpPath = filePath + ".tmp";
                FileHelper.prepareFile(tmpPath);
                // This is -1 when the server sends no length, and that value goes to the listener
                // unchanged.
                int contentLength = connection.getContentLength();
                InputStream inputStream = connection.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(tmpPath);
                byte[] buffer = new byte[2048];
                int downloaded = 0;

                int read;
                while (true) {
                    // Cancellation is checked before each read. On cancel the temp file is left in
                    // place and not moved.
                    if (listener != null && listener.isCancelled()) {
                        responseCode = 801;
                        break;
                    }

                    read = inputStream.read(buffer);
                    // read returns -1 at end of stream; a 0 return is also treated as the end.
                    if (read <= 0) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                    downloaded += read;
                    if (listener != null) {
                        listener.onProgress(downloaded, contentLength);
                    }
                }

                outputStream.close();
                inputStream.close();
                // A final progress call is sent even after cancellation, with the bytes written so
                // far.
                if (listener != null) {
                    listener.onProgress(downloaded, contentLength);
                }

                // Only a finished transfer replaces filePath. The return value is still the HTTP
                // status, 200 or 206.
                if (responseCode != 801) {
                    FileHelper.moveFile(tmpPath, filePath);
                }

                return responseCode;
            }
        }
    }
}
