/*
 * Carries a reward countdown capsule across processes of the same app using package-scoped
 * broadcasts. The owner process calls startRemote or stopRemote, and another process of the app
 * whose receiver is registered through init builds a CapsuleOverlayController for that session.
 * That process reports shown, countdown-complete, click and close-result events back, addressed by
 * the owner's pid, and the owner routes them to the OwnerCallback registered for the session id.
 * Each broadcast carries a token kept in a private preference file, and handleBroadcast drops any
 * intent whose token differs. Owner callbacks and remote sessions live in separate concurrent maps
 * keyed by session id.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tapsdk.tapad.AdSettings;
import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.DeviceInfoUtils;
import com.tapsdk.tapad.group.utils.ActivityUtil;
import com.tapsdk.tapad.group.utils.ApplicationLifecycleMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 进行broadcast纯文本通知
 */
public final class RewardCapsuleProcessBridge {
    /**
     * Single shared bridge: every process has its own copy, and the receiver registered by init
     * lives on it.
     */
    private static final RewardCapsuleProcessBridge INSTANCE = new RewardCapsuleProcessBridge();
    /**
     * Preference file that stores the token; the token is created once and then reused, so
     * broadcasts from different processes of the app can match.
     */
    private static final String PREFS_NAME = "tapad_reward_capsule_bridge";
    private static final String PREF_BRIDGE_TOKEN = "bridge_token";
    /**
     * Appended to the package name to build the broadcast action, so each app listens on its own
     * action string.
     */
    private static final String ACTION_SUFFIX = ".tapad.reward_fallback_capsule";
    private static final String EXTRA_COMMAND = "command";
    private static final String EXTRA_SESSION_ID = "session_id";
    private static final String EXTRA_OWNER_PID = "owner_pid";
    private static final String EXTRA_BRIDGE_TOKEN = "bridge_token";
    private static final String EXTRA_COUNTDOWN_SECONDS = "countdown_seconds";
    private static final String EXTRA_VARIANT = "variant";
    private static final String EXTRA_REMOTE_PID = "remote_pid";
    private static final String EXTRA_REMOTE_PROCESS = "remote_process";
    private static final String EXTRA_REMOTE_ACTIVITY = "remote_activity";
    private static final String EXTRA_REMOTE_ELAPSED_MS = "remote_elapsed_ms";
    private static final String EXTRA_REMOTE_PAUSE_COUNT = "remote_pause_count";
    private static final String EXTRA_CLOSE_RESULT = "close_result";
    private static final String EXTRA_ERROR_CODE = "error_code";
    private static final String COMMAND_START = "start";
    private static final String COMMAND_STOP = "stop";
    private static final String COMMAND_SHOWN = "shown";
    private static final String COMMAND_COUNTDOWN_COMPLETE = "countdown_complete";
    private static final String COMMAND_CLICK = "click";
    private static final String COMMAND_CLOSE_RESULT = "close_result";
    /**
     * Wait after finish() before checking whether the activity actually went away.
     */
    private static final long DISMISS_CHECK_DELAY_MS = 150L;
    /**
     * A remote session whose capsule has no view after this long is stopped by
     * scheduleRemoteAttachTimeout.
     */
    private static final long REMOTE_ATTACH_TIMEOUT_MS = 15_000L;

    /**
     * Main-thread handler used for dismissal steps, delayed checks and the attach timeout.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only after registerReceiver succeeds, so a failed registration allows a later init call
     * to retry.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * Used in the owner process: session id to the callback that receives events sent back from
     * the remote process.
     */
    private final Map<String, OwnerCallback> ownerCallbacks = new ConcurrentHashMap<>();
    /**
     * Used in the remote process: session id to the running capsule session; an entry is removed
     * by stop, click or the attach timeout.
     */
    private final Map<String, RemoteSession> remoteSessions = new ConcurrentHashMap<>();

    private BroadcastReceiver receiver;

    /**
     * Implemented by the owner to receive the remote capsule's lifecycle; calls run on the thread
     * delivering the broadcast.
     */
    public interface OwnerCallback {
        void onShown(@NonNull RemoteEvent event);

        void onCountdownComplete(@NonNull RemoteEvent event);

        void onClick(@NonNull RemoteEvent event);

        void onCloseResult(@NonNull RemoteEvent event, boolean closeOk, @Nullable String errorCode);
    }

    /**
     * 初始化方法
     *
     * @param context Context
     */
    public void init(@Nullable Context context) {
        // Falls back to the held application context, so a null argument still works once that
        // holder is set.
        Context appContext = resolveContext(context);
        if (appContext == null || registered.get()) {
            return;
        }
        // Double-checked registration: the atomic flag is tested again under the lock so two
        // racing callers register only one receiver.
        synchronized (RewardCapsuleProcessBridge.this) {
            if (registered.get()) {
                return;
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcast(context, intent);
                }
            };
            // The filter matches only this app's action string, and intents are sent with
            // setPackage, so broadcasts stay within the package.
            IntentFilter filter = new IntentFilter(action(appContext));
            try {
                // From Android 13 a dynamic receiver must declare export state; NOT_EXPORTED keeps
                // other apps from delivering to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    appContext.registerReceiver(receiver, filter);
                }
                registered.set(true);
                try {
                    // Creates and persists the token early so that later send and receive paths
                    // read the same stored value; errors here are swallowed because registration
                    // already succeeded.
                    bridgeToken(appContext);
                } catch (OutOfMemoryError ignored) {

                } catch (RuntimeException ignored) {

                }
            } catch (Throwable throwable) {
                // Registration failed, so the receiver is dropped and the flag stays false.
                receiver = null;
            }
        }
    }

    public void registerOwner(@Nullable String sessionId, @Nullable OwnerCallback callback) {
        if (TextUtils.isEmpty(sessionId) || callback == null) {
            return;
        }
        // A second registration for the same session id replaces the earlier callback.
        ownerCallbacks.put(sessionId, callback);
    }

    public void unregisterOwner(@Nullable String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        ownerCallbacks.remove(sessionId);
    }

    public void startRemote(@Nullable Context context,
                            @Nullable String sessionId,
                            @Nullable AdSettings settings) {
        Context appContext = resolveContext(context);
        // Nothing is sent when the settings are disabled, so the remote process never learns of
        // the session.
        if (appContext == null || TextUtils.isEmpty(sessionId) || settings == null || !settings.enabled) {
            return;
        }
        // Ensures this process also listens, because the remote events come back over the same
        // action.
        init(appContext);
        Intent intent = baseIntent(appContext, COMMAND_START, sessionId);
        // Read back as a double extra on the receiving side, where a value of zero or less selects
        // default settings and values above 300 are capped.
        intent.putExtra(EXTRA_COUNTDOWN_SECONDS, settings.timeoutSeconds);
        intent.putExtra(EXTRA_VARIANT, settings.slotType);
        Process.myPid();
        send(appContext, intent);
    }

    public void stopRemote(@Nullable Context context, @Nullable String sessionId) {
        Context appContext = resolveContext(context);
        if (appContext == null || TextUtils.isEmpty(sessionId)) {
            return;
        }
        // Only processes other than the sender act on stop; see handleBroadcast.
        send(appContext, baseIntent(appContext, COMMAND_STOP, sessionId));
    }

    public static RewardCapsuleProcessBridge getInstance(){
        return INSTANCE;
    }

    private Context resolveContext(@Nullable Context context) {
        // Application context avoids holding an activity inside the long-lived singleton.
        Context appContext = context != null ? context.getApplicationContext() : null;
        if (appContext != null) {
            return appContext;
        }
        return AppContextHolder.context;
    }

    /**
     * 广播接收到拉起命令, 开启广告control
     * @param context Context
     * @param sessionId String
     * @param ownerPid int
     * @param intent Intent
     */
    private void startRemoteSession(@NonNull Context context,
                                    @NonNull String sessionId,
                                    int ownerPid,
                                    @NonNull Intent intent) {
        // A duplicate start for a session that is already running is ignored, so repeated
        // broadcasts create no second capsule.
        if (remoteSessions.containsKey(sessionId)) {
            return;
        }
        Number secondsValue = intent.getDoubleExtra(EXTRA_COUNTDOWN_SECONDS, 0D);
        double seconds = secondsValue != null ? secondsValue.doubleValue() : 30D;
        String variantValue = intent.getStringExtra(EXTRA_VARIANT);
        AdSettings settings;
        // Example: 0 or -5 seconds gives AdSettings.createDefault(); 450 seconds is capped to 300
        // below.
        if (seconds <= 0D) {
            settings = AdSettings.createDefault();
        } else {
            if (seconds > 300D) {
                seconds = 300D;
            }
            String variant = variantValue != null ? variantValue : "";
            // Variant is normalised so that " b " becomes "B"; any other value, including empty,
            // becomes "A".
            variant = variant.trim().toUpperCase(Locale.US);
            if (!"B".equals(variant)) {
                variant = "A";
            }
            // Remote settings are always enabled and use a fixed set of four source tags.
            settings = new AdSettings(true, seconds, variant,
                    new HashSet<>(Arrays.asList("CSJ", "GDT", "IQY", "BD")));
        }
        // Only reachable with the default settings, which may be disabled.
        if (!settings.enabled) {
            Process.myPid();
            return;
        }
        // The session records the owner pid so that every event is addressed back to the starting
        // process.
        RemoteSession session = new RemoteSession(sessionId, ownerPid);
        CapsuleOverlayController.CapsuleListener listener =
                new CapsuleOverlayController.CapsuleListener() {
                    @Override
                    public void onCapsuleShown(@NonNull CapsuleOverlayController capsule) {
                        // Stats are refreshed before each event so that the owner receives the
                        // current elapsed time, pause count and activity.
                        updateRemoteStats(session, capsule);
                        sendRemoteEvent(session, COMMAND_SHOWN, false, "");
                    }

                    @Override
                    public void onCountdownFinished(@NonNull CapsuleOverlayController capsule) {
                        updateRemoteStats(session, capsule);
                        sendRemoteEvent(session, COMMAND_COUNTDOWN_COMPLETE, false, "");
                    }

                    @Override
                    public void onCapsuleClicked(@NonNull CapsuleOverlayController capsule) {
                        // A click also closes the capsule and starts dismissing the reward
                        // activities.
                        handleRemoteCapsuleClick(session, capsule);
                    }
                };
        CapsuleOverlayController.CapsuleBridge bridge =
                new CapsuleOverlayController.CapsuleBridge() {
                    @Override
                    public boolean isRemoteRewardActivity(Activity activity) {
                        // The capsule asks the bridge which activity counts as the reward screen
                        // here: any live activity whose window has focus.
                        return RewardCapsuleProcessBridge.this.isRemoteRewardActivity(context, activity);
                    }
                };
        // No second argument is passed in the remote process; the capsule is driven only by the
        // listener and bridge.
        CapsuleOverlayController capsule = new CapsuleOverlayController(
                settings,
                null,
                listener,
                bridge
        );
        session.capsule = capsule;
        // Stored before start() so that callbacks and the attach timeout can already find the
        // session in the map.
        remoteSessions.put(sessionId, session);
        Process.myPid();
        capsule.start();
        // Guards against a capsule that never manages to attach a view.
        scheduleRemoteAttachTimeout(session);
    }

    private void updateRemoteStats(@Nullable RemoteSession session,
                                   @Nullable CapsuleOverlayController capsule) {
        if (session == null || capsule == null) {
            return;
        }
        // Copies the capsule's counters into the session, which sendRemoteEvent reads for every
        // outgoing event.
        session.elapsedMs = capsule.getElapsedMillis();
        session.pauseCount = capsule.pauseCount;
        // Empty name when the capsule has no live current activity.
        Activity activity = capsule.currentActivityRef.get();
        session.activityName = activity != null ? activity.getClass().getName() : "";
        Process.myPid();
    }

    private void handleRemoteCapsuleClick(@Nullable RemoteSession session,
                                          @Nullable CapsuleOverlayController capsule) {
        if (session == null || capsule == null) {
            return;
        }
        updateRemoteStats(session, capsule);
        sendRemoteEvent(session, COMMAND_CLICK, false, "");
        // Candidate activities to close, in priority order: the capsule's current activity, the
        // app foreground activity, then every tracked activity, each only if eligible and not
        // already listed.
        List<Activity> targets = new ArrayList<>();
        Activity current = capsule.currentActivityRef.get();
        if (capsule.isActivityEligible(current) && !containsActivity(targets, current)) {
            targets.add(current);
        }
        Activity foreground = ApplicationLifecycleMonitor.getInstance().getCurrentActivity();
        if (capsule.isActivityEligible(foreground) && !containsActivity(targets, foreground)) {
            targets.add(foreground);
        }
        // Copied first so that iteration is not disturbed if the capsule's tracked list changes.
        List<WeakReference<Activity>> tracked =
                new ArrayList<>(capsule.trackedActivities);
        for (WeakReference<Activity> ref : tracked) {
            Activity activity = ref.get();
            if (capsule.isActivityEligible(activity) && !containsActivity(targets, activity)) {
                targets.add(activity);
            }
        }
        // The capsule is stopped and the session removed before dismissal, so a later stop or
        // timeout finds nothing to act on.
        capsule.stop();
        remoteSessions.remove(session.sessionId);
        // The flag records whether the list started empty, so the final error can tell "no target"
        // apart from "all attempts failed".
        dismissRemoteTargets(session, targets, 0, targets.isEmpty());
    }

    private boolean containsActivity(@NonNull List<Activity> targets,
                                     @NonNull Activity activity) {
        // Compares by identity, since the same activity may come from several sources.
        for (Activity target : targets) {
            if (target == activity) {
                return true;
            }
        }
        return false;
    }

    private void dismissRemoteTargets(@NonNull RemoteSession session,
                                      @Nullable List<Activity> targets,
                                      int index,
                                      boolean emptyTargets) {
        // Activity finishing must happen on the main thread, so calls from other threads re-post
        // themselves with the same arguments.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissRemoteTargets(session, targets, index, emptyTargets);
                }
            });
            return;
        }
        // Reached when the list is exhausted: an empty list reports no_dismiss_target, otherwise
        // every candidate was dead or survived finish().
        if (targets == null || index >= targets.size()) {
            String errorCode = emptyTargets ? "no_dismiss_target" : "dismiss_failed";
            sendRemoteEvent(session, COMMAND_CLOSE_RESULT, false, errorCode);
            return;
        }
        final Activity activity = targets.get(index);
        // Dead activities are skipped, and the walk moves to the next index.
        if (ActivityUtil.isActivityNotAlive(activity)) {
            dismissRemoteTargets(session, targets, index + 1, emptyTargets);
            return;
        }
        // An activity already finishing stops the walk and is reported as a failure with its own
        // code, not as success.
        if (activity.isFinishing()) {
            sendRemoteEvent(session, COMMAND_CLOSE_RESULT, false, "already_dismissing");
            return;
        }
        try {
            // A throw here reports dismiss_failed and ends the walk.
            activity.finish();
        } catch (Throwable throwable) {
            sendRemoteEvent(session, COMMAND_CLOSE_RESULT, false, "dismiss_failed");
            return;
        }
        // Success is confirmed only after the delay: example, target 0 finishes and after 150 ms
        // is finishing, so close_result true is sent; if it is still alive, target 1 is tried.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtil.isActivityNotAlive(activity) || activity.isFinishing()) {
                    sendRemoteEvent(session, COMMAND_CLOSE_RESULT, true, "");
                } else {
                    dismissRemoteTargets(session, targets, index + 1, emptyTargets);
                }
            }
        }, DISMISS_CHECK_DELAY_MS);
    }

    private void scheduleRemoteAttachTimeout(@NonNull RemoteSession session) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Identity check: if the session was removed or replaced by a newer one with the
                // same id, the timeout does nothing.
                RemoteSession current = remoteSessions.get(session.sessionId);
                if (current != session) {
                    return;
                }
                CapsuleOverlayController capsule = current.capsule;
                // A non-null capsuleView means the overlay attached in time, so the session is
                // left running.
                if (capsule == null || capsule.capsuleView != null) {
                    return;
                }
                Process.myPid();
                stopRemoteSession(session.sessionId);
            }
        }, REMOTE_ATTACH_TIMEOUT_MS);
    }

    private void stopRemoteSession(@NonNull String sessionId) {
        // Removing first means a second stop for the same id returns at once.
        RemoteSession session = remoteSessions.remove(sessionId);
        if (session == null) {
            return;
        }
        CapsuleOverlayController capsule = session.capsule;
        if (capsule != null) {
            capsule.stop();
        }
    }

    public void handleBroadcast(@NonNull Context context, @Nullable Intent intent) {
        // Entry point for the receiver; it also rejects intents for other actions.
        if (intent == null || !action(context).equals(intent.getAction())) {
            return;
        }
        String command = intent.getStringExtra(EXTRA_COMMAND);
        String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        int ownerPid = intent.getIntExtra(EXTRA_OWNER_PID, -1);
        // A command, a session id and a positive owner pid are all required.
        if (TextUtils.isEmpty(command) || TextUtils.isEmpty(sessionId) || ownerPid <= 0) {
            return;
        }
        // The token comparison rejects broadcasts that do not carry the value stored in this app's
        // preferences.
        String token = bridgeToken(context);
        if (!token.equals(intent.getStringExtra(EXTRA_BRIDGE_TOKEN))) {
            return;
        }
        int localPid = Process.myPid();
        // Start is handled only in processes other than the owner, so the owner does not open a
        // capsule for itself.
        if (COMMAND_START.equals(command)) {
            if (ownerPid == localPid) {
                return;
            }
            startRemoteSession(context, sessionId, ownerPid, intent);
            return;
        }
        // Stop likewise acts only outside the owner process, where the remote session lives.
        if (COMMAND_STOP.equals(command)) {
            if (ownerPid != localPid) {
                stopRemoteSession(sessionId);
            }
            return;
        }
        // Event commands are delivered only in the owner process, matched by the pid the remote
        // side wrote back.
        if (ownerPid != localPid) {
            return;
        }
        OwnerCallback callback = ownerCallbacks.get(sessionId);
        if (callback == null) {
            return;
        }
        // Missing extras become pid -1, elapsed 0, pause count 0 and empty strings.
        RemoteEvent event = remoteEventFrom(intent);
        if (COMMAND_SHOWN.equals(command)) {
            callback.onShown(event);
        } else if (COMMAND_COUNTDOWN_COMPLETE.equals(command)) {
            callback.onCountdownComplete(event);
        } else if (COMMAND_CLICK.equals(command)) {
            callback.onClick(event);
        } else if (COMMAND_CLOSE_RESULT.equals(command)) {
            // A missing close_result flag reads as false.
            callback.onCloseResult(event,
                    intent.getBooleanExtra(EXTRA_CLOSE_RESULT, false),
                    intent.getStringExtra(EXTRA_ERROR_CODE));
        }
    }

    private void sendRemoteEvent(@Nullable RemoteSession session,
                                 @NonNull String command,
                                 boolean closeResult,
                                 @Nullable String errorCode) {
        Context context = resolveContext(null);
        if (context == null || session == null) {
            return;
        }
        Intent intent = baseIntent(context, command, session.sessionId);
        // Overwrites the local pid that baseIntent wrote, so the owner's pid check in
        // handleBroadcast accepts the event.
        intent.putExtra(EXTRA_OWNER_PID, session.ownerPid);
        intent.putExtra(EXTRA_REMOTE_PID, Process.myPid());
        intent.putExtra(EXTRA_REMOTE_PROCESS, DeviceInfoUtils.getProcessName(context));
        intent.putExtra(EXTRA_REMOTE_ACTIVITY, session.activityName);
        intent.putExtra(EXTRA_REMOTE_ELAPSED_MS, session.elapsedMs);
        intent.putExtra(EXTRA_REMOTE_PAUSE_COUNT, session.pauseCount);
        intent.putExtra(EXTRA_CLOSE_RESULT, closeResult);
        // An empty string is sent in place of null so the owner always receives a value.
        intent.putExtra(EXTRA_ERROR_CODE, errorCode != null ? errorCode : "");
        send(context, intent);
    }

    private void send(@NonNull Context context, @NonNull Intent intent) {
        try {
            // Send errors are swallowed; the caller gets no signal that delivery failed.
            context.sendBroadcast(intent);
        } catch (Throwable throwable) {
        }
    }

    private Intent baseIntent(@NonNull Context context,
                              @NonNull String command,
                              @NonNull String sessionId) {
        Intent intent = new Intent(action(context));
        // intent指向包名
        intent.setPackage(context.getPackageName());
        // intent 命令: start/stop/...
        intent.putExtra(EXTRA_COMMAND, command);
        // Every outgoing intent carries the stored token that receivers compare against.
        intent.putExtra(EXTRA_BRIDGE_TOKEN, bridgeToken(context));
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        // Sender's pid; start and stop use it as the owner pid, and sendRemoteEvent replaces it.
        intent.putExtra(EXTRA_OWNER_PID, Process.myPid());
        return intent;
    }

    /**
     * 生成唯一字符串用于广播通销
     * @param context Context
     * @return String
     */
    private String action(@NonNull Context context) {
        // Example: package "a.b" gives action "a.b.tapad.reward_fallback_capsule".
        return context.getPackageName() + ACTION_SUFFIX;
    }

    /**
     * Synchronized so that two threads in one process cannot both generate and store different
     * tokens.
     */
    private synchronized String bridgeToken(@Nullable Context context) {
        Context appContext = resolveContext(context);
        if (appContext == null) {
            return "";
        }
        SharedPreferences prefs =
                appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A stored token is reused, so all senders and receivers of the app read the same value.
        String token = prefs.getString(PREF_BRIDGE_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        // The first call stores a random UUID with a synchronous commit and returns it only if the
        // write succeeded.
        String nextToken = UUID.randomUUID().toString();
        return prefs.edit().putString(PREF_BRIDGE_TOKEN, nextToken).commit()
                ? nextToken : "";
    }

    /**
     * Rebuilds the remote snapshot from the extras written by sendRemoteEvent.
     */
    private RemoteEvent remoteEventFrom(@NonNull Intent intent) {
        return new RemoteEvent(
                intent.getIntExtra(EXTRA_REMOTE_PID, -1),
                intent.getStringExtra(EXTRA_REMOTE_PROCESS),
                intent.getStringExtra(EXTRA_REMOTE_ACTIVITY),
                intent.getLongExtra(EXTRA_REMOTE_ELAPSED_MS, 0L),
                intent.getIntExtra(EXTRA_REMOTE_PAUSE_COUNT, 0)
        );
    }

    final boolean isRemoteRewardActivity(@NonNull Context context,
                                         @Nullable Activity activity) {
        // Guards the getWindow call below against destroyed or null activities.
        if (ActivityUtil.isActivityNotAlive(activity)) {
            return false;
        }
        // Window focus marks the activity the user is currently interacting with; without a window
        // or decor view the answer is false.
        View target = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        return target != null && target.hasWindowFocus();
    }

    /**
     * 广播消息体
     * 拉起状态
     */
    public static final class RemoteEvent {
        /**
         * Pid of the remote process that sent the event, or -1 when absent.
         */
        public final int pid;
        public final String process;
        public final String activity;
        public final long elapsedMs;
        public final int pauseCount;

        /**
         * Null process and activity names are stored as empty strings so callbacks need no null
         * checks.
         */
        public RemoteEvent(int pid, String process, String activity, long elapsedMs, int pauseCount) {
            this.pid = pid;
            this.process = process != null ? process : "";
            this.activity = activity != null ? activity : "";
            this.elapsedMs = elapsedMs;
            this.pauseCount = pauseCount;
        }
    }

    /**
     * Per-session state in the remote process; the counters are overwritten by updateRemoteStats
     * before each event.
     */
    public static final class RemoteSession {
        public final String sessionId;
        public final int ownerPid;
        /**
         * Set in startRemoteSession before the session is put into the map, and stopped when the
         * session ends.
         */
        public CapsuleOverlayController capsule;
        public String activityName = "";
        public long elapsedMs;
        public int pauseCount;

        public RemoteSession(String sessionId, int ownerPid) {
            this.sessionId = sessionId;
            this.ownerPid = ownerPid;
        }
    }
}
