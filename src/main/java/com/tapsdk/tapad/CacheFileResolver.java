package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CacheFileResolver {

    /**
     * 安全解析文件路径，防止路径遍历攻击。
     */
    public static File resolveChildFile(File baseDir, String childPath) throws IOException {
        if (baseDir == null || TextUtils.isEmpty(childPath)) {
            return null;
        }
        if (new File(childPath).isAbsolute()) {
            return null;
        }
        File canonicalBase = baseDir.getCanonicalFile();
        File candidate = new File(canonicalBase, childPath).getCanonicalFile();
        String basePath = canonicalBase.getPath();
        String candidatePath = candidate.getPath();
        String safePrefix = basePath + File.separator;
        if (!candidatePath.equals(basePath) && !candidatePath.startsWith(safePrefix)) {
            return null;
        }
        return candidate;
    }

    /**
     * 根据目录名称获取对应的缓存目录。
     */
    public static File getCacheDirByName(Context ctx, String dirName) {
        if ("cache".equals(dirName)) return ctx.getCacheDir();
        if ("files".equals(dirName)) return ctx.getFilesDir();
        if ("external_cache".equals(dirName)) return ctx.getExternalCacheDir();
        if ("external_files".equals(dirName)) return ctx.getExternalFilesDir(null);
        if ("download_cache".equals(dirName)) return FileUtils.ensureDownloadDir(ctx);
        return null;
    }

    /**
     * 向候选集合中添加安全的文件名（过滤路径遍历字符）。
     */
    public static void addSafeName(String name, LinkedHashSet<String> out) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.contains("/") || name.contains("\\") || name.contains("\u0000")) {
            return;
        }
        if (".".equals(name) || "..".equals(name)) {
            return;
        }
        out.add(name);
    }

    /**
     * 从描述信息中按顺序收集所有可能的缓存文件名。
     */
    public static LinkedHashSet<String> collectCandidateNames(JSONObject info) {
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        addSafeName(info.optString("path", ""), names);

        JSONArray legacy = info.optJSONArray("legacyFileNames");
        if (legacy != null) {
            for (int i = 0; i < legacy.length(); i++) {
                addSafeName(legacy.optString(i, ""), names);
            }
        }
        JSONArray cacheUrls = info.optJSONArray("cacheUrls");
        if (cacheUrls != null) {
            for (int i = 0; i < cacheUrls.length(); i++) {
                String url = cacheUrls.optString(i, "");
                if (!TextUtils.isEmpty(url)) {
                    addSafeName(FileUtils.fileNameFromUrl(url), names);
                }
            }
        }
        JSONArray urls = info.optJSONArray("urls");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                String url = urls.optString(i, "");
                if (!TextUtils.isEmpty(url)) {
                    addSafeName(FileUtils.fileNameFromUrl(url), names);
                }
            }
        }
        String url = info.optString("url", "");
        if (!TextUtils.isEmpty(url)) {
            addSafeName(FileUtils.fileNameFromUrl(url), names);
        }
        return names;
    }

    /**
     * 校验 APK 文件是否有效。
     *
     * <p>校验顺序：
     * <ol>
     *   <li>文件存在且以 .apk 结尾；</li>
     *   <li>若指定了包名：文件名以“包名_”开头，或读取到的 APK 包名一致；</li>
     *   <li>apkVerifyType == 1：跳过大小和 MD5 校验；</li>
     *   <li>否则：大小差小于 10 字节，再以文件内容实时计算的 MD5 校验。</li>
     * </ol>
     */
    public static boolean isValidApk(Context ctx, File apk, JSONObject info) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        if (!apk.getName().toLowerCase(Locale.US).endsWith(".apk")) {
            return false;
        }

        String expectedPkg = info.optString("packageName", "");
        if (!TextUtils.isEmpty(expectedPkg)) {
            boolean looselyOk = apk.getName().startsWith(expectedPkg + "_");
            if (!looselyOk) {
                try {
                    PackageInfo pkgInfo = ctx.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                    looselyOk = pkgInfo != null && expectedPkg.equals(pkgInfo.packageName);
                } catch (Throwable ignored) {
                    apk.getName();
                }
            }
            if (!looselyOk) {
                return false;
            }
        }

        boolean skipSizeAndMd5 = info.optInt("apkVerifyType", 0) == 1;
        if (skipSizeAndMd5) {
            return true;
        }

        long expectedSize = info.optLong("expectedSize", -1L);
        if (expectedSize >= 0) {
            long actualSize = apk.length();
            long diff = actualSize >= expectedSize ? actualSize - expectedSize : expectedSize - actualSize;
            if (diff < 10) {
                String md5 = info.optString("md5", "");
                if (TextUtils.isEmpty(md5)) {
                    return true;
                }
                return FileUtils.verifyFileMd5(apk, md5);
            }
        }
        return false;
    }

    /**
     * 在缓存目录中查找可用的 APK 文件。
     */
    public static File findCachedApk(Context ctx, JSONObject info) {
        if (ctx == null) {
            return null;
        }
        try {
            ArrayList<File> dirs = new ArrayList<File>();
            Set<String> seenPaths = new LinkedHashSet<String>();
            File downloadDir = FileUtils.ensureDownloadDir(ctx).getCanonicalFile();
            if (seenPaths.add(downloadDir.getPath())) {
                dirs.add(downloadDir);
            }
            for (File dir : FileUtils.getCacheDirs(ctx)) {
                if (dir != null) {
                    File canonicalDir = dir.getCanonicalFile();
                    if (seenPaths.add(canonicalDir.getPath())) {
                        dirs.add(canonicalDir);
                    }
                }
            }

            LinkedHashSet<String> candidates = collectCandidateNames(info);
            for (File dir : dirs) {
                for (String name : candidates) {
                    File file = resolveChildFile(dir, name);
                    if (isValidApk(ctx, file, info)) {
                        return file;
                    }
                }
            }

            if (TextUtils.isEmpty(info.optString("packageName", ""))) {
                return null;
            }
            for (File dir : dirs) {
                File[] files = dir != null ? dir.listFiles(file -> {
                    if (file == null || !file.isFile()) {
                        return false;
                    }
                    if (!file.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                        return false;
                    }
                    return true;
                }) : null;
                if (files == null || files.length == 0) {
                    continue;
                }
                // 按修改时间从新到旧排序
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File left, File right) {
                        long leftTime = right.lastModified();
                        long rightTime = left.lastModified();
                        return leftTime < rightTime ? -1 : (leftTime == rightTime ? 0 : 1);
                    }
                });
                for (File file : files) {
                    if (isValidApk(ctx, file, info)) {
                        return file;
                    }
                }
            }
        } catch (Throwable t) {
            t.getMessage();
        }
        return null;
    }
}
