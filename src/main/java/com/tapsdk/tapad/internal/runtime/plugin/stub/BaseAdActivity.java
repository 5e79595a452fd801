/*
 * Hosts one full-screen ad surface driven by a WebAssembly module: onCreate reads a surface id and
 * instance id from the launching intent, pulls the module, ad data, render function name and
 * SurfaceConfig from the runtime's surface session, registers itself on that session and attaches
 * a DirichletViewManager to a FrameLayout. Rendering with the default "ad_render" function waits
 * until the layout size and safe-area insets match on two consecutive accepted samples taken 16 ms
 * apart, then calls the module with sizes and insets in dp; later layout or configuration changes
 * rerun that check. Lifecycle, focus, permission, memory and intent callbacks reach the runtime
 * only while the instance is live and the module exports "wasm_dispatch_event". Events coming back
 * from the module open a landing-page dialog, start an install flow or finish the screen, and
 * rewarded ads report show, touch and close through IoniaManager.
 */
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tapsdk.tapad.AdTrackingData;
import com.tapsdk.tapad.DownloadEventReporter;
import com.tapsdk.tapad.AdFormat;
import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.CacheFileResolver;
import com.tapsdk.tapad.DirichletViewManager;
import com.tapsdk.tapad.IoniaManager;
import com.tapsdk.tapad.LandingPageDialog;
import com.tapsdk.tapad.NavigationHolder;
import com.tapsdk.tapad.RewardAdController;
import com.tapsdk.tapad.SharedTimestamp;
import com.tapsdk.tapad.SystemBars;
import com.tapsdk.tapad.WasmInstance;
import com.tapsdk.tapad.WasmInstance.Callback2;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.stub.activity.Stub_Install_or_OpenApp_Translucent_Activity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Callback2 so the surface session, which keeps this object in its pending list through
 * a weak reference, can deliver events and closing to it and ask whether it is still usable.
 */
public abstract class BaseAdActivity extends Activity implements WasmInstance.Callback2 {
    public static final int DEFAULT_FLAG = 0;

    /**
     * Surface configuration applied by the stub Activity.
     */
    public static final class SurfaceConfig {
        /**
         * Defaults used when the session supplies no config: both bars shown, navigation hidden on
         * focus, screen kept on and every color black.
         */
        public boolean showStatusBar = true;
        public boolean showNavigationBar = true;
        public boolean hideNavigationOnFocus = true;
        public boolean keepScreenOn = true;
        public int statusBarColor = Color.BLACK;
        public int navigationBarColor = Color.BLACK;
        public int backgroundColor = Color.BLACK;
        /** Ad type; rewarded ads are reported through IoniaManager. */
        public AdFormat adType = null;
        /** Surface layout kind: PORTRAIT / LANDSCAPE, controls viewport orientation validation. */
        public String surfaceKind = null;
    }

    /** Surface screens alive now. */
    public static int activeCount;
    /**
     * Both ids stay -1 when the intent lacks the extra and no session overrides them; onCreate
     * treats any negative id as invalid and finishes.
     */
    public int instanceId = -1;
    public int surfaceId = -1;
    public WasmModule wasmModule;
    /**
     * Name of the module export to render with; only the default "ad_render" goes through viewport
     * stabilization and is swapped for its safe-area variant.
     */
    public String renderFunction = "ad_render";
    public SurfaceConfig adConfig = new SurfaceConfig();
    public Object adData;
    public FrameLayout contentLayout;
    public DirichletViewManager surfaceRenderer;
    /**
     * Set once the renderer is attached in onCreate; onDestroy sends the destroy event to the
     * module only when this is true, so a screen that finished during validation never sends one.
     */
    public boolean surfaceAttached;
    /**
     * Makes the rewarded show report go out once, and lets onDestroy send a close only after a
     * show.
     */
    public boolean rewardReported;

    // viewport stabilization
    public boolean viewportSettled;
    /**
     * True while a chain of viewport checks is queued, so new triggers do not start a second
     * chain.
     */
    public boolean resizeScheduled;
    /**
     * Set when the initial render is deferred for stabilization; the layout and configuration
     * listeners only act while it is true.
     */
    public boolean renderPending;
    /**
     * The render action the stabilization chain runs once the viewport settles; it runs again
     * after each later accepted resize.
     */
    public Runnable pendingRender;
    /**
     * Size in px and insets in dp recorded at the last settle, compared against fresh values to
     * skip redundant rerenders.
     */
    public int settledWidth = -1;
    public int settledHeight = -1;
    public float[] settledInsets = null;
    /**
     * Token for check chains: each schedule and onDestroy increments it, and a queued check whose
     * token no longer matches exits at once, so only the newest chain can render.
     */
    public int resizeSequence;

    // layout listener for post-settle changes
    public final Runnable viewportUpdater = this::onViewportResize;
    public final View.OnLayoutChangeListener layoutListener = this::onLayoutChanged;

    // ============= lifecycle =============

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Android 8.0 (API 26): 在 super.onCreate() 之前清除 Activity 的方向设置
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // The private framework field is reached by reflection; any failure is swallowed so
            // creation proceeds with the declared orientation.
            try {
                Field mActivityInfoField = Activity.class.getDeclaredField("mActivityInfo");
                mActivityInfoField.setAccessible(true);
                ActivityInfo mActivityInfo = (ActivityInfo) mActivityInfoField.get(this);
                if (mActivityInfo != null && mActivityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    mActivityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                }
                mActivityInfoField.setAccessible(false);
            } catch (Exception ignored) {
            }
        }

        super.onCreate(savedInstanceState);
        // activeCount rises here and falls in onDestroy, which also runs for screens that finish
        // early below, so the count stays balanced.
        activeCount++;
        Intent sourceIntent = getIntent();
        surfaceId = sourceIntent.getIntExtra(KEY_SURFACE_ID, -1);
        instanceId = sourceIntent.getIntExtra(KEY_DIRICHLET_ID, -1);

        // 从 surface 会话获取配置
        WasmInstance surfaceSession = DirichletRuntime.getInstance().surfaceSessions().getSession(surfaceId);
        // Session values win over the intent: the instance id is replaced with the session's
        // timeoutMs field, and a missing stub config falls back to defaults; without a session the
        // config keeps its field defaults.
        if (surfaceId >= 0 && surfaceSession != null) {
            instanceId = surfaceSession.timeoutMs;
            wasmModule = surfaceSession.module;
            adData = surfaceSession.host;
            renderFunction = surfaceSession.name;
            adConfig = surfaceSession.stub != null ? surfaceSession.stub : new SurfaceConfig();
        }

        // 设置 Activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before setContentView, as Android requires; screen-on
        // and bar styling come from the resolved config.
        if (adConfig.keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applySystemBarsStyle();

        // 内容延伸到系统栏及刘海区域
        Window activityWindow = getWindow();
        // Each step is gated by API level, and any exception is ignored so a window that rejects
        // these settings still shows.
        if (activityWindow != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activityWindow.setDecorFitsSystemWindows(false);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams windowParams = activityWindow.getAttributes();
                    // API 30 and up lets content extend under the cutout on every edge; API 28 and
                    // 29 only on the short edges.
                    windowParams.layoutInDisplayCutoutMode =
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    activityWindow.setAttributes(windowParams);
                }
            } catch (Exception ignored) {
            }
        }

        // 验证 WASM 模块可用性
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // Any missing piece ends the screen at once and tears down the session; onDestroy still
        // follows and performs its own cleanup.
        if (surfaceId < 0 || instanceId < 0 || wasmModule == null || !runtime.isInstanceLive(instanceId)) {
            runtime.destroySurfaceSessionFromActivity(surfaceId);
            finish();
            return;
        }

        // 注册到 surface 会话
        WasmInstance session = runtime.surfaceSessions().getSession(surfaceId);
        if (session != null) {
            // Under the session lock, entries that were collected or whose isActive returns true
            // are pruned before this one is added; a closed session gets no registration. Weak
            // references keep the session from holding the activity alive.
            synchronized (session.lock) {
                if (!session.closed) {
                    Iterator<WeakReference<Callback2>> iterator = session.pending.iterator();
                    while (iterator.hasNext()) {
                        Callback2 callback = iterator.next().get();
                        if (callback == null || callback.isActive()) {
                            iterator.remove();
                        }
                    }
                    session.pending.add(new WeakReference<>(this));
                }
            }
        }

        // 创建布局
        contentLayout = new FrameLayout(this);
        contentLayout.setBackgroundColor(getBackgroundColor());
        setContentView(contentLayout);
        // The listener triggers viewport rechecks after the first settle and is removed in
        // onDestroy.
        contentLayout.addOnLayoutChangeListener(layoutListener);

        // 创建并注册渲染器
        surfaceRenderer = new DirichletViewManager(this, contentLayout);
        // Attached again in every onResume and detached in onDestroy.
        runtime.attachSurfaceRenderer(surfaceId, surfaceRenderer);
        surfaceAttached = true;

        // 奖励广告 show 上报
        if (adConfig != null && adConfig.adType == AdFormat.RewardedAd
                && adData instanceof RewardAdController && !rewardReported) {
            // Only rewarded ads whose ad data is a RewardAdController report a show; getRewardKey
            // and getRequestUuid cast adData, so this check must come first.
            IoniaManager.INSTANCE.show(getRewardKey(), getRequestUuid());
            rewardReported = true;
        }

        // 初始渲染
        if (wasmModule != null) {
            // A null function name falls back to the default.
            String function = renderFunction != null ? renderFunction : "ad_render";
            Runnable render = () -> invokeRenderFunction(function);
            // Only the default function is deferred until the viewport is stable and then calls
            // its safe-area variant; any other function is posted to the layout's queue at once.
            boolean wantsSafeArea = "ad_render".equals(function);
            if (wantsSafeArea) {
                renderPending = true;
                pendingRender = render;
                // On a fresh create viewportSettled is still false, so this normally goes straight
                // to scheduling the first check chain, labeled "initial".
                if (contentLayout != null && !isActive()) {
                    if (viewportSettled) {
                        int width = contentLayout.getWidth();
                        int height = contentLayout.getHeight();
                        if (!isViewportAccepted(width, height))
                            return;
                        float[] insets = getSafeAreaInsets();
                        if (Math.abs(width - settledWidth) < 2 && Math.abs(height - settledHeight) < 2 && sameInsets(insets, settledInsets))
                            return;
                    }
                    if (!resizeScheduled)
                        scheduleViewportCheck(pendingRender, "initial");
                }
            }
            else {
                // Non-default functions render once, after the layout's queued work, without
                // waiting for stabilization or rerendering on resize.
                contentLayout.post(render);
            }
        }
        else {
            finish();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on a rewarded ad is also passed to IoniaManager before normal dispatch; the
        // return value comes only from the default dispatch.
        if (adConfig != null && adConfig.adType == AdFormat.RewardedAd && adData instanceof RewardAdController)
            IoniaManager.INSTANCE.dispatchMotionEvent(getRewardKey(), getRequestUuid(), ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reads the request id under the extraInfo lock; callers must ensure adData is a
     * RewardAdController or the cast throws.
     */
    public final String getRequestUuid() {
        RewardAdController ctrl = (RewardAdController) adData;
        synchronized (ctrl.extraInfo) {
            return RewardAdController.stringOf(ctrl.extraInfo.get("req_uuid"));
        }
    }

    /**
     * Returns an empty key when there is no request id; otherwise the controller's trackId, or the
     * request id plus "#wasm_reward" when trackId is empty, so request id "r1" with no trackId
     * gives "r1#wasm_reward".
     */
    public final String getRewardKey() {
        RewardAdController ctrl = (RewardAdController) adData;
        String uuid = getRequestUuid();
        if(TextUtils.isEmpty(uuid)) {
            return "";
        }
        return TextUtils.isEmpty(ctrl.trackId) ? uuid.concat("#wasm_reward") : ctrl.trackId;
    }

    /**
     * Back presses are swallowed; the screen closes only through finish calls driven by the
     * runtime, module events or failed checks.
     */
    @Override
    public final void onBackPressed() {
        // disable back key
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bar styling is reapplied on every focus gain; the focus change itself reaches the module
        // only through runWhenLive.
        if (hasFocus)
            applySystemBarsStyle();
        runWhenLive(() -> DirichletRuntime.getInstance().triggerWindowFocusChanged(instanceId, surfaceId, hasFocus));
    }

    @Override
    public final void onResume() {
        super.onResume();
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // A negative instance id skips this check; otherwise a dead instance finishes the screen
        // before anything is forwarded.
        if (instanceId >= 0 && !runtime.isInstanceLive(instanceId)) {
            finish();
            return;
        }
        applySystemBarsStyle();
        // The renderer created in onCreate is attached again on each resume.
        if (surfaceRenderer != null)
            runtime.attachSurfaceRenderer(surfaceId, surfaceRenderer);
        // Resume, pause and destroy reach the module only when it exports the dispatch function.
        if (wasmModule != null && wasmModule.hasFunction("wasm_dispatch_event"))
            runtime.triggerResume(instanceId, surfaceId);
    }

    @Override
    public final void onPause() {
        super.onPause();
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // Unlike onResume, a dead instance does not finish the screen here; the pause is simply
        // not forwarded.
        if (!runtime.isInstanceLive(instanceId))
            return;
        if (wasmModule != null && wasmModule.hasFunction("wasm_dispatch_event"))
            runtime.triggerPause(instanceId, surfaceId);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        activeCount--;

        // 奖励广告 close 上报
        if (rewardReported && adConfig != null && adConfig.adType == AdFormat.RewardedAd
                && adData instanceof RewardAdController) {
            // A close is sent only if a show was sent, pairing each show with one close.
            IoniaManager.INSTANCE.close(getRewardKey(), getRequestUuid());
            rewardReported = false;
        }

        // 清理 viewport 状态
        resizeSequence++;
        // With resizeSequence just incremented, any queued check exits at its token test instead
        // of touching the released layout.
        resizeScheduled = false;

        // 停止布局监听
        if (contentLayout != null) {
            // Pending debounced rechecks and the layout listener are dropped so they cannot fire
            // after the layout is released.
            contentLayout.removeCallbacks(viewportUpdater);
            contentLayout.removeOnLayoutChangeListener(layoutListener);
        }

        // 清理 WASM 渲染器
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        boolean live = runtime.isInstanceLive(instanceId);
        // The destroy event goes to the module only if the renderer was attached, the instance is
        // still live and the module exports the dispatch function; it is sent before the renderer
        // is detached.
        boolean shouldDestroy = surfaceAttached
                && live
                && wasmModule != null
                && wasmModule.hasFunction("wasm_dispatch_event");
        if (shouldDestroy)
            runtime.triggerDestroy(instanceId, surfaceId);
        if (surfaceRenderer != null) {
            // Detach comes before cleanup, and the field is cleared so nothing renders into it
            // afterwards.
            runtime.detachSurfaceRenderer(surfaceId, surfaceRenderer);
            surfaceRenderer.cleanup();
            surfaceRenderer = null;
        }
        WasmInstance surfaceSession = runtime.surfaceSessions().getSession(surfaceId);
        if (surfaceSession != null) {
            synchronized (surfaceSession.lock) {
                // Removes this activity and any collected entries from the session's pending list
                // under the same lock used at registration.
                Iterator<WeakReference<Callback2>> iterator = surfaceSession.pending.iterator();
                while (iterator.hasNext()) {
                    Callback2 callback = iterator.next().get();
                    if (callback == null || callback == this)
                        iterator.remove();
                }
            }
        }
        // The session is torn down only after this screen has left its pending list; pending
        // enrich reports are flushed afterwards.
        runtime.destroySurfaceSessionFromActivity(surfaceId);
        IoniaManager.INSTANCE.flushPendingEnrich();
        // 清理引用
        contentLayout = null;
        wasmModule = null;
        adData = null;
        pendingRender = null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent is reduced to a JSON summary by describeIntent before being forwarded.
        runWhenLive(() -> DirichletRuntime.getInstance().triggerActivityResult(requestCode, resultCode, describeIntent(data)));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        runWhenLive(() -> DirichletRuntime.getInstance().triggerNewIntent(describeIntent(intent)));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        runWhenLive(() -> dispatchPermissionResult(requestCode, permissions, grantResults));
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        // Low memory is reported to the module as the most severe trim level,
        // TRIM_MEMORY_COMPLETE.
        runWhenLive(() -> DirichletRuntime.getInstance().triggerMemoryPressure(ComponentCallbacks2.TRIM_MEMORY_COMPLETE));
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        runWhenLive(() -> DirichletRuntime.getInstance().triggerMemoryPressure(level));
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySystemBarsStyle();
        // A null configuration is reported as orientation and size 0.
        final int orientation = newConfig != null ? newConfig.orientation : 0;
        final int screenW = newConfig != null ? newConfig.screenWidthDp : 0;
        final int screenH = newConfig != null ? newConfig.screenHeightDp : 0;

        runWhenLive(() -> DirichletRuntime.getInstance().triggerConfigurationChanged(orientation, screenW, screenH));

        // 延迟重新检查 viewport
        if (contentLayout != null && renderPending) {
            // A burst of configuration changes collapses into one recheck 64 ms after the last
            // one, and only while a deferred render exists.
            contentLayout.removeCallbacks(viewportUpdater);
            contentLayout.postDelayed(viewportUpdater, 64L);
        }
    }

    // ============= surface lifecycle =============

    @Override
    public final boolean isActive() {
        // Returns true when the activity is finishing or, on API 17 and up, already destroyed; the
        // session prunes registered entries for which it is true.
        return isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed());
    }

    @Override
    public final void onEvent(String eventName, String payloadJson) {
        dispatchEvent(eventName, payloadJson);
    }

    @Override
    public final void onClosed() {
        // Finishing is posted to the UI thread and skipped when the activity is already finishing
        // or destroyed.
        runOnUiThread(() -> {
            if (!isActive()) {
                finish();
            }
        });
    }

    // ============= API =============

    public int getBackgroundColor() {
        // Subclasses may override the layout background; by default it comes from the config.
        return adConfig.backgroundColor;
    }

    public boolean isTranslucentLandscape() {
        // Selects the landscape variant for both bars in applySystemBarsStyle.
        return this instanceof LandscapeTranslucentActivity;
    }

    public final void dispatchEvent(String eventName, String payloadJson) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        // Events for a dead instance are dropped; live ones are handled on the UI thread, since
        // they may show dialogs or start activities.
        if (!runtime.isInstanceLive(instanceId))
            return;
        runOnUiThread(() -> handleEvent(eventName, payloadJson));
    }

    private void handleEvent(String eventName, String json) {
        switch (eventName) {
            // An empty event name or "onError" finishes the screen; unknown names fall through and
            // do nothing.
            case "":
            case "onError":
                finish();
                return;
            case "open_internal_webview":
                // resultCode stays -1 unless a dialog is shown, then 1. With a positive sessionId
                // the runtime gets (0, sessionId, 2) on success and (1, sessionId, -1) otherwise;
                // a payload that fails to parse leaves sessionId at -1 and reports nothing.
                int resultCode = -1;
                int sessionId = -1;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String url = jsonObject.optString("url", "");
                    String title = jsonObject.optString("title", "");
                    sessionId = jsonObject.optInt("sessionId", -1);
                    if (!url.isEmpty()) {
                        // start fragment
                        DialogFragment fragment = createWebFragment(jsonObject,
                                adConfig != null ? adConfig.adType : null, instanceId, surfaceId);
                        if (fragment != null) {
                            fragment.show(getFragmentManager(), "");
                            resultCode = 1;
                        }
                    }
                } catch (Exception ignored) {
                }

                if (sessionId > 0) {
                    DirichletRuntime.getInstance().triggerInteractionEvent(instanceId, surfaceId, resultCode > 0 ? 0 : 1, sessionId, resultCode > 0 ? 2 : resultCode);
                }
                break;

            case "onInstallApk":
                try {
                    // A null payload is parsed as an empty object, which then depends on the cache
                    // lookup.
                    JSONObject jsonObject = new JSONObject(json != null ? json : "{}");
                    String path = jsonObject.optString("filePath", "");
                    boolean hasPath = !TextUtils.isEmpty(path);
                    File apkFile = null;
                    if (hasPath) {
                        apkFile = new File(path);
                        if (!apkFile.exists()) {
                            apkFile = null;
                        }
                    }
                    // A filePath that is empty or names no existing file falls back to
                    // CacheFileResolver; if that also yields no existing file, nothing is
                    // installed.
                    if (apkFile == null) {
                        // filePath 缺失或不存在时回落到缓存 APK 查找
                        apkFile = CacheFileResolver.findCachedApk(this, jsonObject);
                        if (apkFile == null || !apkFile.exists()) {
                            break;
                        }
                    }
                    AdFormat adType = adConfig != null ? adConfig.adType : null;
                    // The tracking data is built with the configured ad type, possibly null, and
                    // is itself null when packageName is absent; only the intent and the error
                    // report get the interstitial default.
                    AdTrackingData installData = buildInstallTask(jsonObject, adType);
                    if (adType == null) {
                        adType = AdFormat.InterstitialAd;
                    }
                    // 点击频繁限制：500ms
                    long now = SystemClock.elapsedRealtime();
                    // Taps within 500 ms of the last accepted one are dropped, and only accepted
                    // taps move the static timestamp: accepted at 1000 ms, dropped at 1400,
                    // accepted at 1501.
                    if((now - SharedTimestamp.timestamp) <= 500L) {
                        break;
                    } else {
                        SharedTimestamp.timestamp = now;
                    }
                    // The application context from AppContextHolder is preferred over this
                    // activity's, hence the NEW_TASK flag on the intent below.
                    Context context = AppContextHolder.context != null
                            ? AppContextHolder.context.getApplicationContext()
                            : getApplicationContext();
                    if (context == null) {
                        break;
                    }
                    try {
                        // 按需先走过渡页判定
                        if (NavigationHolder.preConversionHook != null) {
                            // When a pre-conversion hook is registered it is offered the
                            // navigation first, marked as an install source that requires an
                            // intermediate page; the install screen is started afterwards
                            // regardless of what the hook did.
                            HashMap<String, Object> eligCtx = new HashMap<String, Object>();
                            eligCtx.put("intermediate_page_required", 1);
                            eligCtx.put("src", "install");
                            NavigationHolder.preConversionHook.handleNavigationIfEligible(context, eligCtx);
                        }
                        Intent bridgeIntent = Stub_Install_or_OpenApp_Translucent_Activity.createIntent(context, apkFile, installData, adType);
                        bridgeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(bridgeIntent);
                    } catch (Throwable e) {
                        // 安装容器打开失败
                        if (installData != null) {
                            // A failure to open the install screen is reported only when tracking
                            // data exists, with the exception message or "unknown".
                            DownloadEventReporter.reportInstallError(installData, adType, 0, e.getMessage() != null ? e.getMessage() : "unknown", "open_container_fail", "install_controller");
                        }
                    }
                } catch (Throwable e) {
                }
                break;
        }
    }

    /**
     * Intent extra keys read in onCreate; the launcher must put the ids under these names.
     */
    private final static String KEY_DIRICHLET_ID = "instance_id";
    private final static String KEY_SURFACE_ID = "surface_id";

    /**
     * Builds a JSON summary with action, type, package, data URI and a hasExtras flag, each only
     * when present; extra values are not copied, and a null intent gives an empty object.
     */
    public static String describeIntent(Intent intent) {
        JSONObject json = new JSONObject();
        if (intent == null) {
            return json.toString();
        }
        try {
            String action = intent.getAction();
            if (action != null) {
				json.put("action", action);
            }
            String type = intent.getType();
            if (type != null) {
				json.put("type", type);
            }
            String packageName = intent.getPackage();
            if (packageName != null) {
				json.put("package", packageName);
            }
            if (intent.getData() != null) {
				Uri uri = intent.getData();
				String str = uri.toString();
				if (str != null) {
					json.put("data", str);
				}
            }
            if (intent.getExtras() != null)
				json.put("hasExtras", true);
        } catch (Throwable e) {
        }
        return json.toString();
    }

    /**
     * Pairs each permission with its grant result; a missing or short results array counts as
     * denied, so permissions [A, B] with results [0] yields A granted and B denied. Each item
     * carries the raw code and a boolean.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        int count = permissions != null ? permissions.length : 0;
        for (int i = 0; i < count; ++i) {
            JSONObject item = new JSONObject();
            int grant = grantResults != null && i < grantResults.length ? grantResults[i] : PackageManager.PERMISSION_DENIED;
            try {
                item.put("permission", permissions[i]);
                item.put("grantResult", grant);
                item.put("granted", grant == PackageManager.PERMISSION_GRANTED);
                array.put(item);
            } catch (Throwable e) {
                // ignore
            }
        }
        try {
            json.put("permissions", array);
        } catch (Throwable e) {
            // ignore
        }
        runtime.triggerPermissionResult(requestCode, json.toString());
    }

    /**
     * Returns null without a packageName; requestId, trackId and appName stay null when absent,
     * size and media id default to 0, and empty URL or header lists become null.
     */
    public static AdTrackingData buildInstallTask(JSONObject data, AdFormat adType) {
        String packageName = data.optString("packageName", "");
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String requestId = data.optString("requestId", null);
        String trackId = data.optString("trackId", null);
        String appName = data.optString("appName", null);
        long apkSize = data.optLong("apkSize", 0L);
        long mediaId = data.optLong("mediaId", 0L);
        ArrayList<String> installStartMonitorUrls = parseUrlList(data.optJSONArray("installStartMonitorUrls"));
        ArrayList<String> installedMonitorUrls = parseUrlList(data.optJSONArray("installedMonitorUrls"));
        ArrayList<DynamicHeader> installStartHeaders = parseDynamicHeaders(data.optJSONArray("installStartMonitorHeaders"));
        ArrayList<DynamicHeader> installedHeaders = parseDynamicHeaders(data.optJSONArray("installedMonitorHeaders"));
        // Fields the payload does not supply are passed as null in their positions.
        return new AdTrackingData(
                requestId,
                null,
                trackId,
                null,
                packageName,
                appName,
                null,
                apkSize,
                mediaId,
                adType,
                installStartMonitorUrls,
                installedMonitorUrls,
                installStartHeaders,
                installedHeaders
        );
    }

    /**
     * Returns null for an empty url. Request and track ids accept snake_case or camelCase keys,
     * and instance and surface ids fall back to the caller's values.
     */
    public static LandingPageDialog createWebFragment(JSONObject data, AdFormat adType, int fallbackInstanceId, int fallbackSurfaceId) {
        String url = data.optString("url", "");
        if (TextUtils.isEmpty(url))
            return null;
        String requestId = data.optString("request_id", data.optString("requestId", ""));
        String trackId = data.optString("track_id", data.optString("trackId", ""));
        int sessionId = data.optInt("sessionId", -1);
        int instanceId = data.optInt("instanceId", fallbackInstanceId);
        int surfaceId = data.optInt("surfaceId", fallbackSurfaceId);
        // Download fields are read from a nested android_download object when present, otherwise
        // from the top level.
        JSONObject android = data.optJSONObject("android_download");

        if (android == null) {
            android = data;
        }
        // snake_case 字段优先，camelCase 兜底
        String packageName = android.optString("package_name", android.optString("packageName", ""));
        String appName = android.optString("app_name", android.optString("appName", ""));
        String apkMd5 = android.optString("apk_md5", android.optString("apkMd5", ""));
        // has() picks the snake_case key whenever it exists; if its value cannot be read as a
        // number the default -1 is used rather than the camelCase value.
        long apkSize = android.has("apk_size") ? android.optLong("apk_size", -1) : android.optLong("apkSize", -1);
        int apkVerifyType = android.has("apk_verify_type") ? android.optInt("apk_verify_type", -1) : android.optInt("apkVerifyType", -1);
        boolean trackInnerBrowser = data.optBoolean("track_landing", false);
        ArrayList<DynamicHeader> landingMonitorHeaders = parseDynamicHeaders(data.optJSONArray("landing_headers"));
        ArrayList<String> innerBrowserMonitorUrls = parseUrlList(data.optJSONArray("inner_browser_monitor_urls"));
        // The camelCase list is tried when the snake_case list is absent, empty or holds no
        // non-empty items, since parseUrlList returns null for all three.
        if (innerBrowserMonitorUrls == null) {
            innerBrowserMonitorUrls = parseUrlList(data.optJSONArray("innerBrowserMonitorUrls"));
        }
        String title = data.optString("title", "");
        LandingPageDialog fragment = new LandingPageDialog();
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("title", title);
        arguments.putString("request_id", requestId);
        arguments.putString("track_id", trackId);
        arguments.putBoolean("track_landing", trackInnerBrowser);
        arguments.putInt("session_id", sessionId);
        arguments.putInt("instance_id", instanceId);
        arguments.putInt("surface_id", surfaceId);
        // Lists are stored only when non-empty, and the dialog receives copies as Bundle array
        // lists.
        if (landingMonitorHeaders != null && !landingMonitorHeaders.isEmpty()) {
            arguments.putParcelableArrayList("landing_headers", new ArrayList<DynamicHeader>(landingMonitorHeaders));
        }
        if (innerBrowserMonitorUrls != null && !innerBrowserMonitorUrls.isEmpty()) {
            arguments.putStringArrayList("inner_browser_monitor_urls", new ArrayList<String>(innerBrowserMonitorUrls));
        }
        if (adType != null) {
            arguments.putString("ad_type", adType.name());
        }
        arguments.putString("package_name", packageName != null ? packageName : "");
        arguments.putString("app_name", appName != null ? appName : "");
        arguments.putString("apk_md5", apkMd5 != null ? apkMd5 : "");
        arguments.putLong("apk_size", apkSize);
        arguments.putInt("apk_verify_type", apkVerifyType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns null for a null or empty array and for one whose items are all empty or missing;
     * otherwise the non-empty items as strings, in order.
     */
    public static ArrayList<String> parseUrlList(JSONArray urls) {
        if (urls == null || urls.length() == 0) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>(urls.length());
        for (int i = 0; i < urls.length(); ++i) {
            String item = urls.optString(i, null);
            if (!TextUtils.isEmpty(item))
                result.add(item);
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Non-object entries are skipped and only string values are kept; mode defaults to 0 and name
     * to an empty string. Returns null when nothing was parsed.
     */
    public static ArrayList<DynamicHeader> parseDynamicHeaders(JSONArray headers) {
        if (headers == null || headers.length() == 0) return null;
        ArrayList<DynamicHeader> result =
                new ArrayList<DynamicHeader>(headers.length());
        for (int i = 0; i < headers.length(); ++i) {
            JSONObject item = headers.optJSONObject(i);
            if (item == null) continue;
            JSONArray valueList = item.optJSONArray("valueList");
            ArrayList<String> values = new ArrayList<String>(valueList != null ? valueList.length() : 0);
            if (valueList != null) {
                for (int j = 0; j < valueList.length(); ++j) {
                    Object value = valueList.opt(j);
                    if (value instanceof String) values.add((String) value);
                }
            }
            result.add(new DynamicHeader(item.optInt("mode", 0), item.optString("name", ""), values));
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Four cases by which bars are shown: when both are, the landscape or normal variant is used;
     * when a bar is hidden, its configured color is still applied to it.
     */
    public final void applySystemBarsStyle() {
        if (adConfig.showStatusBar && adConfig.showNavigationBar) {
            if (isTranslucentLandscape()) {
                SystemBars.applyBothBarsLandscape(this, adConfig.hideNavigationOnFocus);
            } else {
                SystemBars.applyBothBars(this, adConfig.hideNavigationOnFocus);
            }
        }
        else if (adConfig.showStatusBar) {
            SystemBars.applyStatusBarOnly(this, adConfig.hideNavigationOnFocus);
            if (!adConfig.showNavigationBar) {
                SystemBars.setNavigationBarColor(this, adConfig.navigationBarColor);
            }
        }
        else if (adConfig.showNavigationBar) {
            SystemBars.applyNavigationBarOnly(this, adConfig.hideNavigationOnFocus);
            SystemBars.setStatusBarColor(this, adConfig.statusBarColor);
        }
        else {
            SystemBars.setStatusBarColor(this, adConfig.statusBarColor);
            SystemBars.setNavigationBarColor(this, adConfig.navigationBarColor);
        }
    }

    /**
     * Runs the action synchronously on the caller's thread, and only when the module exports
     * "wasm_dispatch_event" and the instance is still live.
     */
    public final void runWhenLive(Runnable action) {
        if (wasmModule == null || !wasmModule.hasFunction("wasm_dispatch_event"))
            return;
        if (!DirichletRuntime.getInstance().isInstanceLive(instanceId))
            return;
        action.run();
    }

    // ============= viewport stabilization =============

    private void onViewportResize() {
        // Posted through viewportUpdater after configuration or layout changes; does nothing once
        // the layout is released, no render is pending or the activity is finishing.
        if (contentLayout == null || pendingRender == null || isActive())
            return;

        // After a settle, a size within 1 px and insets within 0.5 dp of the settled values count
        // as unchanged, and a viewport of the wrong orientation is ignored until a valid one
        // arrives.
        if (viewportSettled) {
            int width = contentLayout.getWidth();
            int height = contentLayout.getHeight();
            if (!isViewportAccepted(width, height))
                return;
            float[] insets = getSafeAreaInsets();
            if (Math.abs(width - settledWidth) < 2 && Math.abs(height - settledHeight) < 2
                    && sameInsets(insets, settledInsets)) {
                return;
            }
        }

        if (!resizeScheduled)
            scheduleViewportCheck(pendingRender, "viewport resize");
    }

    private void onLayoutChanged(View v, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Active only after the first settle; before that the check chain itself polls the size.
        if (!renderPending || !viewportSettled || contentLayout == null)
            return;

        int newWidth = right - left;
        int newHeight = bottom - top;
        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;

        // Zero sizes and layout passes that keep the same size are ignored.
        if (newWidth > 0 && newHeight > 0 && (newWidth != oldWidth || newHeight != oldHeight)) {
            if (!isViewportAccepted(newWidth, newHeight))
                return;
            float[] insets = getSafeAreaInsets();
            if (Math.abs(newWidth - settledWidth) < 2 && Math.abs(newHeight - settledHeight) < 2
                    && sameInsets(insets, settledInsets)) {
                return;
            }
            // Rechecks are debounced to 64 ms after the last qualifying layout change, through the
            // same viewportUpdater used for configuration changes.
            if (contentLayout != null && renderPending) {
                contentLayout.removeCallbacks(viewportUpdater);
                contentLayout.postDelayed(viewportUpdater, 64L);
            }
        }
    }

    private void invokeRenderFunction(String function) {
        // The activity or instance may have gone away while the render was queued; then the screen
        // finishes instead of rendering.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
                || !DirichletRuntime.getInstance().isInstanceLive(instanceId)) {
            finish();
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        int width = contentLayout != null ? contentLayout.getWidth() : 0;
        int height = contentLayout != null ? contentLayout.getHeight() : 0;

        // Before the first layout pass the size comes from the window bounds (API 30+) or the real
        // display metrics; only the older path also switches to those metrics' density.
        if (width <= 0 || height <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
                width = bounds.width();
                height = bounds.height();
            }
            else {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                density = metrics.density;
                width = metrics.widthPixels;
                height = metrics.heightPixels;
            }
        }

        // Sizes are sent in dp: 1080 px at density 2.75 gives about 392.7 dp.
        float widthDp = width / density;
        float heightDp = height / density;
        float[] insets = getSafeAreaInsets();

        // The default function is swapped for its safe-area export, which receives insets in top,
        // right, bottom, left order; other functions get only the size.
        if ("ad_render".equals(function)) {
            wasmModule.callVoid("ad_render_surface_with_safe_area", instanceId, surfaceId,
                    widthDp, heightDp, insets[0], insets[1], insets[2], insets[3]);
        }
        else {
            wasmModule.callVoid(function, instanceId, surfaceId, widthDp, heightDp);
        }
    }

    /**
     * One poll in a chain. Its mutable state lives in one-element arrays shared by all polls of
     * the same chain.
     */
    private void checkViewportSettled(int token, int[] lastWidth, int[] lastHeight,
                                      float[][] lastInsets, int[] stableCount, String label,
                                      Runnable onSettled, int[] attempt, Runnable[] checkRunnable) {
        // A newer chain or onDestroy has bumped resizeSequence, so this stale poll stops without
        // touching resizeScheduled, which the newer owner manages.
        if (token != resizeSequence)
            return;
        if (isActive() || !DirichletRuntime.getInstance().isInstanceLive(instanceId)) {
            resizeScheduled = false;
            return;
        }
        View view = contentLayout;
        if (view == null) {
            resizeScheduled = false;
            return;
        }

        int width = view.getWidth();
        int height = view.getHeight();
        float[] insets = getSafeAreaInsets();
        boolean viewportOk = isViewportAccepted(width, height);

        // Stability needs an exactly equal size with insets within 0.5 dp between consecutive
        // accepted samples: 1080x2340 then 1080x2340 reaches count 2 and settles; any change
        // restarts at 1, and a rejected sample resets to 0.
        if (viewportOk && width == lastWidth[0] && height == lastHeight[0]
                && sameInsets(insets, lastInsets[0])) {
            stableCount[0]++;
        }
        else if (viewportOk) {
            stableCount[0] = 1;
            lastWidth[0] = width;
            lastHeight[0] = height;
            lastInsets[0] = insets;
        }
        else {
            stableCount[0] = 0;
            lastWidth[0] = width;
            lastHeight[0] = height;
            lastInsets[0] = insets;
        }

        // On settle the recorded values become the baseline for later comparisons, and the render
        // runs directly in this UI-thread poll.
        if (viewportOk && stableCount[0] >= 2) {
            resizeScheduled = false;
            viewportSettled = true;
            settledWidth = width;
            settledHeight = height;
            settledInsets = insets;
            onSettled.run();
            return;
        }

        // Gives up after 120 retries, about 1.9 s of 16 ms delays. If the viewport never settled,
        // an onError with code -2 goes to the surface callback, and the screen finishes when that
        // dispatch returns false or throws; after an earlier settle the chain just stops.
        if (attempt[0] >= 120) {
            resizeScheduled = false;
            String error = "surface viewport did not settle for " + label
                    + ", surfaceId=" + surfaceId + ", instanceId=" + instanceId
                    + ", viewport=" + width + "" + height + ", surfaceKind="
                    + (adConfig != null ? adConfig.surfaceKind : null);
            if (!viewportSettled) {
                try {
                    JSONObject payload = new JSONObject();
                    payload.put("code", -2);
                    payload.put("message", error);
                    if (!DirichletRuntime.getInstance().dispatchSurfaceCallback(surfaceId, "onError", payload.toString())) {
                        finish();
                    }
                } catch (Throwable e) {
                    finish();
                }
            }
            return;
        }
        // Reposts itself through the array slot, since a lambda cannot name itself.
        attempt[0]++;
        view.postDelayed(checkRunnable[0], 16L);
    }

    /**
     * Starts a new check chain that supersedes any earlier one through the token, and keeps
     * resizeScheduled set until the chain ends.
     */
    public final void scheduleViewportCheck(Runnable onSettled, String label) {
        if (contentLayout == null || onSettled == null)
            return;
        resizeScheduled = true;
        int token = ++resizeSequence;

        // Arrays let the lambdas update counters and last-seen values across polls, since captured
        // locals must be effectively final.
        int[] attempt = new int[]{0};
        int[] stableCount = new int[]{0};
        int[] lastWidth = new int[]{-1};
        int[] lastHeight = new int[]{-1};
        float[][] lastInsets = new float[][]{null};

        Runnable[] checkRunnable = new Runnable[1];
        checkRunnable[0] = () -> checkViewportSettled(token, lastWidth, lastHeight, lastInsets, stableCount, label, onSettled, attempt, checkRunnable);

        // The first poll is posted through the decor view and then the content layout, so it runs
        // no earlier than two queue turns later; a layout released in between ends the chain.
        Runnable start = () -> {
            View view = contentLayout;
            if (view == null) {
                resizeScheduled = false;
                return;
            }
            view.post(checkRunnable[0]);
        };
        getWindow().getDecorView().post(start);
    }

    /**
     * Rejects zero sizes. A configured surfaceKind wins over the subclass: a kind containing
     * LANDSCAPE needs width greater than height, one containing PORTRAIT needs height at least
     * width, and any other kind accepts all; a square 1080x1080 fails landscape and passes
     * portrait.
     */
    public final boolean isViewportAccepted(int width, int height) {
        if (width <= 0 || height <= 0)
            return false;
        String kind = adConfig != null ? adConfig.surfaceKind : null;
        if (!TextUtils.isEmpty(kind)) {
            String value = kind.toUpperCase(Locale.US);
            if (value.contains("LANDSCAPE"))
                return width > height;
            if (value.contains("PORTRAIT"))
                return height >= width;
            return true;
        }
        // Without a kind, the orientation comes from the subclass; other subclasses accept any
        // shape.
        if (this instanceof LandscapeActivity || this instanceof LandscapeTranslucentActivity)
            return width > height;
        if (this instanceof PortraitActivity || this instanceof PortraitTranslucentActivity)
            return height >= width;
        return true;
    }

    // ============= helpers =============

    public final float[] getSafeAreaInsets() {
        // Returns insets in dp as top, right, bottom, left, taking per side the larger of
        // window-metrics insets (API 30+) and the decor view's root insets (API 23+); older
        // devices get zeros. An exception keeps whatever was already gathered.
        float density = getResources().getDisplayMetrics().density;
        float top = 0, right = 0, bottom = 0, left = 0;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsets insets = getWindowManager().getCurrentWindowMetrics().getWindowInsets();
                float[] values = readInsets(insets, density);
                top = Math.max(top, values[0]);
                right = Math.max(right, values[1]);
                bottom = Math.max(bottom, values[2]);
                left = Math.max(left, values[3]);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
                if (insets != null) {
                    float[] values = readInsets(insets, density);
                    top = Math.max(top, values[0]);
                    right = Math.max(right, values[1]);
                    bottom = Math.max(bottom, values[2]);
                    left = Math.max(left, values[3]);
                }
            }
        } catch (Exception ignored) {
        }

        return new float[]{top, right, bottom, left};
    }

    /**
     * Converts px to dp. API 30+ unites system bars and the display cutout; older versions take
     * per side the larger of cutout safe insets (API 28+) and system window insets, so a 66 px
     * status bar at density 2.75 gives 24 dp. A null argument gives zeros.
     */
    public static float[] readInsets(WindowInsets insets, float density) {
        if (insets == null)
            return new float[]{0, 0, 0, 0};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Insets safe = insets.getInsets(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            return new float[]{safe.top / density, safe.right / density,
                    safe.bottom / density, safe.left / density};
        }

        float top = 0, right = 0, bottom = 0, left = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout != null) {
                top = displayCutout.getSafeInsetTop() / density;
                right = displayCutout.getSafeInsetRight() / density;
                bottom = displayCutout.getSafeInsetBottom() / density;
                left = displayCutout.getSafeInsetLeft() / density;
            }
        }

        @SuppressWarnings("deprecation")
        int topStable = insets.getSystemWindowInsetTop();
        @SuppressWarnings("deprecation")
        int rightStable = insets.getSystemWindowInsetRight();
        @SuppressWarnings("deprecation")
        int bottomStable = insets.getSystemWindowInsetBottom();
        @SuppressWarnings("deprecation")
        int leftStable = insets.getSystemWindowInsetLeft();
        top = Math.max(top, topStable / density);
        right = Math.max(right, rightStable / density);
        bottom = Math.max(bottom, bottomStable / density);
        left = Math.max(left, leftStable / density);

        return new float[]{top, right, bottom, left};
    }

    /**
     * The same array, or both null, counts as equal; otherwise each of the four sides must differ
     * by at most 0.5 dp, and a null or short second array is unequal.
     */
    public static boolean sameInsets(float[] a, float[] b) {
        if (a == b)
            return true;
        if (b == null || a.length < 4 || b.length < 4)
            return false;
        for (int i = 0; i < 4; ++i) {
            if (Math.abs(a[i] - b[i]) > 0.5f)
                return false;
        }
        return true;
    }
}
