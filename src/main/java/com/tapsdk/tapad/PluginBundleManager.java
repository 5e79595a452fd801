/*
 * Screens plugin bundles and enqueues their downloads, then checks each finished file before
 * staging it. dispatchBundles runs the checks under the manager's lock and claims an in-flight key
 * per bundle id and version. It registers a BundleDownloadCallback on EventBus under that same
 * key, reports a start event and enqueues the download with DownloadCoordinator. The callback's
 * release later removes the listener and the key under the same lock. Rejections and validation
 * failures go to reportFailure or reportEvent, and outcomes are recorded in BundleVersionStore.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plugin Bundle 下载管理器。
 *
 * <p>对通过校验的 bundle 入队下载（委托给 {@link DownloadCoordinator}），
 * 下载完成后校验文件并把版本写入 {@link BundleVersionStore}。
 */
public final class PluginBundleManager {

    public static volatile PluginBundleManager instance;

    public final Context context;
    /**
     * Per-bundle version state: the version check, failed-version records, staged versions, and
     * the active, staged and floor values used in failure reports.
     */
    public final BundleVersionStore storage;

    /**
     * 正在下载的任务 key 集合（plugin_bundle:&lt;bundleId&gt;:&lt;versionCode&gt;），用本类锁保护。
     */
    public final HashSet<String> inFlightKeys = new HashSet<>();

    public PluginBundleManager(Context context) {
        this.context = context;
        this.storage = BundleVersionStore.getInstance(context);
    }

    /** 计算文件的 SHA256 hex 摘要。IO 或算法异常时返回 null。 */
    public static String computeSha256(File file) {
        // The file is read in 16 KB chunks, so large bundles are hashed without loading them
        // whole.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The high nibble is written first, then the low one. Masking with 0xF stops
                // negative bytes from sign-extending, so byte 0xAB gives "a" then "b". The result
                // is always 64 lowercase hex characters.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** 手动字节拷贝到目标路径，成功后删除源文件；IO 失败时删除目标文件并返回 false。 */
    public static boolean copyFile(File src, File dst) {
        // Both streams are closed before the source is deleted, so the source is removed only
        // after a complete copy. On failure the partial target is deleted and the source stays.
        // The result is true even if deleting the source fails.
        try (InputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            dst.delete();
            return false;
        }
        src.delete();
        return true;
    }

    // ================= 下载调度 =================

    /**
     * 对列表中的 bundle 依次校验并入队下载。
     *
     * <p>校验顺序（任一失败即 report 一次并跳过）：
     * <ol>
     *   <li>{@code force_embedded}：bundle_id 在强制内嵌集合中；</li>
     *   <li>{@code local_host_compatibility_unavailable}：本地 host compatibility id 不可用；</li>
     *   <li>{@code host_compatibility_mismatch}：bundle 宿主兼容 id 与本地不一致；</li>
     *   <li>{@code sdk_version_out_of_verified_range}：当前 SDK 版本不在 bundle 声明的 [min, max] 内；</li>
     *   <li>{@link BundleVersionStore#checkVersion(BundleInfo)} 返回的拒绝原因；</li>
     *   <li>{@code in_flight}：同一任务 key 正在下载。</li>
     * </ol>
     *
     * <p>通过的 bundle 下载到 {@code <files>/plugin-bundles-staging/}，
     * 完成后由 {@link BundleDownloadCallback} 处理。
     *
     * @param bundles        待处理的 BundleInfo 列表
     * @param forceEmbedded  强制内嵌的 bundle_id 集合，命中即直接拒绝下载
     */
    public synchronized void dispatchBundles(List<BundleInfo> bundles, Set<String> forceEmbedded) {
        // A null set is treated as empty, so no bundle is rejected as force_embedded.
        Set<String> forced = forceEmbedded != null ? forceEmbedded : Collections.<String>emptySet();
        for (BundleInfo bundle : bundles) {
            if (forced.contains(bundle.bundleId)) {
                reportFailure(bundle, "force_embedded");
                continue;
            }
            String verificationReject = checkHostVerification(bundle);
            if (verificationReject != null) {
                reportFailure(bundle, verificationReject);
                continue;
            }
            String reject = storage.checkVersion(bundle);
            if (reject != null) {
                reportFailure(bundle, reject);
                continue;
            }
            // This string equals the task name built below, so release removes the same key that
            // was added here.
            String inFlightKey = "plugin_bundle:" + bundle.bundleId + ":" + bundle.bundleVersionCode;
            // Set.add returns false when the key is already present, which catches a second
            // dispatch of a download still in progress.
            if (!inFlightKeys.add(inFlightKey)) {
                reportFailure(bundle, "in_flight");
                continue;
            }
            File stagingDir = new File(context.getFilesDir(), "plugin-bundles-staging");
            // If the staging directory cannot be created, the key is freed so a later dispatch can
            // try again; no failure is reported for this case.
            if (!stagingDir.exists() && !stagingDir.mkdirs()) {
                inFlightKeys.remove("plugin_bundle:" + bundle.bundleId + ":" + bundle.bundleVersionCode);
                continue;
            }
            // 文件名包含 bundleId 与 versionCode
            String partFileName = bundle.bundleId + "-" + bundle.bundleVersionCode + ".drch.part";
            HttpConfig.Builder builder = new HttpConfig.Builder()
                    .addUrl(Long.MAX_VALUE, bundle.url);
            // The builder's sdkVersion, appId and cacheDuration fields carry the part file name,
            // the staging directory path and the declared size.
            builder.sdkVersion = partFileName;
            builder.appId = stagingDir.getAbsolutePath();
            builder.cacheDuration = bundle.sizeBytes;
            builder.retryEnabled = true;
            // Retries are on, with a count of 2.
            builder.retryCount = 2;
            HttpConfig httpConfig = builder.build();
            String taskName = "plugin_bundle:" + bundle.bundleId + ":" + bundle.bundleVersionCode;
            // The order is listener first, then the start event, then enqueue, so the callback is
            // registered before the task is handed to the coordinator.
            EventBus.getInstance().addListener(taskName,
                    new BundleDownloadCallback(bundle, taskName));
            // 上报下载开始事件
            reportEvent(EventName.PLUGIN_BUNDLE_DOWNLOAD_STARTED, bundle, null);
            DownloadCoordinator.getInstance(context).enqueue(taskName, httpConfig, stagingDir);
        }
    }

    /**
     * 校验 bundle 对当前 Host 的兼容性：本地 host compatibility id 的格式、
     * 与 bundle 声明值是否一致，以及当前 SDK 版本是否在 bundle 声明的范围内。
     *
     * @return 拒绝 reason 或 null（通过）
     */
    private String checkHostVerification(BundleInfo bundle) {
        // The local id is a fixed constant here, checked against BundleInfo.SHA256_PATTERN and
        // then compared to the bundle's value with case-sensitive equals.
        String localHostCompatibilityId = "54e08ca27b528d446c05a38f981a8d7d72e35cf063740fe998b9c5ca9d2288cf";
        // 格式校验：必须是 sha256hex
        if (!BundleInfo.SHA256_PATTERN.matcher(localHostCompatibilityId).matches()) {
            return "local_host_compatibility_unavailable";
        }
        if (!localHostCompatibilityId.equals(bundle.hostCompatibilityId)) {
            return "host_compatibility_mismatch";
        }
        // This is the same value TapAdSdk.getVersion returns, and both ends of the range are
        // inclusive. For example, a min of 50102000 and a max of 50102004 pass, while a max of
        // 50102003 is rejected.
        int currentVersionCode = 50102004;
        if (currentVersionCode < bundle.minSdkVersionCode || currentVersionCode > bundle.maxSdkVersionCode) {
            return "sdk_version_out_of_verified_range";
        }
        return null;
    }

    /**
     * 以 bundleId 维度 report 一次拒绝事件，附带当前 active/staged/floor 版本。
     */
    public void reportFailure(BundleInfo bundle, String reason) {
        // The store's current active, staged and floor versions for this id are attached, so each
        // rejection carries the state that led to it.
        DeviceParamsFiller.reportBundleFailure(
                context,
                bundle.bundleId,
                bundle.bundleVersionCode,
                reason,
                /*fields*/ null,
                storage.getActiveVersion(bundle.bundleId),
                storage.getStagedVersion(bundle.bundleId),
                storage.getFloor(bundle.bundleId));
    }

    /**
     * 单个 bundle 的下载回调。下载完成后：
     * <ol>
     *   <li>验证文件存在；sha256 或大小校验失败 → 删文件 + {@code recordFailedVersion} + report；</li>
     *   <li>校验文件头中的版本号与 bundle 声明一致；不一致 → 删文件 + report version_mismatch；</li>
     *   <li>把 staging 文件移到 {@code <files>/dirichlet/bundles/<bundleId>.drch}；</li>
     *   <li>{@link BundleVersionStore#stageVersion} 写入。</li>
     * </ol>
     *
     * <p>成功/失败都会走 {@link #release()}：摘除监听并清除 {@code inFlightKeys} 中的 key。
     */
    public final class BundleDownloadCallback implements EventBus.EventListener {

        public final BundleInfo bundle;
        /**
         * Holds the task name, which serves as both the EventBus key and the in-flight key.
         */
        public final String keyHex;

        public BundleDownloadCallback(BundleInfo bundle, String keyHex) {
            this.bundle = bundle;
            this.keyHex = keyHex;
        }

        @Override
        public final void onEvent(DownloadResult result) {
            // Code 5 is completion and codes 6 and 7 are failures. Any other status is ignored and
            // leaves the listener registered.
            switch (DownloadStatus.ordinal(result.code)) {
                // 下载失败
                case 6:
                case 7:
                    // Transport failures only report error_code and any error message; unlike the
                    // file checks below, they record no failed version.
                    reportEvent(EventName.PLUGIN_BUNDLE_DOWNLOAD_FAILED, bundle,
                            difference(result));
                    release();
                    break;
                // 下载完成
                case 5:
                    File file = result.file;
                    // 本地校验链（任一失败即跳出，最终都走到 release）：
                    // 1) sha256 校验（若提供了 sha256）
                    // 2) 文件大小校验（若声明了 sizeBytes）
                    // 3) 文件头中读出的版本号必须等于 bundleVersionCode
                    do {
                        // A missing file is released without a report or a failed-version record.
                        if (file == null || !file.exists()) {
                            break;
                        }
                        if (!TextUtils.isEmpty(bundle.sha256)) {
                            String actual = computeSha256(file);
                            // A null digest, from an IO or algorithm error, counts as a mismatch.
                            // The comparison ignores case because computeSha256 always yields
                            // lowercase.
                            if (actual == null || !actual.equalsIgnoreCase(bundle.sha256)) {
                                file.delete();
                                storage.recordFailedVersion(bundle.bundleVersionCode, bundle.bundleId);
                                java.util.HashMap<String, Object> hashExtra = new java.util.HashMap<>();
                                hashExtra.put("expected_sha256", bundle.sha256);
                                if (actual != null) {
                                    hashExtra.put("actual_sha256", actual);
                                }
                                reportEvent(EventName.PLUGIN_BUNDLE_DOWNLOAD_INVALID_HASH, bundle, hashExtra);
                                break;
                            }
                        }
                        // A declared size of 0 or less skips this check.
                        if (bundle.sizeBytes > 0 && file.length() != bundle.sizeBytes) {
                            long actualSize = file.length();
                            long expected = bundle.sizeBytes;
                            file.delete();
                            storage.recordFailedVersion(bundle.bundleVersionCode, bundle.bundleId);
                            java.util.HashMap<String, Object> sizeExtra = new java.util.HashMap<>();
                            sizeExtra.put("reason", "size_mismatch");
                            sizeExtra.put("expected", (double) expected);
                            sizeExtra.put("actual", (double) actualSize);
                            reportEvent(EventName.PLUGIN_BUNDLE_DOWNLOAD_FAILED, bundle, sizeExtra);
                            break;
                        }
                        long headerVersion = FileHeaderReader.readPayloadLength(file);
                        // 文件头中的版本号与 bundle 声明不一致 → 删文件 + report，不写入 staged 版本。
                        if (headerVersion != bundle.bundleVersionCode) {
                            file.delete();
                            storage.recordFailedVersion(bundle.bundleVersionCode, bundle.bundleId);
                            java.util.HashMap<String, Object> extra = new java.util.HashMap<>();
                            extra.put("reason", "version_mismatch");
                            extra.put("expected", (double) bundle.bundleVersionCode);
                            extra.put("actual", (double) headerVersion);
                            reportEvent(EventName.PLUGIN_BUNDLE_DOWNLOAD_FAILED, bundle, extra);
                            break;
                        }
                        File finalDir = new File(
                                new File(context.getFilesDir(), "dirichlet/bundles"),
                                NameUtils.concat(bundle.bundleId, ".drch"));
                        File finalDirParent = finalDir.getParentFile();
                        // A directory failure deletes the download but records no failed version
                        // and reports nothing.
                        if (finalDirParent != null && !finalDirParent.exists()
                                && !finalDirParent.mkdirs()) {
                            file.delete();
                            break;
                        }
                        // 移动到 <files>/dirichlet/bundles/；rename 失败时改用拷贝。
                        if (!file.renameTo(finalDir) && !copyFile(file, finalDir)) {
                            break;
                        }
                        // The version is staged only after every check has passed and the file is
                        // at its final path.
                        storage.stageVersion(bundle.bundleVersionCode, bundle.bundleId);
                        reportEvent(EventName.PLUGIN_BUNDLE_DOWNLOAD_SUCCEEDED, bundle, null);
                    } while (false);
                    release();
                    break;
                default:
                    break;
            }
        }

        public final void release() {
            EventBus.getInstance().removeListener(keyHex, this);
            // This locks the same monitor that dispatchBundles synchronizes on, so removal from
            // the set never runs concurrently with a dispatch.
            synchronized (PluginBundleManager.this) {
                inFlightKeys.remove(keyHex);
            }
        }
    }

    /** 失败事件的附加字段：error_code，以及 error_message（如果有）。 */
    private static java.util.HashMap<String, Object> difference(DownloadResult result) {
        // error_code is always present; error_message is added only when it is not null.
        java.util.HashMap<String, Object> extra = new java.util.HashMap<>();
        extra.put("error_code", result.errorCode);
        if (result.errorMessage != null) {
            extra.put("error_message", result.errorMessage);
        }
        return extra;
    }

    /**
     * bundle 级事件上报：把 bundle_id / bundle_version_code 合并到 fields 里。
     */
    public static void reportEvent(EventName event, BundleInfo bundle,
                                    java.util.HashMap<String, Object> fields) {
        try {
            // The caller's map is copied, so adding the bundle fields never changes it. A null map
            // starts empty.
            java.util.Map<String, Object> data = fields != null
                    ? new java.util.HashMap<>(fields) : new java.util.HashMap<String, Object>();
            data.put("bundle_id", bundle.bundleId);
            // The version code is stored as a double, like the other numeric extras in this class.
            data.put("bundle_version_code", (double) bundle.bundleVersionCode);
            // Any Throwable from reporting is swallowed, so a reporting failure never interrupts
            // dispatch or download handling.
            AdSdkCore.getInstance().reportTimestampedEvent(event.eventName, data);
        } catch (Throwable t) {
        }
    }
}
