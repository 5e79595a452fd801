/*
 * Stores pending report requests as JSON files in a private app directory so they can be read back
 * later, and caps how many are kept. saveRequestFile writes a new UUID-named file and returns its
 * name, which is the handle passed later to updateRequestFile and deleteRequestFile.
 * getAllCacheRequest reads every file back, oldest first, and deleteRedundantFiles uses that order
 * to drop the oldest beyond 20. Conversion between RequestModel and the stored text is done by
 * requestModelToString and stringToRequestModel. init must be called first; until then every
 * method does nothing or returns null or "".
 */
package com.lanrato.h5gamessdk.manager.report;

import android.app.Application;
import android.content.Context;

import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 用于专门管理埋点数据的缓存文件的管理类
 */
class ReportCacheFileManager {

    //  判断当前已缓存的埋点请求的数据，如果超过了20个，则需要删除比较久的埋点请求数据,缓存该文件夹中
    private static final int CACHE_FILE_COUNT_MAX = 20;
    //  存放缓存埋点请求信息的文件夹名字
    private static final String CACHE_DIRECTORY = "cache_event";
    //  缓存文件的后缀名
    private static final String CACHE_FILE_SUFFIX = ".json";

    private final String TAG = ReportCacheFileManager.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile ReportCacheFileManager instance;

    /**
     * Set only by init. While it is null, getCacheDirectory returns null and each file operation
     * becomes a no-op.
     */
    private Application application;

    private ReportCacheFileManager(){}

    public static ReportCacheFileManager getInstance() {
        if (instance == null) {
            synchronized (ReportCacheFileManager.class) {
                if (instance == null) {
                    instance = new ReportCacheFileManager();
                }
            }
        }
        return instance;
    }

    protected void init(Application application) {
        this.application = application;
    }

    protected void deleteRequestFile(final String fileName) {
        Logger.d(TAG, "deleteRequestFile() ==> fileName:" + fileName);
        // Also covers the "" that saveRequestFile returns when no directory is available.
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        File directory = getCacheDirectory();
        if (directory == null || !directory.isDirectory()) {
            return;
        }

        File file = new File(directory, fileName);
        // Returns false if the file is already gone; the result is only logged.
        boolean result = file.delete();
        Logger.d(TAG, "deleteRequestFile() ==> result:" + result);
    }

    /**
     * 判断当前已缓存的埋点请求的数据，如果超过了20个，则需要删除比较久的埋点请求数据
     */
    protected void deleteRedundantFiles() {
        Map<String, RequestModel> allCacheRequest = getAllCacheRequest();
        if (allCacheRequest == null) {
            return;
        }
        Logger.d(TAG, "deleteRedundantFiles(), 缓存的请求文件的总数: " + allCacheRequest.size());
        // Example: with 23 files the loop below removes the 3 oldest and stops at exactly 20.
        if (allCacheRequest.size() <= CACHE_FILE_COUNT_MAX) {
            return;
        }
        // Keys come oldest first because getAllCacheRequest fills a LinkedHashMap after sorting by
        // modification time. Each iterator.remove shrinks the map, which ends the loop. Files
        // whose read threw are not in the map, so they are neither counted nor deleted.
        Iterator<String> iterator = allCacheRequest.keySet().iterator();
        while (iterator.hasNext() && allCacheRequest.size() > CACHE_FILE_COUNT_MAX) {
            String requestFileName = iterator.next();
            Logger.d(TAG, "deleteRedundantFiles(), 缓存的请求文件的总数: " + allCacheRequest.size() + "，准备删除文件: " + requestFileName);
            deleteRequestFile(requestFileName);
            iterator.remove();
        }
    }

    /**
     * 将需要请求的数据缓存到文件,并返回对应的文件名
     */
    protected String saveRequestFile(String content) {
        File directory = getCacheDirectory();
        if (directory == null) {
            return "";
        }
        // A random UUID name keeps concurrent saves from colliding.
        String fileName = UUID.randomUUID().toString() + CACHE_FILE_SUFFIX;
        File file = new File(directory, fileName);

        Logger.d(TAG, "saveRequestFile() ==> reportFile:" + file.getAbsolutePath());
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Uses the platform default charset. If the write fails, the error is only printed and
            // the name is still returned, even though the file may be missing or partial.
            fileOutputStream.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    protected void updateRequestFile(String fileName, String content) {
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        // Empty content is ignored, so this method never truncates a file to zero length.
        if (content == null || content.isEmpty()) {
            return;
        }
        File directory = getCacheDirectory();
        if (directory == null || !directory.exists() || !directory.isDirectory()) {
            return;
        }
        File file = new File(directory, fileName);

        Logger.d(TAG, "updateRequestFile() ==> file:" + file.getAbsolutePath() + ", data=" + content);

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            // append=false replaces the whole file rather than adding to it.
            fos = new FileOutputStream(file, false);
            osw = new OutputStreamWriter(fos);
            osw.write(content);
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the writer also closes fos. The second close below has no further effect.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取对应文件的内容
     */
    private String readRequestFile(File file) throws IOException {
        // Scanner strips the line terminators and the lines are joined with nothing between them.
        // JSON written by requestModelToString still parses, since whitespace between tokens is
        // insignificant.
        StringBuilder builder = new StringBuilder();
        Scanner scanner = new Scanner(file);
        while (scanner.hasNextLine()) {
            String nextLine = scanner.nextLine();
            builder.append(nextLine);
        }
        scanner.close();
        return builder.toString();
    }


    /**
     * 获取存在目录
     */
    private File getCacheDirectory() {
        if (application == null) {
            return null;
        }
        // Context.getDir creates the directory when needed, so the mkdirs branch below only runs
        // if it vanished afterwards.
        File directory = application.getDir(CACHE_DIRECTORY, Context.MODE_PRIVATE);

        if (!directory.exists()) {
            boolean result = directory.mkdirs();
            Logger.d(TAG, "getCacheDirectory() ==> result:" + result);
        }

        Logger.d(TAG, "getCacheDirectory() ==> directory:" + directory.getAbsolutePath());
        return directory;
    }

    /**
     * 遍历文件夹中所有的File，并根据修改时间进行排序
     */
    protected Map<String, RequestModel> getAllCacheRequest() {
        File directory = getCacheDirectory();
        if (directory == null || !directory.isDirectory()) {
            return null;
        }

        // Insertion order is kept, so callers see entries in the sorted order;
        // deleteRedundantFiles depends on this.
        Map<String, RequestModel> result = new LinkedHashMap<>();

        File[] files = directory.listFiles();
        Logger.d(TAG, "getCacheDirectory() ==> files:" + Arrays.toString(files));
        if (files != null && files.length > 0) {
            // Sorts by ascending lastModified, oldest first. Arrays.sort on objects is stable, so
            // ties keep the order listFiles gave.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    long lastModified1 = f1.lastModified();
                    long lastModified2 = f2.lastModified();
                    return lastModified1 < lastModified2 ? -1 : (lastModified1 == lastModified2 ? 0 : 1);
                }
            });
            for (File f : files) {
                //  遍历对应的文件，且一一对应成<请求的文件地址, RequestModel>
                if (f.isFile()) {
                    try {
                        String fileContent = readRequestFile(f);
                        Logger.d(TAG, "getAllCacheRequest() ==> 文件名:" + f.getName() + ", 内容:" + fileContent);
                        // stringToRequestModel returns null instead of throwing for bad JSON, so
                        // such a file is kept with a null value and still counts toward the limit.
                        RequestModel requestModel = stringToRequestModel(fileContent);
                        result.put(f.getName(), requestModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(TAG, "getAllCacheRequest() ==> Exception:" + e.getMessage());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Produces text like {"requestUrl":"...","params":{"k":1}}. If getParams returns null, the
     * exception is caught and only requestUrl is written.
     */
    protected String requestModelToString(RequestModel model) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestUrl", model.getRequestUrl());

            JSONObject param = new JSONObject();
            HashMap<String, Object> map = model.getParams();
            Set<String> keySet = map.keySet();
            for (String k : keySet) {
                Object v = map.get(k);
                // org.json's put with a null value removes the key, so null-valued params are
                // dropped from the stored text.
                param.put(k, v);
            }
            jsonObject.put("params", param);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns null when the text isn't JSON or requestUrl is missing. A missing params entry
     * yields an empty map.
     */
    protected RequestModel stringToRequestModel(String jsonString) {
        RequestModel result = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            HashMap<String, Object> paramMap = new HashMap<>();
            if (jsonObject.has("params")) {
                JSONObject params = jsonObject.getJSONObject("params");
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values keep the types org.json returns, so nested objects remain JSONObject
                    // or JSONArray rather than maps.
                    Object object = params.get(key);
                    paramMap.put(key, object);
                }
            }

            String requestUrl = jsonObject.getString("requestUrl");

            result = new RequestModel(requestUrl, paramMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
