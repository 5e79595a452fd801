/*
 * Tracks whether the host app is in the foreground, which activity is current, the screen state,
 * the network type and package installs, and reports changes as events through
 * AdSdkCore.recordEvent. init registers activity lifecycle callbacks, a network callback and a
 * screen receiver. Lifecycle and screen events feed checkForeground, which judges foreground state
 * from process importance and passes it to onForegroundChanged, where the foreground flag is
 * flipped, resume or background events are emitted and AppStateListeners are told. A deep-link
 * trace held in sessionTracker.pendingTrace is created by startTrace, stamped by markTraceFinished
 * and reported by the next move to the background. Network callbacks post handleNetworkChange to
 * the main thread, and registerPackageReceiver installs a package receiver that is removed after a
 * configurable timeout.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered with the Application as its activity lifecycle listener, so one shared instance sees
 * every activity in the process.
 */
public final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * before construction has finished.
     */
    public static volatile LifecycleTracker instance;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two racing
     * threads from each building one.
     */
    public static LifecycleTracker getInstance() {
        if (instance == null) {
            synchronized (LifecycleTracker.class) {
                if (instance == null) {
                    instance = new LifecycleTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Called from onForegroundChanged after the transition event has been recorded; an exception
     * from one listener is swallowed and does not stop the rest.
     */
    public interface AppStateListener {
        void onForeground();
        void onBackground();
    }

    public Application application;
    /**
     * Only onForegroundChanged changes this flag, and it returns early when the new state equals
     * the stored one, so each transition is handled once.
     */
    public final AtomicBoolean foreground = new AtomicBoolean(false);

    /**
     * The delayed check posted by scheduleForegroundCheck; onActivityStarted and onActivityResumed
     * cancel it, so an activity that returns within the delay produces no background event.
     */
    public Runnable pendingForegroundCheck;

    /**
     * Wall-clock ms of the last transition each way; 0 means no transition yet, which makes the
     * reported duration 0.
     */
    public long backgroundTime = 0;
    public long foregroundTime = 0;
    /**
     * Wall-clock ms of the last throttled check; pause, start and resume run checkForeground at
     * most once per 200 ms between them.
     */
    public long lastLifecycleCheck = 0;
    public String lastActivityName = "unknown";
    /**
     * Weak, so holding the current activity never keeps a destroyed activity in memory.
     */
    public WeakReference<Activity> currentActivityRef = new WeakReference<>(null);
    /**
     * Reported with the next foreground event and then reset to user_action; onActivityCreated and
     * a screen-on broadcast set other values.
     */
    public String resumeReason = "user_action";
    /**
     * Reported with the next background event and then reset; config_change is cleared again by
     * onActivityStarted, so it only survives when no activity restarts.
     */
    public String backgroundReason = "user_action";
    public boolean screenOff = false;
    /**
     * Its clock is elapsedRealtime, so trace finish times and expiry checks are monotonic and
     * unaffected by changes to the wall clock.
     */
    public final Throttler sessionTracker = new Throttler(SystemClock::elapsedRealtime);

    /**
     * The last connection code seen; handleNetworkChange compares new codes against it and updates
     * it only after reporting a change.
     */
    public String networkType = "unknown";

    /**
     * All delayed checks and network handling run on the main looper through this handler, which
     * keeps their shared fields on one thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Makes init run once; the flag is set before any setup, so a later call returns even if part
     * of the first setup failed.
     */
    public final AtomicBoolean registered = new AtomicBoolean(false);

    public final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * True while the package receiver is registered; the compare-and-set in register and
     * unregister lets only one caller do each step.
     */
    public final AtomicBoolean packageReceiverRegistered = new AtomicBoolean(false);
    public PackageInstallReceiver packageReceiver;
    public ConnectivityManager connectivityManager;
    public NetworkStateCallback networkCallback;
    public ScreenStateReceiver screenReceiver;
    public Runnable packageReceiverTimeout;

    /**
     * Sets up tracking from any Context by using its application context. If that context is not
     * an Application, lifecycle callbacks are not registered and application stays null, so both
     * foreground checks return false.
     */
    public void init(Context context) {
        if (!registered.compareAndSet(false, true)) {
            return;
        }
        Context appCtx = context.getApplicationContext();
        if (appCtx instanceof Application) {
            application = (Application) appCtx;
            application.registerActivityLifecycleCallbacks(this);
        }

        try {
            // Each setup block catches its own exceptions, so a failure here does not stop the
            // screen receiver or the initial checks.
            connectivityManager = (ConnectivityManager) appCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Seeds the current code so the first callback is compared against the real
                // connection type rather than "unknown".
                networkType = NetworkTypeUtils.getConnectType(appCtx);
                networkCallback = new NetworkStateCallback();
                NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                NetworkRequest request = requestBuilder.build();
                connectivityManager.registerNetworkCallback(request, networkCallback);
            }
        } catch (Exception exception) {}

        try {
            // From API 33 the receiver is registered with an explicit not-exported flag; older
            // versions use the two-argument call.
            screenReceiver = new ScreenStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appCtx.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appCtx.registerReceiver(screenReceiver, filter);
            }
        } catch (Exception exception) {}

        // Needed because init can run after activities have already started, whose lifecycle
        // callbacks this listener never received.
        checkForeground();

        // Look up an already running, non-paused activity through ActivityThread
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            if (activityThread != null) {
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);
                Object activitiesObj = activitiesField.get(activityThread);
                if (activitiesObj instanceof Map) {
                    Map<?, ?> activities = (Map<?, ?>) activitiesObj;
                    // The first record that is not paused and holds a valid activity wins; if
                    // several qualify, the map's iteration order decides. Any reflection failure
                    // leaves currentActivityRef empty until the next start or resume.
                    for (Object activityRecord : activities.values()) {
                        Class<?> activityRecordClass = activityRecord.getClass();
                        Field pausedField = activityRecordClass.getDeclaredField("paused");
                        pausedField.setAccessible(true);
                        boolean paused = pausedField.getBoolean(activityRecord);
                        if (!paused) {
                            Field activityField = activityRecordClass.getDeclaredField("activity");
                            activityField.setAccessible(true);
                            Activity activity = (Activity) activityField.get(activityRecord);
                            if (activity != null && !ActivityUtils.isInvalid(activity)) {
                                currentActivityRef = new WeakReference<>(activity);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {}
    }

    /**
     * Requires AppContextHolder.context and the remote flag enable_package_install_receiver, which
     * defaults to true. A repeat call while registered only restarts the timeout, so calls extend
     * the receiver's lifetime instead of registering it twice.
     */
    public void registerPackageReceiver() {
        Context appCtx = AppContextHolder.context;
        if (appCtx == null) {
            return;
        }
        if (!RemoteConfig.getBoolean("enable_package_install_receiver", true)) {
            return;
        }

        if (!packageReceiverRegistered.compareAndSet(false, true)) {
            // The old timeout is removed first; otherwise it would still fire and unregister the
            // receiver before the new window ends.
            if (packageReceiverTimeout != null) {
                mainHandler.removeCallbacks(packageReceiverTimeout);
            }
            schedulePackageReceiverTimeout();
            return;
        }

        try {
            packageReceiver = new PackageInstallReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: URI, so the filter needs this scheme to match
            // them at all.
            filter.addDataScheme("package");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appCtx.registerReceiver(packageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appCtx.registerReceiver(packageReceiver, filter);
            }
            schedulePackageReceiverTimeout();
        } catch (Exception exception) {
            // Clears the flag so a later call can try registering again.
            packageReceiverRegistered.set(false);
        }
    }

    /**
     * Returns the id of a new pending trace, or 0 when deepLink is empty, which also clears any
     * pending trace. Only one trace is pending at a time, so a new one replaces the previous one,
     * and the activity name is captured now rather than at finish.
     */
    public long startTrace(String requestId, String trackId, String deepLink) {
        Activity activity = currentActivityRef.get();
        if (ActivityUtils.isInvalid(activity)) {
            activity = null;
        }
        Throttler tracker = sessionTracker;
        String activityName = activity != null ? activity.getClass().getName() : "unknown";
        long traceId = 0L;
        if (Throttler.isEmpty(deepLink)) {
            tracker.pendingTrace.set(null);
        } else {
            // Zero is reserved for "no trace"
            do {
                traceId = tracker.idCounter.getAndIncrement();
            } while (traceId == 0L);
            tracker.pendingTrace.set(new Throttler.Trace(traceId, requestId, trackId, deepLink,
                    Throttler.isEmpty(activityName) ? "unknown" : activityName, 0L, false));
        }
        return traceId;
    }

    /**
     * Stamps the pending trace as finished at the tracker's clock time. It does nothing for id 0,
     * when no trace is pending, when another id has replaced it or when it is already finished, so
     * only the first finish time counts. The loop retries if another thread swapped the trace
     * between the read and the compare-and-set.
     */
    public void markTraceFinished(long traceId) {
        Throttler tracker = sessionTracker;
        if (traceId != 0L) {
            Throttler.Trace current;
            Throttler.Trace finished;
            do {
                current = tracker.pendingTrace.get();
                if (current == null || current.id != traceId || current.finished) {
                    return;
                }
                long now = tracker.clock.now();
                finished = new Throttler.Trace(current.id, current.requestId, current.trackId,
                        current.deeplinkUrl, current.activityName, now, true);
            } while (!tracker.pendingTrace.compareAndSet(current, finished));
        }
    }

    /**
     * Clears the pending trace only while it still carries this id; the loop repeats only when the
     * compare-and-set lost a race, and stops once the trace is gone or has changed.
     */
    public void cancelTrace(long traceId) {
        Throttler tracker = sessionTracker;
        if (traceId != 0L) {
            Throttler.Trace current;
            do {
                current = tracker.pendingTrace.get();
            } while (current != null && current.id == traceId && !tracker.pendingTrace.compareAndSet(current, null));
        }
    }

    /**
     * A first pass looks up this process by pid and treats importance IMPORTANCE_FOREGROUND as
     * foreground. Only a negative answer falls back to isAppInForeground. The result always goes
     * to onForegroundChanged, which ignores an unchanged state, and any exception leaves the state
     * as it was.
     */
    public void checkForeground() {
        try {
            Context ctx = application;
            boolean inForeground = false;

            if (ctx != null) {
                try {
                    ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am != null) {
                        int pid = android.os.Process.myPid();
                        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

                        if (appProcesses != null) {
                            for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                                if (info.pid == pid) {
                                    if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                        inForeground = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception exception) {}
            }

            if (!inForeground) {
                inForeground = isAppInForeground();
            }
            onForegroundChanged(inForeground);
        } catch (Exception exception) {}
    }

    /**
     * Debounces background detection: each call replaces any pending check, so a run of stops
     * leads to one check 700 ms after the last one.
     */
    public void scheduleForegroundCheck() {
        if (pendingForegroundCheck != null) {
            mainHandler.removeCallbacks(pendingForegroundCheck);
            pendingForegroundCheck = null;
        }
        pendingForegroundCheck = LifecycleTracker.this::checkForeground;
        mainHandler.postDelayed(pendingForegroundCheck, 700);
    }

    /**
     * The reflective pass reads processName, importance and pkgList from each running process and
     * returns true for a match on this package with importance 100. On API 23 and later it then
     * tries a declared isAppForeground(String) method on ActivityManager. It returns false when
     * neither gives an answer.
     */
    public boolean isAppInForeground() {

        if (application == null) {
            return false;
        }

        try {
            ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }

            String pkgName = application.getPackageName();

            try {
                Method getRunningAppProcesses = am.getClass().getMethod("getRunningAppProcesses");
                Object result = getRunningAppProcesses.invoke(am);

                if (result instanceof List) {
                    @SuppressWarnings("unchecked")
                    List<Object> processes = (List<Object>) result;

                    for (Object process : processes) {
                        try {
                            Class<?> processClass = process.getClass();

                            Field processNameField = processClass.getDeclaredField("processName");
                            Field importanceField = processClass.getDeclaredField("importance");
                            Field pkgListField = processClass.getDeclaredField("pkgList");

                            processNameField.setAccessible(true);
                            importanceField.setAccessible(true);
                            pkgListField.setAccessible(true);

                            String processName = (String) processNameField.get(process);
                            int importance = (Integer) importanceField.get(process);
                            String[] pkgList = (String[]) pkgListField.get(process);

                            // A match on process name is enough; otherwise any entry of pkgList
                            // may match. A failure reading one process skips only that entry.
                            boolean matches = pkgName.equals(processName);
                            if (!matches && pkgList != null) {
                                for (String pkg : pkgList) {
                                    if (pkgName.equals(pkg)) {
                                        matches = true;
                                        break;
                                    }
                                }
                            }

                            if (matches && importance == 100) {
                                return true;
                            }
                        } catch (Exception e) {}
                    }
                }
            } catch (Exception exception) {}

            // Reached only when the first pass found no match; whatever boolean this method
            // returns is final, including false.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Method isAppForeground = am.getClass().getDeclaredMethod("isAppForeground", String.class);
                    isAppForeground.setAccessible(true);
                    Object result = isAppForeground.invoke(am, pkgName);
                    if (result instanceof Boolean) {
                        return (Boolean) result;
                    }
                } catch (Exception exception) {}
            }

        } catch (Exception exception) {}

        return false;
    }

    /**
     * Timeout in seconds comes from remote config and defaults to 600, which posts an unregister
     * after 600000 ms; zero or a negative value posts nothing, so the receiver stays registered.
     * Multiplying by 1000L in long arithmetic keeps large configured values from overflowing int.
     */
    public void schedulePackageReceiverTimeout() {
        Integer configuredTimeout = RemoteConfig.getInteger("package_receiver_timeout_s");
        int timeoutSeconds = configuredTimeout != null ? configuredTimeout : 600;
        if (timeoutSeconds <= 0) {
            return;
        }
        packageReceiverTimeout = () -> unregisterPackageReceiver(timeoutSeconds);
        mainHandler.postDelayed(packageReceiverTimeout, timeoutSeconds * 1000L);
    }

    /**
     * The compare-and-set makes this a no-op unless the receiver is registered, so a stale timeout
     * after a manual unregister does no harm.
     */
    private void unregisterPackageReceiver(int timeoutSeconds) {
        Context appCtx = AppContextHolder.context;
        if (appCtx == null) {
            return;
        }
        if (packageReceiverRegistered.compareAndSet(true, false)) {
            if (packageReceiverTimeout != null) {
                mainHandler.removeCallbacks(packageReceiverTimeout);
                packageReceiverTimeout = null;
            }
            try {
                if (packageReceiver != null) {
                    appCtx.unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
            } catch (Exception exception) {}
        }
    }

    /**
     * Network callbacks arrive off the main thread, so handling is posted here to keep networkType
     * and the listener registry on the main thread.
     */
    public void scheduleNetworkCheck() {
        mainHandler.post(this::handleNetworkChange);
    }

    /**
     * Synchronized so that callers on different threads, such as init and main-thread callbacks,
     * cannot both pass the unchanged-state check for the same transition.
     */
    public synchronized void onForegroundChanged(boolean inForeground) {
        boolean wasForeground = foreground.get();

        if (wasForeground == inForeground) {
            return;
        }

        foreground.set(inForeground);
        long now = System.currentTimeMillis();

        if (inForeground) {
            // Drives launch_type: a duration of 0 gives first, 2500 ms gives hot, 10000 ms gives
            // warm and 45000 ms gives cold.
            long backgroundDuration = (backgroundTime > 0) ? (now - backgroundTime) : 0;
            foregroundTime = now;

            sessionTracker.clear();

            Map<String, Object> eventData = new HashMap<>();
            eventData.put("background_duration", backgroundDuration);
            eventData.put("resume_reason", resumeReason);
            eventData.put("last_activity", lastActivityName);
            eventData.put("launch_type", backgroundDuration == 0 ? "first" : (backgroundDuration < 3000 ? "hot" : (backgroundDuration < 30000 ? "warm" : "cold")));
            // The connection type is read fresh here instead of from the cached networkType, which
            // only changes through handleNetworkChange.
            String networkTypeName = NetworkTypeUtils.getConnectType(AppContextHolder.context);
            eventData.put("network_type", networkTypeName);

            // The activity type is added only for the recognised names; a plain activity or none
            // at all leaves the key out.
            String activityType = getActivityType(currentActivityRef.get());
            if (activityType != null && !"normal".equals(activityType)) {
                eventData.put("context_activity_type", activityType);
            }

            AdSdkCore core = AdSdkCore.getInstance();
            // Captured before the reset below, so the event carries the reason that led to this
            // transition.
            String reason = resumeReason;
            if (core.enabled) {
                try {
                    core.recordEvent("55a6e66f", new ParamsBuilder().requestId(null).trackId(null)
                            .put("background_duration", Long.valueOf(backgroundDuration))
                            .put("resume_reason", reason).putAll(eventData).build());
                } catch (Exception exception) {}
            }

            // Reset so the next foreground event defaults to user_action unless a creation intent
            // or screen-on sets another reason.
            resumeReason = "user_action";

            for (AppStateListener listener : listeners) {
                try {
                    listener.onForeground();
                } catch (Exception exception) {}
            }
        } else {
            long foregroundDuration = (foregroundTime > 0) ? (now - foregroundTime) : 0;
            backgroundTime = now;

            // While the screen is off, screen_off wins over any reason set earlier, even when the
            // background came through another path.
            if (screenOff) backgroundReason = "screen_off";

            Map<String, Object> eventData = new HashMap<>();
            eventData.put("foreground_duration", foregroundDuration);
            eventData.put("background_reason", backgroundReason);
            eventData.put("last_activity", lastActivityName);

            String memoryLevel;
            try {
                ActivityManager am = (ActivityManager) AppContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memInfo);
                    long availPercent;
                    // Free memory as a whole percentage: 1.5 GB free of 6 GB gives 25, which is
                    // normal, and 3.6 GB gives 60, which is high; under 20 or a low-memory flag
                    // gives low. A zero totalMem throws ArithmeticException, and the catch below
                    // turns that into normal.
                    if (!memInfo.lowMemory && (availPercent = memInfo.availMem * 100L / memInfo.totalMem) >= 20L) {
                        memoryLevel = availPercent < 50L ? "normal" : "high";
                    } else {
                        memoryLevel = "low";
                    }
                } else {
                    memoryLevel = "normal";
                }
            } catch (Exception exception) {
                // Also covers a null AppContextHolder.context, whose dereference throws before any
                // memory is read.
                memoryLevel = "normal";
            }
            eventData.put("memory_level", memoryLevel);

            String activityType = getActivityType(currentActivityRef.get());
            if (activityType != null && !"normal".equals(activityType)) {
                eventData.put("context_activity_type", activityType);
            }

            AdSdkCore core = AdSdkCore.getInstance();
            String reason = backgroundReason;
            if (core.enabled) {
                try {
                    core.recordEvent("757da107", new ParamsBuilder().requestId(null).trackId(null)
                            .put("foreground_duration", Long.valueOf(foregroundDuration))
                            .put("background_reason", reason).putAll(eventData).build());
                } catch (Exception exception) {}
            }

            backgroundReason = "user_action";

            // Report a deep link trace that finished shortly before the app went to the background
            Throttler tracker = sessionTracker;
            boolean screenWasOff = screenOff;
            // getAndSet consumes the trace whatever the outcome, so a trace is reported at most
            // once and never carries over to a later background event.
            Throttler.Trace finishedTrace = tracker.pendingTrace.getAndSet(null);
            long sinceFinish;
            // The trace is dropped unless it finished, the screen is on and its finish lies in the
            // past within expiryMs. With an expiryMs of 5000, a trace finished 2000 ms ago is
            // reported and one finished 8000 ms ago is not.
            if (finishedTrace == null || !finishedTrace.finished || screenWasOff
                    || (sinceFinish = tracker.clock.now() - finishedTrace.finishedAt) < 0L
                    || sinceFinish > tracker.expiryMs) {
                finishedTrace = null;
            }
            if (finishedTrace != null) {
                AdSdkCore traceCore = AdSdkCore.getInstance();
                String traceRequestId = finishedTrace.requestId;
                String traceTrackId = finishedTrace.trackId;
                String deeplinkUrl = finishedTrace.deeplinkUrl;
                String traceActivityName = finishedTrace.activityName;
                if (traceCore.enabled) {
                    try {
                        traceCore.recordEvent("c4db2e87", new ParamsBuilder().put("request_id", traceRequestId)
                                .put("track_id", traceTrackId).put("deeplink_url", deeplinkUrl)
                                .put("activity_name", traceActivityName).putAll(null).build());
                    } catch (Exception exception) {}
                }
            }

            // Listeners are told after all background events have been recorded.
            for (AppStateListener listener : listeners) {
                try {
                    listener.onBackground();
                } catch (Exception exception) {}
            }
        }
    }

    /**
     * Does nothing when the connection code has not changed. On a change it fires the weak
     * listeners if Wi-Fi is connected, reports the change with a quality label and only then
     * stores the new code.
     */
    private void handleNetworkChange() {
        Context appCtx = AppContextHolder.context;
        if (appCtx == null) {
            return;
        }
        String newNetworkType = NetworkTypeUtils.getConnectType(appCtx);
        if (!newNetworkType.equals(networkType)) {
            String oldNetworkType = networkType;

            // Notify and drop the registered weak listeners once Wi-Fi is connected
            Context context = AppContextHolder.context;
            if (context != null) {
                WeakListenerRegistry registry = WeakListenerRegistry.getInstance();
                if (!registry.listeners.isEmpty()) {
                    boolean wifiConnected;
                    try {
                        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        wifiConnected = networkInfo != null && networkInfo.isConnected();
                    } catch (OutOfMemoryError | RuntimeException exception) {
                        wifiConnected = false;
                    }
                    // Each reference is removed after it fires, or when its listener has been
                    // collected, so every registered listener runs at most once.
                    if (wifiConnected) {
                        registry.listeners.size();
                        Iterator<WeakReference<WeakListenerRegistry.Listener>> iterator = registry.listeners.iterator();
                        while (iterator.hasNext()) {
                            WeakReference<WeakListenerRegistry.Listener> reference = iterator.next();
                            WeakListenerRegistry.Listener listener = reference.get();
                            if (listener != null) {
                                try {
                                    listener.onTrigger();
                                } catch (Throwable throwable) {}
                            }
                            registry.listeners.remove(reference);
                        }
                    }
                }
            }

            // The code is turned into an index and then into a quality label; a code not listed
            // gives -1 and the label unknown, so "3" gives 2 and the label fair.
            int connectivityStatus;
            switch (newNetworkType) {
                case "0":
                    connectivityStatus = 0;
                    break;
                case "2":
                    connectivityStatus = 1;
                    break;
                case "3":
                    connectivityStatus = 2;
                    break;
                case "4":
                    connectivityStatus = 3;
                    break;
                case "5":
                    connectivityStatus = 4;
                    break;
                default:
                    connectivityStatus = -1;
                    break;
            }

            String qual = "unknown";
            switch (connectivityStatus) {
                case 1:
                    qual = "excellent";
                    break;
                case 2:
                    qual = "fair";
                    break;
                case 3:
                    qual = "good";
                    break;
                case 4:
                    qual = "excellent";
                    break;
                case 0:
                    qual = "none";
                    break;
            }

            // Codes outside the named ones map to mobile, so the initial value "unknown" is
            // reported as coming from mobile.
            String fromNet = getNetworkTypeName(oldNetworkType);
            String toNet = getNetworkTypeName(newNetworkType);
            AdSdkCore core = AdSdkCore.getInstance();
            if (core.enabled) {
                try {
                    core.recordEvent("fc3b8111", new ParamsBuilder().requestId(null).trackId(null)
                            .put("from_network", fromNet).put("to_network", toNet)
                            .put("network_quality", qual).putAll(null).build());
                } catch (Exception exception) {}
            }

            networkType = newNetworkType;
        }
    }

    /**
     * Turns a NetworkTypeUtils connection code into a readable name; any code not listed,
     * including "unknown", gives mobile.
     */
    public static String getNetworkTypeName(String code) {
        switch (code) {
            case "0":
                return "none";
            case "2":
                return "wifi";
            case "3":
                return "3g";
            case "4":
                return "4g";
            case "5":
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * Substring tests on the fully qualified class name in a fixed order, where the first hit
     * wins: a class named SplashRewardActivity gives splash, and a package segment containing one
     * of the words also counts. Null gives null and anything else gives normal.
     */
    public static String getActivityType(Activity activity) {
        if (activity == null) {
            return null;
        }
        String className = activity.getClass().getName();
        if (className.contains("Splash")) {
            return "splash";
        }
        if (className.contains("Reward")) {
            return "reward";
        }
        if (className.contains("Interstitial")) {
            return "interstitial";
        }
        if (className.contains("Feed")) {
            return "feed";
        }
        if (className.contains("Banner")) {
            return "banner";
        }
        if (className.contains("Browser")) {
            return "browser";
        }
        return "normal";
    }

    /**
     * Runs a throttled foreground check and records a paused lifecycle event with the activity's
     * class name and type.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        long now = System.currentTimeMillis();
        if (now - lastLifecycleCheck >= 200) {
            lastLifecycleCheck = now;
            checkForeground();
        }
        String activityClassName = activity == null ? "unknown" : activity.getClass().getName();
        String contextType = getActivityType(activity);
        AdSdkCore core = AdSdkCore.getInstance();
        if (core.enabled) {
            try {
                core.recordEvent("f745a67f", new ParamsBuilder().requestId(null).trackId(null)
                        .put("lifecycle_state", "paused").put("activity_name", activityClassName)
                        .put("activity_type", contextType).putAll(null).build());
            } catch (Exception exception) {}
        }
    }

    /**
     * A stop during a configuration change marks the reason before the debounced check, so if the
     * app really goes to the background it is reported as config_change.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (activity.isChangingConfigurations()) {
            backgroundReason = "config_change";
        }
        scheduleForegroundCheck();
    }

    /**
     * Reads the launching intent: notification extras take precedence over a data URI with a
     * scheme. A malformed extras bundle can throw from hasExtra, and the catch keeps the callback
     * going. The reason stays until the next foreground report.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sessionTracker.clear();

        Intent intent = activity.getIntent();
        if (intent != null) {
            try {
                if (intent.hasExtra("notification_id") || intent.hasExtra("from_notification")) {
                    resumeReason = "notification";
                } else {
                    Uri data = intent.getData();
                    if (data != null && data.getScheme() != null) {
                        resumeReason = "deep_link";
                    }
                }
            } catch (RuntimeException exception) {}
        }
    }

    /**
     * The started activity becomes current, which clears a config_change reason and cancels the
     * pending background check before a throttled recheck.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        currentActivityRef = new WeakReference<>(activity);
        lastActivityName = activity == null ? "unknown" : activity.getClass().getName();
        if ("config_change".equals(backgroundReason)) {
            backgroundReason = "user_action";
        }
        if (pendingForegroundCheck != null) {
            mainHandler.removeCallbacks(pendingForegroundCheck);
            pendingForegroundCheck = null;
        }
        long now = System.currentTimeMillis();
        if (now - lastLifecycleCheck >= 200) {
            lastLifecycleCheck = now;
            checkForeground();
        }
    }

    /**
     * Like onActivityStarted, it makes the activity current and cancels the pending check, and it
     * also records a resumed lifecycle event.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        sessionTracker.clear();
        currentActivityRef = new WeakReference<>(activity);
        if (pendingForegroundCheck != null) {
            mainHandler.removeCallbacks(pendingForegroundCheck);
            pendingForegroundCheck = null;
        }
        long now = System.currentTimeMillis();
        if (now - lastLifecycleCheck >= 200) {
            lastLifecycleCheck = now;
            checkForeground();
        }
        String activityClassName = activity == null ? "unknown" : activity.getClass().getName();
        String contextType = getActivityType(activity);
        AdSdkCore core = AdSdkCore.getInstance();
        if (core.enabled) {
            try {
                core.recordEvent("f745a67f", new ParamsBuilder().requestId(null).trackId(null)
                        .put("lifecycle_state", "resumed").put("activity_name", activityClassName)
                        .put("activity_type", contextType).putAll(null).build());
            } catch (Exception exception) {}
        }
    }

    /**
     * The reference is cleared only when it still points at the destroyed activity, so destroying
     * a background activity leaves the current one in place.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivityRef.get() == activity) {
            currentActivityRef = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    /**
     * Handles added or replaced packages: the name is the scheme-specific part of the data URI, so
     * package:com.example.app gives com.example.app. It adds the name to the installed-app
     * collector, matches it against a pending download record and records an install event.
     */
    public final class PackageInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;

            if (packageName == null || packageName.length() == 0) {
                return;
            }
            if (!Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                if (!Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    return;
                }
            }

            java.util.List<?> installedPackages = InstalledAppsCollector.InstanceHolder.instance.cachedPackages;
            // Every added or replaced package goes into the collector, whether or not a download
            // record exists.
            InstalledAppsCollector.InstanceHolder.instance.addPackage(packageName);

            String requestId = null;
            String trackId = null;
            Long timeSince = null;

            try {
                DownloadRecordCache cache = DownloadRecordCache.getInstance();
                DownloadRecordCache.PendingInstall pending =
                        (DownloadRecordCache.PendingInstall) cache.pendingByPackage.get(packageName);
                // Records older than the cache's expiry are discarded
                if (pending != null && System.currentTimeMillis() - pending.startTime > DownloadRecordCache.EXPIRY_MS) {
                    cache.pendingByPackage.remove(packageName);
                    pending = null;
                }

                // A live record supplies the request and track ids and the elapsed ms since the
                // download began, then is completed; without one, all three values stay null in
                // the event.
                if (pending != null) {
                    AdTrackingData trackingData = pending.context;
                    if (trackingData != null) {
                        requestId = trackingData.requestId;
                        trackId = trackingData.trackId;
                    }
                    timeSince = System.currentTimeMillis() - pending.startTime;
                    DownloadRecordCache.getInstance().completeInstall(packageName);
                }
            } catch (Exception exception) {}

            AdSdkCore core = AdSdkCore.getInstance();
            if (core.enabled) {
                try {
                    core.recordEvent("ab76d7c5", new ParamsBuilder().requestId(requestId).trackId(trackId)
                            .put("package_name", packageName).put("detection_method", "broadcast_receiver")
                            .put("time_since_download", timeSince).putAll(null).build());
                } catch (Exception exception) {}
            }
        }
    }

    /**
     * Screen off forces a background transition at once and marks the reason; screen on sets the
     * resume reason and rechecks. Unlock and closed system dialogs only recheck.
     */
    public final class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    screenOff = true;
                    backgroundReason = "screen_off";
                    onForegroundChanged(false);
                    break;
                case Intent.ACTION_SCREEN_ON:
                    screenOff = false;
                    resumeReason = "screen_on";
                    checkForeground();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    checkForeground();
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    checkForeground();
                    break;
            }
        }
    }

    /**
     * All three callbacks just post a check; extra posts are harmless because handleNetworkChange
     * returns early when the code has not changed.
     */
    public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            scheduleNetworkCheck();
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            scheduleNetworkCheck();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            scheduleNetworkCheck();
        }
    }
}
