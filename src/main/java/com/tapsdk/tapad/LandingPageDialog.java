/*
 * Shows an ad landing URL full screen in a WebView, under a bar with back and close buttons and a
 * progress bar, and reports tracking and interaction events along the way. onCreate copies the
 * fragment arguments into the public fields. onCreateView builds the views and a
 * WebViewDownloadController that handles downloads. onViewCreated starts the first load, and the
 * WebViewClient sends every navigation through shouldOpenUrl, which opens non-HTTP schemes in
 * other apps. onStart styles the window. Dismissal posts a runtime interaction event, and
 * onDestroyView reports the landing view and then destroys the controller and the WebView.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LandingPageDialog extends DialogFragment {
    public String url = "";
    public String requestId = "";
    public String trackId = "";
    /**
     * The -1 defaults mean "not supplied". The runtime interaction events fire only when sessionId
     * is positive, and the per-surface overload is used only when instanceId and surfaceId are
     * both positive too.
     */
    public int sessionId = -1;
    public int instanceId = -1;
    public int surfaceId = -1;
    /**
     * One-shot guard so that reportDismiss sends its interaction event at most once, even if
     * dismissal is signalled more than once.
     */
    public boolean interactionReported;
    /**
     * Set only when a load actually starts in onViewCreated. While it stays 0, both the dismiss
     * and the landing-view durations come out as 0.
     */
    public long openTime;
    public long pageStartTime;
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * Master switch read from the "track_landing" argument. When it is false, isTrackable is
     * false, so no landing, deeplink or landing-view reports go to AdSdkCore.
     */
    public boolean trackLanding;
    /**
     * Makes sure only the first trackable onPageFinished is recorded; later navigations in the
     * same dialog are not timed.
     */
    public boolean landingTracked;
    /**
     * Ensures the landing-view report in onDestroyView is sent once per instance.
     */
    public boolean closeReported;
    public String packageName = "";
    public String appName = "";
    public String apkMd5 = "";
    public long apkSize = -1L;
    public int apkVerifyType = -1;

    /** 关闭按钮 */
    public ImageView closeButton;
    

    /** 返回按钮 */
    public ImageView backButton;

    /**
     * Final list whose contents onCreate replaces, so the same object is later handed to the
     * WebViewDownloadController and read by shouldOpenUrl.
     */
    public final ArrayList<String> monitorUrls = new ArrayList<>();

    /**
     * Raw parcelable entries from the arguments, turned into a header map by UrlUtils.toHeaderMap
     * only when the first URL is loaded.
     */
    public final ArrayList landingHeaders = new ArrayList<>();

    public WebViewDownloadController landingTracker;

    public AdFormat adType;

    public LandingPageDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使用 DeviceDefault 主题，后续通过 SystemBars 统一设置状态栏样式
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_NoActionBar);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url", "");
            requestId = args.getString("request_id", "");
            trackId = args.getString("track_id", "");
            packageName = args.getString("package_name", "");
            appName = args.getString("app_name", "");
            apkMd5 = args.getString("apk_md5", "");
            apkSize = args.getLong("apk_size", -1L);
            apkVerifyType = args.getInt("apk_verify_type", -1);
            trackLanding = args.getBoolean("track_landing", false);
            sessionId = args.getInt("session_id", -1);
            instanceId = args.getInt("instance_id", -1);
            surfaceId = args.getInt("surface_id", -1);
            // Header and monitor lists are replaced only when the argument exists; otherwise they
            // keep whatever they already hold.
            ArrayList headers = args.getParcelableArrayList("landing_headers");
            if (headers != null) {
                landingHeaders.clear();
                landingHeaders.addAll(headers);
            }
            ArrayList<String> monitors = args.getStringArrayList("inner_browser_monitor_urls");
            if (monitors != null) {
                monitorUrls.clear();
                monitorUrls.addAll(monitors);
            }
            // adType stays null when the argument is missing or empty. A name that is not an
            // AdFormat constant also leaves it null, because valueOf throws
            // IllegalArgumentException and the catch sets null.
            String adTypeName = args.getString("ad_type", "");
            if (!TextUtils.isEmpty(adTypeName)) {
                try {
                    adType = AdFormat.valueOf(adTypeName);
                } catch (IllegalArgumentException ignored) {
                    adType = null;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // This root is also passed to WebViewDownloadController, which gets a view to attach to.
        FrameLayout container1 = new FrameLayout(getActivity());
        
        // 设置根布局白色背景
        container1.setBackgroundColor(Color.WHITE);
        
        // 确保容器撑满屏幕
        container1.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        
        // 内容布局也要撑满
        ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        content.setLayoutParams(contentParams);

        RelativeLayout top = new RelativeLayout(getActivity());
        top.setBackgroundColor(Color.WHITE);
        // The bar is 48dp tall. With density 2.75, dpToPx(48) gives (int)(132 + 0.5) = 132 px.
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPx(48)
        );
        top.setLayoutParams(topParams);

        this.backButton = new ImageView(getActivity());
        this.backButton.setImageResource(R.drawable.tapad_dirichlet_ic_back);
        this.backButton.setScaleType(ImageView.ScaleType.CENTER);
        this.backButton.setPadding(dpToPx(10), 0, dpToPx(20), 0);
        // Back walks the WebView history first and dismisses the dialog only when there is nothing
        // left to go back to.
        this.backButton.setOnClickListener(v -> {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                dismiss();
            }
        });
        
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                this.dpToPx(60), ViewGroup.LayoutParams.MATCH_PARENT
        );
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        this.backButton.setLayoutParams(backParams);
        top.addView(this.backButton);

        this.closeButton = new ImageView(getActivity());
        this.closeButton.setImageResource(R.drawable.tapad_dirichlet_ic_close);
        this.closeButton.setScaleType(ImageView.ScaleType.CENTER);
        this.closeButton.setPadding(dpToPx(20), 0, dpToPx(10), 0);
        this.closeButton.setOnClickListener(v -> dismiss());
        
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                dpToPx(60), ViewGroup.LayoutParams.MATCH_PARENT
        );
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.closeButton.setLayoutParams(closeParams);
        top.addView(this.closeButton);

        View divider = new View(getActivity());
        divider.setBackgroundColor(android.graphics.Color.parseColor("#EBEFF0"));
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Truncated, not rounded: density 2.75 gives (int)4.125 = 4 px for the divider.
        int dividerHeight = (int) (density * 1.5f);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dividerHeight
        );
        dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        divider.setLayoutParams(dividerParams);
        top.addView(divider);
        content.addView(top);

        this.progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setMax(100);
        this.progressBar.setProgress(0);
        LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, this.dpToPx(3)
        );
        this.progressBar.setLayoutParams(pbParams);
        content.addView(this.progressBar);

        this.webView = new WebView(getActivity());
        // A height of 0 with weight 1 makes the WebView take all the vertical space left below the
        // top bar and the progress bar.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
        );
        this.webView.setLayoutParams(webParams);
        this.webView.setBackgroundColor(Color.WHITE);

        WebSettings web;
        
        // Enable JavaScript
        web = this.webView.getSettings();
        web.setJavaScriptEnabled(true);
        web.setDomStorageEnabled(true);
        web.setLoadWithOverviewMode(true);
        web.setUseWideViewPort(true);
        web.setAllowContentAccess(true);
        web.setAllowFileAccess(false);
        web.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The compatibility mode lets an HTTPS page load some insecure subresources instead of
            // blocking every one of them.
            web.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        
        // Enable zoom
        web.setSupportZoom(true);
        web.setBuiltInZoomControls(true);
        web.setDisplayZoomControls(false);
        
        // Remove the accessibility JavaScript interfaces
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String loadedUrl) {
                super.onPageFinished(v, loadedUrl);
                // Track landing page load
                if (isTrackable(loadedUrl) && !landingTracked) {
                    landingTracked = true;
                    long endTime = System.currentTimeMillis();
                    long duration = pageStartTime > 0 ? Math.max(0, endTime - pageStartTime) : 0;
                    
                    // The inner catch swallows failures from recordEvent. The outer catch also
                    // covers anything thrown while getting the core instance, so tracking can
                    // never break page handling.
                    try {
                        AdSdkCore core = AdSdkCore.getInstance();
                        if (core.enabled) {
                            try {
                                core.recordEvent("e0fa6c06", new ParamsBuilder()
                                        .put("request_id", requestId)
                                        .put("track_id", trackId)
                                        .put("landing_url", loadedUrl)
                                        .put("load_duration", Long.valueOf(duration))
                                        .putAll(null)
                                        .build());
                            } catch (Exception ignored) {
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }

            @Override
            public void onReceivedError(WebView v, int errorCode, String description, String failingUrl) {
                super.onReceivedError(v, errorCode, description, failingUrl);
                if (webView != null) {
                    webView.loadUrl("about:blank");
                }
            }

            @Override
            public void onReceivedHttpError(WebView v, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(v, request, errorResponse);
                // Errors on subresources such as images or scripts are ignored; only a main-frame
                // failure blanks the page.
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                if (errorResponse != null) {
                    errorResponse.getStatusCode();
                }
                if (webView != null) {
                    webView.loadUrl("about:blank");
                }
            }

            @Override
            public void onReceivedSslError(WebView v, SslErrorHandler handler, SslError error) {
                // The default WebViewClient implementation cancels the SslErrorHandler, so the
                // insecure load does not proceed, and the page is then replaced with about:blank.
                super.onReceivedSslError(v, handler, error);
                if (error != null) {
                    error.toString();
                }
                if (webView != null) {
                    webView.loadUrl("about:blank");
                }
            }

            @Override
            public void onReceivedError(WebView v, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(v, request, error);
                if (request != null && !request.isForMainFrame()) {
                    return;
                }
                if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String desc = String.valueOf(error.getDescription());
                    int code = error.getErrorCode();
                }
                if (webView != null) {
                    webView.loadUrl("about:blank");
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                // Both overloads go through shouldOpenUrl; a missing URL or an http(s) URL for a
                // subframe returns false and the WebView handles the load itself.
                Uri requestUrl = request != null ? request.getUrl() : null;
                String openUrl = requestUrl != null ? requestUrl.toString() : null;
                if (request != null && !request.isForMainFrame() && openUrl != null
                        && (openUrl.startsWith("https://") || openUrl.startsWith("http://"))) {
                    return false;
                }
                return shouldOpenUrl(v, openUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // The legacy overload routes every URL, including subframe ones, through
                // shouldOpenUrl.
                return shouldOpenUrl(v, url);
            }
        });

        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView v, int progress) {
                if (progressBar != null) {
                    progressBar.setProgress(progress);
                    // The bar hides itself once progress reaches 100 and reappears on the next
                    // load that reports less.
                    progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                }
            }
        });

        // landingTracker is created later in this method and set to null in onDestroyView, so the
        // listener checks for null before forwarding a download.
        this.webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (landingTracker != null) {
                landingTracker.startAction(downloadUrl, userAgent, contentDisposition, mimetype, contentLength);
            }
        });

        content.addView(this.webView);
        container1.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Built only after the whole view tree is assembled, using the argument values that
        // onCreate already copied into the fields.
        landingTracker = new WebViewDownloadController(
                getActivity(),
                container1,
                monitorUrls,
                requestId,
                trackId,
                adType,
                packageName,
                appName,
                apkMd5,
                apkSize,
                apkVerifyType
        );
        return container1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With an empty url nothing is loaded, and openTime and pageStartTime stay 0.
        if (!TextUtils.isEmpty(url)) {
            openTime = System.currentTimeMillis();
            pageStartTime = openTime;
            Map<String, String> headers = UrlUtils.toHeaderMap(landingHeaders);
            // The two-argument loadUrl is used only when the arguments supplied at least one
            // header.
            if (headers.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, headers);
            }
        }
    }

    /**
     * Handles a URL requested by the page.
     * Returns false for an empty URL; otherwise non-HTTP URLs are opened in an external app,
     * HTTP/HTTPS URLs are loaded in the WebView, and true is returned.
     */
    public boolean shouldOpenUrl(WebView view, String url) {
        if (url == null || url.length() == 0) {
            return false;
        }

        // A "weixin" scheme URL fires a runtime interaction event before any navigation is
        // attempted, but only when a session id was supplied.
        if (url.startsWith("weixin") && sessionId > 0) {
            DirichletRuntime runtime = DirichletRuntime.getInstance();
            if (instanceId > 0 && surfaceId > 0) {
                runtime.triggerInteractionEvent(instanceId, surfaceId, 3, sessionId, 2);
            } else {
                runtime.triggerInteractionEvent(3, sessionId, 2);
            }
        }
        // Every non-empty URL is reported to the monitor URLs. interaction_type is 3 for http(s),
        // 4 for a "weixin" prefix and 2 for any other scheme.
        if (!monitorUrls.isEmpty() && !TextUtils.isEmpty(url)) {
            final HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
            paramsMap.put("inner_browser_action_url", url);
            final String typeValue;
            if (url.startsWith("https://") || url.startsWith("http://")) {
                typeValue = String.valueOf(3);
            } else if (url.startsWith("weixin")) {
                typeValue = String.valueOf(4);
            } else {
                typeValue = String.valueOf(2);
            }
            paramsMap.put("interaction_type", typeValue);
            MonitorUrlReporter reporter = MonitorUrlReporter.InstanceHolder.INSTANCE;
            reporter.getClass();
            MonitorUrlReporter.report(monitorUrls, paramsMap);
        }
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            Activity activity = getActivity();
            // A missing or destroyed activity still returns true, so the URL counts as handled and
            // the WebView does not try to load it.
            if (activity == null || activity.isDestroyed()) {
                return true;
            }
            
            // Report deeplink attempt
            if (isTrackable(url)) {
                try {
                    AdSdkCore.getInstance().reportDeeplink(requestId, trackId, url);
                } catch (Throwable ignored) {
                }
            }
            
            // The trace started here is closed exactly once: markTraceFinished when an activity
            // starts, cancelTrace when both launch attempts throw.
            final LifecycleTracker tracker = LifecycleTracker.getInstance();
            tracker.sessionTracker.clear();
            final long traceId = tracker.startTrace(requestId, trackId, url);
            boolean success = false;

            Intent intent = null;
            try {
                // parseUri understands "intent:" URIs. Clearing the component and the selector and
                // adding BROWSABLE leaves only implicit resolution to browsable activities, so the
                // URI cannot name a specific component.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                activity.startActivity(intent);
                success = true;
            } catch (Exception e) {
                try {
                    // Fallback when parsing or starting the parsed intent throws: a plain
                    // ACTION_VIEW on the raw URI. If this also throws, success stays false.
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    success = true;
                } catch (Exception e1) {
                }
            }

            if (success) {
                tracker.markTraceFinished(traceId);
                // Report deeplink success
                if (isTrackable(url)) {
                    try {
                        AdSdkCore.getInstance().reportDeeplinkOpen(requestId, trackId, url);
                    } catch (Throwable ignored) {
                    }
                }
            } else {
                tracker.cancelTrace(traceId);
            }
            return true;
        } else {
            // Let WebView load HTTP/HTTPS URLs
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Check if tracking is available and enabled.
     */
    public boolean isTrackable(String url) {
        // Tracking needs the flag, both ids and a real URL. about:blank is excluded because the
        // error handlers load it.
        return trackLanding && !TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(trackId)
                && !TextUtils.isEmpty(url) && !"about:blank".equals(url);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        Dialog dialog = getDialog();
        // onStart can run while the activity is finishing or before the dialog has a window;
        // styling is skipped in those cases.
        if (activity == null || activity.isDestroyed() || dialog == null || dialog.getWindow() == null) {
            return;
        }
        
        Window wnd = dialog.getWindow();
        WindowManager.LayoutParams attrs = wnd.getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the window extend into a display cutout on the short edges.
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        wnd.setAttributes(attrs);
        wnd.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        wnd.getDecorView().setBackgroundColor(Color.WHITE);

        // Clearing the fullscreen and translucent flags and drawing the system bar backgrounds
        // makes the status bar visible with the black color set below.
        wnd.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        wnd.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        wnd.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        wnd.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        wnd.setStatusBarColor(Color.BLACK);

        SystemBars.setStatusBarColor(activity, Color.BLACK);

        // From API 30, fitting system windows keeps the content below the status bar, which is
        // shown through the insets controller. Older versions clear the equivalent fullscreen
        // visibility flags instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            wnd.setDecorFitsSystemWindows(true);
            
            WindowInsetsController controller = wnd.getInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.statusBars());
            }
        } else {
            View decorView = wnd.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Post to main thread
        new Handler(Looper.getMainLooper()).post(this::reportDismiss);
    }

    private void reportDismiss() {
        // Nothing is reported without a session id or after an earlier report.
        if (sessionId <= 0 || interactionReported) {
            return;
        }
        interactionReported = true;
        long duration = 0;
        if (openTime > 0) {
            duration = Math.max(0, System.currentTimeMillis() - openTime);
        }
        // The elapsed time is clamped to the int range. Anything over Integer.MAX_VALUE
        // milliseconds, about 24.8 days, is sent as Integer.MAX_VALUE.
        int durationMs = duration > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) duration;
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (instanceId > 0 && surfaceId > 0) {
            runtime.triggerInteractionEvent(instanceId, surfaceId, 4, sessionId, durationMs);
            return;
        }
        runtime.triggerInteractionEvent(4, sessionId, durationMs);
    }

    /**
     * 将dp转换为px
     */
    public int dpToPx(int dp) {
        // Needs an attached activity; a null getActivity() would throw here. Rounds to nearest:
        // density 2.75 and dp 3 give (int)(8.25 + 0.5) = 8.
        float density = getActivity().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onDestroyView() {
        // Report landing view only if not already reported
        if (isTrackable(url) && !closeReported) {
            closeReported = true;
            long endTime = System.currentTimeMillis();
            long duration = openTime > 0 ? Math.max(0, endTime - openTime) : 0;
            try {
                AdSdkCore.getInstance()
                        .reportLandingView(duration, requestId, trackId, url);
            } catch (Throwable ignored) {
            }
        }
        // The report is sent first, while the fields are intact. Then the controller is destroyed
        // and the WebView stops loading before it is destroyed, and super runs last.
        if (landingTracker != null) {
            landingTracker.destroy();
            landingTracker = null;
        }
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
