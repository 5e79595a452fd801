/*
 * Collects the package names of installed non-system apps on the IO executor. It caches them in a
 * copy-on-write list that addPackage and removePackage also edit. Each load reads a remote
 * collection switch and the QUERY_ALL_PACKAGES permission into canQueryPackages, and only refresh
 * requests with the switch on query the package manager. The query runs under the object's lock
 * with loadingFlag set. Until a usable list is collected, every refresh queries again; after that,
 * the list is reused for five minutes. InstanceHolder provides one shared instance.
 */
package com.tapsdk.tapad;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InstalledAppsCollector {

    /**
     * This one shared raw empty list is returned for every case where nothing is collected.
     */
    public static final ArrayList EMPTY_LIST = new ArrayList();
    /**
     * Set while a query runs; a load that finds it set returns the current cache instead of
     * querying.
     */
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    /**
     * Remote switch read on each load; 0 turns collection off.
     */
    public volatile int collectionSwitch = 0;
    public volatile CopyOnWriteArrayList<String> cachedPackages = new CopyOnWriteArrayList<String>();

    public final AtomicBoolean canQueryPackages = new AtomicBoolean(false);
    public final AtomicBoolean forceRefresh = new AtomicBoolean(false);
    /**
     * Set after the first usable list is collected, which switches the cache window to 300000 ms.
     */
    public final AtomicBoolean extendedCacheFlag = new AtomicBoolean(false);
    /**
     * -1 means no query has finished yet.
     */
    public volatile long lastQueryTime = -1L;

    /**
     * Runs the load on TaskExecutor.ioExecutor and hands the list to the callback. With
     * forceUpdate false, the load only refreshes the flags and yields EMPTY_LIST.
     */
    public final void fetchInstalledPackages(final boolean forceUpdate,
                                             NoOpListener callback) {
        TaskExecutor.CallbackTask<List> task = new TaskExecutor.CallbackTask<>(() -> loadInstalledPackages(forceUpdate));
        task.execute(TaskExecutor.ioExecutor, callback);
    }

    private List loadInstalledPackages(boolean refresh) {
        try {
            // Defaults to 0 when the key is absent; if the read throws, the previous value is
            // kept.
            collectionSwitch = (Integer) RemoteConfig.get("device_info_collection_switch", Integer.class, 0);
        } catch (Throwable ignored) {
        }

        forceRefresh.set(refresh);

        try {
            if (AppContextHolder.context != null) {
                Context context = AppContextHolder.context;
                String packageName = context.getPackageName();
                int permission = context.getPackageManager()
                        .checkPermission(Manifest.permission.QUERY_ALL_PACKAGES, packageName);

                // Up to API 29 the remote switch alone decides; later versions also need QUERY_ALL_PACKAGES.
                canQueryPackages.set(Build.VERSION.SDK_INT <= 29
                        ? collectionSwitch == 1
                        : permission == PackageManager.PERMISSION_GRANTED && collectionSwitch == 1);
            }
        } catch (Exception e) {
            canQueryPackages.set(false);
        }

        // Non-refresh calls return here, before taking the lock or touching the cache.
        if (!refresh) {
            return EMPTY_LIST;
        }
        synchronized (this) {
            try {
                if (collectionSwitch == 0) {
                    return EMPTY_LIST;
                }

                // A load already in progress is answered with the existing cache rather than a
                // second query.
                if (loadingFlag.get()) {
                    return cachedPackages != null ? cachedPackages : EMPTY_LIST;
                }
                loadingFlag.set(true);
                try {
                    long currentTime = System.currentTimeMillis();
                    // Once packages have been collected, keep them for a longer time
                    long cacheDuration = extendedCacheFlag.get() ? 300000L : 5000L;
                    // Check whether the cache has expired, if expired, then re-query, if not expired, return the cache first
                    if (!extendedCacheFlag.get() || lastQueryTime == -1L || currentTime - lastQueryTime >= cacheDuration) {
                        // Cache has expired, re-query
                        Context context = AppContextHolder.context;
                        List<PackageInfo> lastPackages;
                        if (context != null) {
                            try {
                                lastPackages = context.getPackageManager().getInstalledPackages(5);
                            } catch (Throwable e) {
                                lastPackages = null;
                            }
                        } else {
                            lastPackages = null;
                        }
                        // Null or empty results leave the cache and lastQueryTime untouched and
                        // mark querying as unavailable.
                        if (lastPackages == null || lastPackages.isEmpty()) {
                            canQueryPackages.set(false);
                            return EMPTY_LIST;
                        }
                        HashSet<String> packageSet = new HashSet<>();
                        Iterator iterator = lastPackages.iterator();
                        PackageInfo packageInfo;
                        ApplicationInfo applicationInfo;

                        while (iterator.hasNext()) {
                            packageInfo = (PackageInfo) iterator.next();
                            if (packageInfo != null) {
                                applicationInfo = packageInfo.applicationInfo;
                                // Bit 1 is ApplicationInfo.FLAG_SYSTEM, so system apps are
                                // skipped.
                                if (applicationInfo != null && (applicationInfo.flags & 1) == 0) {
                                    packageSet.add(packageInfo.packageName);
                                }
                            }
                        }

                        // All visible packages were system apps. An empty cache and a timestamp
                        // are stored, but extendedCacheFlag stays unset, so the next refresh
                        // queries again.
                        if (packageSet.isEmpty()) {
                            canQueryPackages.set(false);
                            cachedPackages = new CopyOnWriteArrayList<String>();
                            lastQueryTime = System.currentTimeMillis();
                            return cachedPackages != null ? cachedPackages : EMPTY_LIST;
                        }
                        boolean mightHaveRestrictedVisibility = false;
                        String selfPackageName = null;
                        if (AppContextHolder.context != null) {
                            selfPackageName = AppContextHolder.context.getPackageName();
                        }
                        // If the only non-system package seen is this app's own, visibility is
                        // treated as restricted. For example, a set holding only the host package
                        // yields canQueryPackages false and an empty cache.
                        if (packageSet.size() == 1 && selfPackageName != null) {
                            String singlePackage = packageSet.iterator().next();
                            mightHaveRestrictedVisibility = selfPackageName.equals(singlePackage);
                        }
                        if (mightHaveRestrictedVisibility) {
                            canQueryPackages.set(false);
                        } else {
                            canQueryPackages.set(true);
                        }
                        // Only a usable list is cached and turns on the longer cache window.
                        if (canQueryPackages.get()) {
                            cachedPackages = new CopyOnWriteArrayList<>(packageSet);
                            extendedCacheFlag.set(true);
                        } else {
                            cachedPackages = new CopyOnWriteArrayList<String>();
                        }

                        lastQueryTime = System.currentTimeMillis();
                        return cachedPackages != null ? cachedPackages : EMPTY_LIST;
                    } else {
                        // Cache is still valid, return the cache first
                        return cachedPackages != null ? cachedPackages : EMPTY_LIST;
                    }
                } finally {
                    // Clears the flag on every return from the query block, including the early
                    // empty returns.
                    loadingFlag.set(false);
                }
            } catch (Exception e) {
                // Any other failure disables querying and yields the empty list.
                canQueryPackages.set(false);
                loadingFlag.set(false);
                return EMPTY_LIST;
            }
        }
    }

    /**
     * Shares the lock with the loader. It creates the list if needed, ignores null or blank names
     * and skips duplicates. A later query replaces the whole list.
     */
    public final synchronized void addPackage(String packageName) {
        if (cachedPackages == null) {
            cachedPackages = new CopyOnWriteArrayList<String>();
        }

        if (packageName == null || packageName.trim().isEmpty()) {
            return;
        }

        if (!cachedPackages.contains(packageName)) {
            cachedPackages.add(packageName);
        }
    }

    /**
     * Quietly ignores a missing cache and null or blank names.
     */
    public final synchronized void removePackage(String packageName) {
        if (cachedPackages == null || packageName == null || packageName.trim().isEmpty()) {
            return;
        }

        cachedPackages.remove(packageName);
    }

    /**
     * The holder class is initialized on first access, which creates the single instance lazily
     * and only once.
     */
    public static final class InstanceHolder {

        public static final InstalledAppsCollector instance = new InstalledAppsCollector();
    }
}
