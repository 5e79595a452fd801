/*
 * Adapts one GDT native unified ad to the host's DirichletNativeFeedInnerAd contract and bridges
 * its clicks, exposure, video and app-download events to the host listener.
 * registerViewForInteraction wraps the host container in a NativeAdContainer whose touch handling
 * and the GDT click and status callbacks share a set of atomic flags and deadlines. These decide
 * whether a download that GDT starts or pauses should be reported, rolled back through reflection,
 * or sent through a host confirmation window. During a download a timer polls progress. destroy
 * sets the released flag, and every later callback checks it.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListenerWithClickInfo;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletDownloadConfirmListener;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single instance belongs to one loaded ad. registerViewForInteraction must run before any
 * download or click event reaches the host, and destroy ends its use.
 */
public class TapGDTNativeFeedInnerAd extends DirichletNativeFeedInnerAd {
    private static final String DOWNLOAD_FLOW_TAG = "HostDownloadFlow";
    /**
     * Window in milliseconds between an intercepted creative-view ACTION_DOWN and the ACTION_UP
     * that still counts as a creative download-control tap.
     */
    private static final long PAUSED_CREATIVE_RESUME_MS = 1200;
    /**
     * Window in milliseconds after a normal-click-view touch or click during which GDT download
     * status changes and download confirms are treated as side effects of that click.
     */
    private static final long NORMAL_CLICK_DOWNLOAD_SUPPRESS_MS = 3000;
    /**
     * How long a GDT confirm parked by a normal click waits for a creative-control decision before
     * it is cancelled.
     */
    private static final long PENDING_NORMAL_CLICK_CONFIRM_MS = 120000;
    /**
     * Method names tried by reflection to undo a download that a normal click started. Every name
     * found on the target is invoked, not just the first one.
     */
    private static final String[] STOP_DOWNLOAD_METHODS = new String[]{
            "cancelAppDownload",
            "cancelDownload",
            "stopAppDownload",
            "pauseAppDownload"
    };
    /**
     * Used both to resume a paused download from the host confirm window and to undo a normal
     * click that paused a download that was running.
     */
    private static final String[] RESUME_DOWNLOAD_METHODS = new String[]{
            "resumeAppDownload"
    };
    private static final String[] PAUSE_DOWNLOAD_METHODS = new String[]{
            "pauseAppDownload"
    };
    /**
     * Held weakly so the adapter does not keep an Activity alive. getInternalAdView returns null
     * once it has been collected.
     */
    WeakReference<Context> context = new WeakReference<>(null);
    /**
     * Created lazily by getInternalAdView and passed to bindMediaView. It is volatile because of
     * the double-checked creation there.
     */
    volatile MediaView mediaView;
    /**
     * Set to null by destroy, so every getter falls back to its empty default afterwards.
     */
    NativeUnifiedADData adData;
    DirichletAdRequest adRequest;
    /**
     * Becomes true exactly once, in destroy. Every SDK callback returns early or cancels when it
     * is set.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * True between startDownload and stopDownload, which means a progress timer is running. It
     * also selects how host confirm and cancel are mapped onto the GDT callback.
     */
    final AtomicBoolean haveDownloading = new AtomicBoolean(false);
    /**
     * Uptime deadline of the normal-click suppression window. A value of 0 closes the window,
     * because uptime is always greater than zero.
     */
    final AtomicLong normalClickDownloadSuppressUntil = new AtomicLong(0L);
    /**
     * Snapshot of haveDownloading taken when the suppression window opened. It picks between
     * resuming and stopping during rollback.
     */
    final AtomicBoolean normalClickWasDownloading = new AtomicBoolean(false);
    /**
     * Ensures rollback runs only on the first suppressed status change in each window.
     * markNormalClickDownloadSuppress resets it.
     */
    final AtomicBoolean normalClickSuppressHandled = new AtomicBoolean(false);
    /**
     * Uptime deadline set on a creative ACTION_DOWN. The matching ACTION_UP must arrive before it
     * to trigger the creative control confirm.
     */
    final AtomicLong pausedCreativeResumeUntil = new AtomicLong(0L);
    /**
     * The GDT confirm currently parked by a normal click, if any.
     */
    private volatile DirichletDownloadConfirmListener parkedConfirmListener;
    /**
     * The timer and its task are created together in startDownload and cancelled together in
     * stopDownload.
     */
    Timer progressTimer;
    TimerTask progressTimerTask;
    /**
     * Estimated downloaded bytes from the last progress poll. It is reported in pause and error
     * callbacks.
     */
    long curBytes = 0;

    /**
     * Only stores the references. The media view is built later, on demand, from innerAdRequest's
     * accepted width and height.
     */
    public TapGDTNativeFeedInnerAd(NativeUnifiedADData ad, DirichletAdRequest innerAdRequest, Context c) {
        this.adData = ad;
        this.adRequest = innerAdRequest;
        this.context = new WeakReference<>(c);
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // Converts GDT's extra info to the host map format, and gives an empty map after destroy.
        return adData == null ? Collections.emptyMap() : UIUtils.transferExtraInfo(adData.getExtraInfo());
    }

    @Override
    public String getIconUrl() {
        return adData == null ? "" : adData.getIconUrl();
    }

    @Override
    public float getScore() {
        return adData == null ? 0 : adData.getAppScore();
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // Any exception, including adData being null after destroy, produces an empty list instead
        // of a one-element list.
        try {
            ImageInfo i = new ImageInfo();
            i.imageUrl = adData.getImgUrl();
            i.width = adData.getPictureWidth();
            i.height = adData.getPictureHeight();
            return Collections.singletonList(i);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public String getTitle() {
        return adData == null ? "" : adData.getTitle();
    }

    @Override
    public String getDescription() {
        return adData == null ? "" : adData.getDesc();
    }

    @Override
    public String getApkSize() {
        // The size is sent as a decimal string of bytes, for example "5242880". It is "0" when
        // there is no ad or no MIIT info.
        if (adData == null || adData.getAppMiitInfo() == null) {
            return "0";
        }
        return adData.getAppMiitInfo().getPackageSizeBytes() + "";
    }

    @Override
    public long getApkSizeBytes() {
        if (adData != null && adData.getAppMiitInfo() != null) {
            return adData.getAppMiitInfo().getPackageSizeBytes();
        } else {
            return 0;
        }
    }

    @Override
    public int getInteractionType() {
        // Returns 1 for app-download ads and 0 for everything else, including a destroyed ad.
        return adData != null && adData.isAppAd() ? 1 : 0;
    }

    @Override
    public int getImageMode() {
        // Returns 2 only when GDT reports pattern type 2. A missing ad or any other pattern gives
        // 1.
        return adData == null || adData.getAdPatternType() != 2 ? 1 : 2;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        // The MIIT info is read once here. The anonymous object then answers from that snapshot,
        // turning each missing field into an empty string.
        final NativeUnifiedADAppMiitInfo info = (adData == null ? null : adData.getAppMiitInfo());
        return new ComplianceInfo() {
            @Override
            public String getAppName() {
                return info == null || info.getAppName() == null ? "" : info.getAppName();
            }

            @Override
            public String getAppVersion() {
                return info == null || info.getVersionName() == null ? "" : info.getVersionName();
            }

            @Override
            public String getDeveloperName() {
                return info == null || info.getAuthorName() == null ? "" : info.getAuthorName();
            }

            @Override
            public String getPrivacyUrl() {
                return info == null || info.getPrivacyAgreement() == null ? "" : info.getPrivacyAgreement();
            }

            @Override
            public String getFunctionDescUrl() {
                return info == null || info.getDescriptionUrl() == null ? "" : info.getDescriptionUrl();
            }

            @Override
            public String getPermissionUrl() {
                return info == null || info.getPermissionsUrl() == null ? "" : info.getPermissionsUrl();
            }

            @Override
            public String getAdLogIconUrl() {
                // GDT MIIT info has no logo field here, so this is always empty.
                return "";
            }
        };
    }

    @Override
    public void registerViewForInteraction(Activity activity, DirichletAdNativeContainer adNativeContainer, List<View> clickViews, List<View> creativeViews, DirichletNativeFeedAd.AdInteractionListener listener) {
        // Read into a local so a concurrent destroy cannot null the field between this check and
        // its use below.
        NativeUnifiedADData ad = this.adData;
        if (null == ad) {
            throw new IllegalStateException("gdt native ad is null");
        }

        // The super call runs first so the base class records the host listener that getListener()
        // returns in the callbacks below.
        super.registerViewForInteraction(activity, adNativeContainer, clickViews, creativeViews, listener);

        // These lists are captured by the touch container before they are filled. They are
        // populated before binding, so they are complete before any touch can be dispatched.
        ArrayList<View> newClickViews = new ArrayList<>();
        ArrayList<View> newCreativeViews = new ArrayList<>();

        final NativeUnifiedADData adData = ad;

        // Touch hit-testing is done here, in screen coordinates, before GDT sees the event. It can
        // swallow creative-control taps and open the normal-click suppression window before GDT's
        // own click handling runs.
        NativeAdContainer nativeAdContainer = new NativeAdContainer(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                try {
                    int action = ev.getActionMasked();
                    // Only DOWN and UP are classified. CANCEL clears both windows so an aborted
                    // gesture cannot leave a pending suppression or creative tap. MOVE passes
                    // through untouched.
                    if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                        if (action == MotionEvent.ACTION_CANCEL) {
                            normalClickDownloadSuppressUntil.set(0L);
                            pausedCreativeResumeUntil.set(0L);
                        }
                    } else {
                        // Creative views take priority. A point inside both a creative and a click
                        // view is treated as creative.
                        boolean fromCreativeView = isTouchInList(ev.getRawX(), ev.getRawY(), newCreativeViews);
                        boolean fromNormalClickView = !fromCreativeView && isTouchInList(ev.getRawX(), ev.getRawY(), newClickViews);

                        if (fromCreativeView) {
                            normalClickDownloadSuppressUntil.set(0L);
                            // This applies when the app is paused, downloading, finished with a
                            // task still on disk, or when any host confirm listener is pending.
                            if (isCreativeDownloadControlStatus()) {
                                // Returning true without calling super keeps GDT from starting its
                                // own click. Because the container consumed DOWN, the rest of the
                                // gesture is still routed to this method. For example, DOWN at
                                // uptime 10000 sets the deadline to 11200.
                                if (action == MotionEvent.ACTION_DOWN) {
                                    pausedCreativeResumeUntil.set(SystemClock.uptimeMillis() + PAUSED_CREATIVE_RESUME_MS);
                                    logDownloadFlow("creative download control touch down intercepted, status=" + getCurrentAppStatusForLog());
                                    return true;
                                }
                                // Continuing the example, an UP at 10800 is within the deadline
                                // and fires the control confirm. An UP at 11500 is not, so it
                                // falls through to super, whose gesture began without a DOWN.
                                if (action == MotionEvent.ACTION_UP && isPausedCreativeResumePending(pausedCreativeResumeUntil)) {
                                    pausedCreativeResumeUntil.set(0L);
                                    logDownloadFlow("creative download control touch up -> emit host control confirm, status=" + getCurrentAppStatusForLog());
                                    emitCreativeDownloadControlConfirm();
                                    return true;
                                }
                            }
                        } else if (fromNormalClickView) {
                            // A normal click opens the 3 s window before GDT reacts, so a download
                            // state change that the click triggers can be recognised in
                            // onADStatusChanged.
                            markNormalClickDownloadSuppress(normalClickDownloadSuppressUntil, normalClickWasDownloading);
                        }
                    }
                } catch (Throwable ignored) {
                    // Any failure in classification disarms both windows and lets the event reach
                    // GDT unchanged.
                    normalClickDownloadSuppressUntil.set(0L);
                    pausedCreativeResumeUntil.set(0L);
                }

                return super.dispatchTouchEvent(ev);
            }
        };
        // The host container now hosts GDT's container, which is the view GDT binds to below.
        adNativeContainer.initContainer(nativeAdContainer);

        // The host container itself cannot be bound by GDT, so any list entry that is the host
        // container is replaced by the wrapping NativeAdContainer. All other views keep their
        // identity.
        for (View clickView : clickViews) {
            if (clickView != adNativeContainer) {
                newClickViews.add(clickView);
            } else {
                newClickViews.add(nativeAdContainer);
            }
        }
        for (View creativeView : creativeViews) {
            if (creativeView != adNativeContainer) {
                newCreativeViews.add(creativeView);
            } else {
                newCreativeViews.add(nativeAdContainer);
            }
        }
        // GDT then reports clicks on views from these same lists, which onADClicked matches by
        // identity or ancestry.
        adData.bindAdToView(activity, nativeAdContainer, getLogoLayoutParams(activity), newCreativeViews, newClickViews);
        // Used as the Handler anchor for postDelayed in the status and confirm callbacks.
        final NativeAdContainer containerForListener = nativeAdContainer;

        adData.setNativeAdEventListener(new NativeADEventListenerWithClickInfo() {
            // App name and size are captured once, when the listener is created, and reused for
            // every download callback of this binding.
            final String appName = getComplianceInfo().getAppName();
            final long apkSize = adData.getAppMiitInfo() == null ? 0 : adData.getAppMiitInfo().getPackageSizeBytes();

            @Override
            public void onADExposed() {
                // Every callback in this listener returns early after destroy, so the host gets no
                // events from a released ad.
                if (released.get()) return;
                getListener().onShow(TapGDTNativeFeedInnerAd.this, adNativeContainer);
            }

            @Override
            public void onADClicked(View view) {
                if (released.get()) return;
                try {
                    // Here the view GDT reports is matched by ancestry, while the touch path
                    // matched by screen position. Both classify creative views before normal
                    // views.
                    boolean fromCreativeView = isViewInList(view, newCreativeViews);
                    boolean fromNormalClickView = !fromCreativeView && isViewInList(view, newClickViews);

                    logDownloadFlow("onADClicked fromCreative=" + fromCreativeView
                            + ", fromNormal=" + fromNormalClickView
                            + ", suppressing=" + isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)
                            + ", status=" + getCurrentAppStatusForLog());
                    // A creative click closes the suppression window. A normal click, or any click
                    // while the window is still open, re-opens it for another 3 s and takes a
                    // fresh downloading snapshot.
                    if (fromCreativeView) {
                        normalClickDownloadSuppressUntil.set(0L);
                    } else if (fromNormalClickView
                            || isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)) {
                        markNormalClickDownloadSuppress(normalClickDownloadSuppressUntil, normalClickWasDownloading);
                    }
                } catch (Throwable ignored) {
                    normalClickDownloadSuppressUntil.set(0L);
                }

                // The host is told about every click regardless of classification. Only download
                // side effects are suppressed.
                getListener().onClick(TapGDTNativeFeedInnerAd.this, null, null);
            }

            @Override
            public void onADError(AdError adError) {
                if (released.get()) return;
                getListener().onRenderFail(TapGDTNativeFeedInnerAd.this, null, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                if (released.get()) return;
                // The status ifs below are independent, but the codes are distinct, so at most one
                // branch runs for each change.
                int type = adData.getAppStatus();
                logDownloadFlow("onADStatusChanged status=" + appStatusToString(type)
                        + ", haveDownloading=" + haveDownloading.get()
                        + ", suppressing=" + isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil));

                /**
                 * 应用下载: 开始
                 */
                if (type == 4) {
                    // A DOWNLOADING transition inside the normal-click window is rolled back and
                    // hidden from the host. When nothing could be rolled back, the window closes
                    // and the download is reported normally.
                    if (trySuppressNormalClickDownload(containerForListener, normalClickDownloadSuppressUntil, normalClickWasDownloading)) {
                        logDownloadFlow("onADStatusChanged suppressed downloading callback");
                        return;
                    }
                    // Repeated DOWNLOADING callbacks do not start extra timers because
                    // startDownload is guarded by haveDownloading.
                    startDownload(adData, appName, apkSize);
                }
                /**
                 * 完成下载
                 */
                if (type == 8) {
                    // Completion reports apkSize as both total and downloaded bytes, since
                    // progress is known only as a percentage.
                    stopDownload();
                    getListener().onDownloadComplete(TapGDTNativeFeedInnerAd.this, apkSize, apkSize, appName, "");
                }
                /**
                 * 安装完成
                 */
                if (type == 1) {
                    stopDownload();
                    getListener().onInstalled(TapGDTNativeFeedInnerAd.this, apkSize, appName, "");
                }
                /**
                 * 下载失败
                 */
                if (type == 16) {
                    stopDownload();
                    getListener().onDownloadError(TapGDTNativeFeedInnerAd.this, apkSize, apkSize, curBytes, appName, "", -1, "");
                }
                /**
                 * 下载暂停
                 */
                if (type == 32) {
                    // A PAUSED transition from a normal click is reverted in the same way. If the
                    // snapshot says a download was running, rollback resumes it.
                    if (trySuppressNormalClickDownload(containerForListener, normalClickDownloadSuppressUntil, normalClickWasDownloading)) {
                        logDownloadFlow("onADStatusChanged suppressed paused callback");
                        return;
                    }
                    stopDownload();
                    getListener().onDownloadPause(TapGDTNativeFeedInnerAd.this, apkSize, apkSize, curBytes, appName, "");
                }
            }
        });
        // Replays the current status once so a download already running or finished before this
        // binding still reaches the host.
        syncCurrentDownloadStatus(adData);
        // Passes the mediaView field as it stands, which getInternalAdView fills. Video starts
        // muted and auto-plays under every network policy, without user controls.
        adData.bindMediaView(mediaView, new VideoOption.Builder()
                .setAutoPlayMuted(true)
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setNeedCoverImage(true)
                .setNeedProgressBar(true)
                .setEnableUserControl(false)
                .build(), new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady() {
                if (released.get()) return;
                getListener().onVideoPrepared(TapGDTNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoLoaded(int progress) {
            }

            @Override
            public void onVideoStart() {
                if (released.get()) return;
                getListener().onVideoStart(TapGDTNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoPause() {
                if (released.get()) return;
                getListener().onVideoPause(TapGDTNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoResume() {
                if (released.get()) return;
                getListener().onVideoResume(TapGDTNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoCompleted() {
                if (released.get()) return;
                getListener().onVideoComplete(TapGDTNativeFeedInnerAd.this, 0);
            }

            @Override
            public void onVideoError(AdError adError) {
                if (released.get()) return;
                getListener().onVideoError(TapGDTNativeFeedInnerAd.this, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onVideoStop() {
                if (released.get()) return;
                getListener().onVideoPause(TapGDTNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoClicked() {
            }
        });

        // Confirm handling is set up only for app ads. It takes one of two forms, and when the
        // config asks for a double window that is not handled here, no listener is set.
        if (adData.isAppAd()) {
            // In this mode GDT's confirm request is held and answered only after the host's own
            // confirm window decides.
            if (isSelfDoubleWindow()) {
                adData.setDownloadConfirmListener(new DownloadConfirmListener() {
                    @Override
                    public void onDownloadConfirm(Activity activity, int downloadAppType, String downloadUrl, final DownloadConfirmCallBack callBack) {
                        // After destroy, each pending GDT confirm is declined right away.
                        if (released.get()) {
                            callBack.onCancel();
                            return;
                        }
                        logDownloadFlow("GDT onDownloadConfirm scenes=" + downloadAppType
                                + ", status=" + getCurrentAppStatusForLog()
                                + ", haveDownloading=" + haveDownloading.get()
                                + ", suppressing=" + isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)
                                + ", hasInfoUrl=" + (downloadUrl != null && downloadUrl.length() > 0));
                        // This confirm belongs to a normal click. If a download was already
                        // running, it is confirmed at once so GDT keeps going. Otherwise it is
                        // parked until a creative-control tap or the timeout.
                        if (isNormalClickDownloadSuppressing(normalClickDownloadSuppressUntil)) {
                            boolean wasDownloading = normalClickWasDownloading.get();
                            // Confirming here pairs with the rollback, which resumes rather than
                            // stops when the snapshot was downloading.
                            if (wasDownloading) {
                                try {
                                    callBack.onConfirm();
                                } catch (Throwable e) {
                                    logDownloadFlow("normal-click suppress gdt callback failed: " + e.getClass().getSimpleName());
                                }
                                logDownloadFlow("normal-click suppress kept downloading gdt confirm");
                            } else {
                                // A one-element array lets the listener and the timeout runnable
                                // refer to the listener object itself when they clear it.
                                final DirichletDownloadConfirmListener[] pendingListener =
                                        new DirichletDownloadConfirmListener[1];
                                pendingListener[0] = new DirichletDownloadConfirmListener() {
                                    @Override
                                    public void onDownloadConfirm() {
                                        try {
                                            logDownloadFlow("pending normal-click confirm -> gdtCallBack.onConfirm(), status=" + getCurrentAppStatusForLog());
                                            callBack.onConfirm();
                                        } catch (Throwable e) {
                                            logDownloadFlow("pending normal-click confirm failed: " + e.getClass().getSimpleName());
                                        }
                                        clearDownloadConfirmListener(pendingListener[0]);
                                    }

                                    @Override
                                    public void onDownloadCancel() {
                                        try {
                                            logDownloadFlow("pending normal-click cancel -> gdtCallBack.onCancel(), status=" + getCurrentAppStatusForLog());
                                            callBack.onCancel();
                                        } catch (Throwable e) {
                                            logDownloadFlow("pending normal-click cancel failed: " + e.getClass().getSimpleName());
                                        }
                                        clearDownloadConfirmListener(pendingListener[0]);
                                    }
                                };
                                // It is registered as the host confirm listener and also
                                // remembered as parked. emitCreativeDownloadControlConfirm uses
                                // identity with parkedConfirmListener to tell it apart from other
                                // listeners.
                                setDownloadConfirmListener(pendingListener[0]);
                                parkedConfirmListener = pendingListener[0];
                                // After 120 s the GDT callback is cancelled, but only if this same
                                // listener is still installed. A creative tap or a later listener
                                // makes the runnable a no-op.
                                containerForListener.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The identity check also stops a second answer to
                                        // callBack after the listener has already forwarded
                                        // confirm or cancel.
                                        if (getDownloadConfirmListener() != pendingListener[0]) {
                                            return;
                                        }
                                        try {
                                            callBack.onCancel();
                                        } catch (Throwable e) {
                                            logDownloadFlow("pending normal-click timeout cancel failed: " + e.getClass().getSimpleName());
                                        }
                                        clearDownloadConfirmListener(pendingListener[0]);
                                        logDownloadFlow("pending normal-click gdt confirm timeout canceled");
                                    }
                                }, PENDING_NORMAL_CLICK_CONFIRM_MS);
                                logDownloadFlow("normal-click suppress deferred gdt confirm to creative control");
                            }
                            return;
                        }
                        // An ordinary confirm closes any suppression window, so later status
                        // changes are reported to the host normally.
                        normalClickDownloadSuppressUntil.set(0L);

                        logDownloadFlow("emit host onDownloadWindowConfirm");
                        // The host shows its confirm window, and its answer comes back through the
                        // listener installed next.
                        getListener().onDownloadWindowConfirm(TapGDTNativeFeedInnerAd.this);

                        // This listener turns the host's answer into exactly one GDT answer and
                        // then removes itself.
                        setDownloadConfirmListener(new DirichletDownloadConfirmListener() {
                            @Override
                            public void onDownloadConfirm() {
                                if (released.get()) {
                                    callBack.onCancel();
                                    setDownloadConfirmListener(null);
                                    return;
                                }
                                logDownloadFlow("host onDownloadConfirm status=" + getCurrentAppStatusForLog()
                                        + ", haveDownloading=" + haveDownloading.get());
                                // When paused, a successful reflective resume restarts the
                                // download directly. GDT's own request is then cancelled so it
                                // does not act a second time.
                                if (isCurrentAppStatus(32) && reflectResumeAppDownload()) {
                                    logDownloadFlow("paused resume reflected -> gdtCallBack.onCancel()");
                                    callBack.onCancel();
                                    setDownloadConfirmListener(null);
                                    return;
                                }
                                // While a download runs, a host confirm cancels GDT's request and
                                // the download continues. When idle, the confirm lets GDT start
                                // the download.
                                if (haveDownloading.get()) {
                                    logDownloadFlow("host confirm while downloading -> gdtCallBack.onCancel()");
                                    callBack.onCancel();
                                } else {
                                    logDownloadFlow("host confirm idle -> gdtCallBack.onConfirm()");
                                    callBack.onConfirm();
                                }
                                setDownloadConfirmListener(null);
                            }

                            @Override
                            public void onDownloadCancel() {
                                if (released.get()) {
                                    callBack.onCancel();
                                    setDownloadConfirmListener(null);
                                    return;
                                }
                                logDownloadFlow("host onDownloadCancel status=" + getCurrentAppStatusForLog()
                                        + ", haveDownloading=" + haveDownloading.get());
                                // The mapping is inverted while downloading. A host cancel
                                // confirms GDT's request and an idle cancel declines it.
                                if (haveDownloading.get()) {
                                    logDownloadFlow("host cancel while downloading -> gdtCallBack.onConfirm()");
                                    callBack.onConfirm();
                                } else {
                                    logDownloadFlow("host cancel idle -> gdtCallBack.onCancel()");
                                    callBack.onCancel();
                                }
                                setDownloadConfirmListener(null);
                            }
                        });
                    }
                });
            } else if (!getConfig().getSpaceConfig().isDoubleWindow()) {
                // Without any double window, GDT's request is answered at once: declined while a
                // download runs, confirmed otherwise.
                adData.setDownloadConfirmListener(new DownloadConfirmListener() {
                    @Override
                    public void onDownloadConfirm(Activity activity, int downloadAppType, String downloadUrl, DownloadConfirmCallBack callBack) {
                        if (released.get()) {
                            callBack.onCancel();
                            return;
                        }
                        if (haveDownloading.get()) {
                            callBack.onCancel();
                        } else {
                            callBack.onConfirm();
                        }
                    }
                });
            }
        }
    }

    /**
     * True if clickedView is one of the registered views or is a descendant of one. Null entries
     * are skipped, and a null view or an empty list gives false.
     */
    private boolean isViewInList(View clickedView, List<View> viewList) {
        if (clickedView == null || viewList == null || viewList.isEmpty()) {
            return false;
        }
        for (View registeredView : viewList) {
            if (registeredView == null) {
                continue;
            }
            if (clickedView == registeredView) {
                return true;
            }
            // Ancestry is walked until the parent stops being a View, which is the view root.
            ViewParent parent = clickedView.getParent();
            while (parent instanceof View) {
                if (parent == registeredView) {
                    return true;
                }
                parent = ((View) parent).getParent();
            }
        }
        return false;
    }

    /**
     * Hit-tests a raw screen point against the on-screen bounds of each visible registered view.
     * Views that are invisible or gone never match.
     */
    private boolean isTouchInList(float rawX, float rawY, List<View> viewList) {
        if (viewList == null || viewList.isEmpty()) {
            return false;
        }
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View registeredView : viewList) {
            if (registeredView == null || registeredView.getVisibility() != View.VISIBLE) {
                continue;
            }
            // getLocationOnScreen gives the top-left corner. For a 300x200 view at (40, 500), the
            // rect is (40,500)-(340,700), so a touch at (339, 699) matches and one at (340, 650)
            // does not.
            registeredView.getLocationOnScreen(location);
            rect.set(
                    location[0],
                    location[1],
                    location[0] + registeredView.getWidth(),
                    location[1] + registeredView.getHeight()
            );
            if (rect.contains((int) rawX, (int) rawY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens or extends the normal-click window. For example, a click at uptime 50000 suppresses
     * until 53000. Resetting the handled flag lets the first status change in the new window roll
     * back again.
     */
    private void markNormalClickDownloadSuppress(AtomicLong suppressUntil, AtomicBoolean wasDownloading) {
        wasDownloading.set(haveDownloading.get());
        normalClickSuppressHandled.set(false);
        suppressUntil.set(SystemClock.uptimeMillis() + NORMAL_CLICK_DOWNLOAD_SUPPRESS_MS);
    }

    /**
     * Inclusive deadline, so a change exactly at the deadline still counts. A deadline of 0 never
     * matches.
     */
    private boolean isNormalClickDownloadSuppressing(AtomicLong suppressUntil) {
        return SystemClock.uptimeMillis() <= suppressUntil.get();
    }

    private boolean isPausedCreativeResumePending(AtomicLong resumeUntil) {
        return SystemClock.uptimeMillis() <= resumeUntil.get();
    }

    /**
     * Runs on a creative-control tap. It reads the status at tap time, installs a host confirm
     * listener that fits that status, and then sends the host a click and a confirm-window
     * request.
     */
    private void emitCreativeDownloadControlConfirm() {
        // wasDownloading is captured here, so the listener acts on the state at tap time even if
        // GDT's status changes before the host answers.
        final boolean wasDownloading = isCurrentAppStatus(4) || haveDownloading.get();
        final boolean isPaused = isCurrentAppStatus(32);
        final boolean isFinished = isCurrentAppStatus(8);

        // If the app is idle and a listener is already pending (usually one parked by a normal
        // click), that listener is reused. The host's decision then goes straight to the held GDT
        // callback.
        if (!wasDownloading && !isPaused && hasPendingDownloadConfirmListener()) {
            logDownloadFlow("idle creative control -> emit host confirm with pending gdt callback, status="
                    + getCurrentAppStatusForLog());
            getListener().onClick(TapGDTNativeFeedInnerAd.this, null, null);
            getListener().onDownloadWindowConfirm(TapGDTNativeFeedInnerAd.this);
            return;
        }

        // For a finished download, the host confirm tries to install the downloaded APK through
        // reflection. Cancel only clears the listener.
        if (isFinished) {
            setDownloadConfirmListener(new DirichletDownloadConfirmListener() {
                @Override
                public void onDownloadConfirm() {
                    boolean reflected = reflectInstallDownloadedApp();
                    logDownloadFlow("finished creative host confirm -> reflect install=" + reflected
                            + ", status=" + getCurrentAppStatusForLog());
                    setDownloadConfirmListener(null);
                }

                @Override
                public void onDownloadCancel() {
                    logDownloadFlow("finished creative host cancel, status=" + getCurrentAppStatusForLog());
                    setDownloadConfirmListener(null);
                }
            });
            getListener().onClick(TapGDTNativeFeedInnerAd.this, null, null);
            getListener().onDownloadWindowConfirm(TapGDTNativeFeedInnerAd.this);
            return;
        }

        // A confirm parked by an earlier normal click is cancelled first, so the held GDT callback
        // is not left waiting when it is replaced.
        DirichletDownloadConfirmListener parked = getDownloadConfirmListener();
        if (parked != null && parked == parkedConfirmListener) {
            parked.onDownloadCancel();
        }
        // For a running download, either answer pauses it. For a paused one, confirm resumes it
        // and cancel leaves it paused.
        setDownloadConfirmListener(new DirichletDownloadConfirmListener() {
            @Override
            public void onDownloadConfirm() {
                if (wasDownloading) {
                    logDownloadFlow("downloading creative host confirm -> reflect pause, status=" + getCurrentAppStatusForLog());
                    boolean reflected = reflectPauseAppDownload();
                    logDownloadFlow("downloading creative reflected pause=" + reflected
                            + ", status=" + getCurrentAppStatusForLog());
                } else {
                    logDownloadFlow("paused creative host confirm -> reflect resume, status=" + getCurrentAppStatusForLog());
                    boolean reflected = reflectResumeAppDownload();
                    logDownloadFlow("paused creative reflected resume=" + reflected
                            + ", status=" + getCurrentAppStatusForLog());
                }
                setDownloadConfirmListener(null);
            }

            @Override
            public void onDownloadCancel() {
                if (wasDownloading) {
                    logDownloadFlow("downloading creative host cancel -> reflect pause, status=" + getCurrentAppStatusForLog());
                    boolean reflected = reflectPauseAppDownload();
                    logDownloadFlow("downloading creative reflected pause=" + reflected
                            + ", status=" + getCurrentAppStatusForLog());
                } else {
                    logDownloadFlow("paused creative host cancel, status=" + getCurrentAppStatusForLog());
                }
                setDownloadConfirmListener(null);
            }
        });
        getListener().onClick(TapGDTNativeFeedInnerAd.this, null, null);
        getListener().onDownloadWindowConfirm(TapGDTNativeFeedInnerAd.this);
    }

    /**
     * Returns true when a status change should be hidden from the host. The first change in a
     * window performs the rollback, and later ones in the same window are hidden without repeating
     * it. Any exception closes the window and reports normally.
     */
    private boolean trySuppressNormalClickDownload(final View anchor, final AtomicLong suppressUntil,
                                                   final AtomicBoolean wasDownloading) {
        try {
            if (!isNormalClickDownloadSuppressing(suppressUntil)) {
                return false;
            }
            // compareAndSet lets only one caller run the rollback, even when DOWNLOADING and
            // PAUSED callbacks arrive close together.
            if (!normalClickSuppressHandled.compareAndSet(false, true)) {
                return true;
            }
            return suppressNormalClickDownload(anchor, suppressUntil, wasDownloading);
        } catch (Throwable ignored) {
            suppressUntil.set(0L);
            return false;
        }
    }

    private boolean suppressNormalClickDownload(final View anchor, final AtomicLong suppressUntil, final AtomicBoolean wasDownloading) {
        // If no control method could be invoked on the ad or its delegate, suppression is
        // abandoned and the caller reports the status change normally.
        boolean applied = reflectRollbackNormalClickDownload(wasDownloading.get());
        if (!applied) {
            suppressUntil.set(0L);
            return false;
        }

        // Repeats the rollback at growing offsets, the last at 2.2 s, all inside the 3 s window,
        // for status changes GDT applies after the first call. Each retry runs only while the
        // window is still open.
        long[] delays = new long[]{60, 180, 420, 900, 1400, 2200};
        for (final long delay : delays) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isNormalClickDownloadSuppressing(suppressUntil)) {
                            reflectRollbackNormalClickDownload(wasDownloading.get());
                        }
                    } catch (Throwable ignored) {
                        suppressUntil.set(0L);
                    }
                }
            }, delay);
        }
        return true;
    }

    /**
     * Safe to call in any state. It returns false for non-app ads, after destroy, or if GDT
     * throws.
     */
    private boolean isCurrentAppStatus(int status) {
        try {
            return adData != null && adData.isAppAd() && adData.getAppStatus() == status;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Decides whether a creative tap is taken over as a download-control tap. FINISHED counts only
     * while a downloaded APK task can still be found by reflection.
     */
    private boolean isCreativeDownloadControlStatus() {
        return isCurrentAppStatus(32)
                || isCurrentAppStatus(4)
                || (isCurrentAppStatus(8) && hasDownloadedApkTask())
                || hasPendingDownloadConfirmListener();
    }

    /**
     * Public pause requested by the host. It acts only while GDT reports DOWNLOADING and calls the
     * SDK method directly, without reflection.
     */
    @Override
    public void pauseDownload() {
        if (adData != null && adData.isAppAd()) {
            // In other states the call is logged and ignored, so pausing twice or pausing a
            // finished download does nothing.
            if (!isCurrentAppStatus(4)) {
                logDownloadFlow("pauseDownload skip, status=" + getCurrentAppStatusForLog());
                return;
            }
            try {
                adData.pauseAppDownload();
                logDownloadFlow("pauseDownload direct, status=" + getCurrentAppStatusForLog());
            } catch (Throwable t) {
                logDownloadFlow("pauseDownload direct failed: " + t.getClass().getSimpleName());
            }
        } else {
            logDownloadFlow("pauseDownload skip not-app, status=" + getCurrentAppStatusForLog());
        }
    }

    /**
     * The mirror of pauseDownload. It acts only in PAUSED status.
     */
    @Override
    public void resumeDownload() {
        if (adData != null && adData.isAppAd()) {
            if (!isCurrentAppStatus(32)) {
                logDownloadFlow("resumeDownload skip, status=" + getCurrentAppStatusForLog());
                return;
            }
            try {
                adData.resumeAppDownload();
                logDownloadFlow("resumeDownload direct, status=" + getCurrentAppStatusForLog());
            } catch (Throwable t) {
                logDownloadFlow("resumeDownload direct failed: " + t.getClass().getSimpleName());
            }
        } else {
            logDownloadFlow("resumeDownload skip not-app, status=" + getCurrentAppStatusForLog());
        }
    }

    /**
     * Tries the resume method on the ad and on any wrapped delegate. The result is true if either
     * invocation succeeded.
     */
    private boolean reflectResumeAppDownload() {
        boolean success = invokeDownloadControlMethods(adData, RESUME_DOWNLOAD_METHODS);
        // The delegate is the first field typed as NativeUnifiedADData inside the ad object. It is
        // skipped when absent or when it is the ad itself.
        Object delegate = getDelegateAdData(adData);
        if (delegate != null && delegate != adData) {
            success |= invokeDownloadControlMethods(delegate, RESUME_DOWNLOAD_METHODS);
        }
        logDownloadFlow("reflectResumeAppDownload invoked=" + success
                + ", status=" + getCurrentAppStatusForLog());
        return success;
    }

    private boolean reflectPauseAppDownload() {
        boolean success = invokeDownloadControlMethods(adData, PAUSE_DOWNLOAD_METHODS);
        Object delegate = getDelegateAdData(adData);
        if (delegate != null && delegate != adData) {
            success |= invokeDownloadControlMethods(delegate, PAUSE_DOWNLOAD_METHODS);
        }
        logDownloadFlow("reflectPauseAppDownload invoked=" + success
                + ", status=" + getCurrentAppStatusForLog());
        return success;
    }

    /**
     * Looks up the downloaded APK task on the ad first, falling back to the delegate, and passes
     * it to the reflective installer. A missing task gives false.
     */
    private boolean reflectInstallDownloadedApp() {
        Object task = getDownloadedApkTask(adData);
        Object delegate = getDelegateAdData(adData);
        if (task == null && delegate != null && delegate != adData) {
            task = getDownloadedApkTask(delegate);
        }

        boolean success = invokeInstallDownloadedApkTask(task);
        logDownloadFlow("reflectInstallDownloadedApp invoked=" + success
                + ", task=" + (task == null ? "null" : task.getClass().getName()));
        return success;
    }

    /**
     * Undoes a normal click's effect. If a download was running before the click, it is resumed.
     * Otherwise every stop-style method found is invoked on the ad and the delegate.
     */
    private boolean reflectRollbackNormalClickDownload(boolean wasDownloading) {
        String[] methods = wasDownloading ? RESUME_DOWNLOAD_METHODS : STOP_DOWNLOAD_METHODS;
        boolean success = invokeDownloadControlMethods(adData, methods);
        Object delegate = getDelegateAdData(adData);
        if (delegate != null && delegate != adData) {
            success |= invokeDownloadControlMethods(delegate, methods);
        }
        return success;
    }

    /**
     * True if a downloaded APK task exists for either the ad or its delegate.
     */
    private boolean hasDownloadedApkTask() {
        Object task = getDownloadedApkTask(adData);
        Object delegate = getDelegateAdData(adData);
        return task != null || (delegate != null && delegate != adData && getDownloadedApkTask(delegate) != null);
    }

    /**
     * Finds the package name through getDownloadPackageName, then asks the SDK manager class for
     * that package's task. A missing package, class or method, or any exception, gives null.
     */
    private Object getDownloadedApkTask(Object object) {
        String packageName = getDownloadPackageName(object);
        if (packageName == null || packageName.length() == 0 || object == null) {
            return null;
        }
        try {
            ClassLoader classLoader = object.getClass().getClassLoader();
            // The class is loaded through the ad object's own class loader so the lookup reaches
            // the SDK's classes.
            Class<?> manager = Class.forName("com.qq.e.comm.plugin.apkmanager.l", true, classLoader);
            Method getInstance = findNoArgMethod(manager, "e");
            if (getInstance == null) {
                return null;
            }
            getInstance.setAccessible(true);
            Object managerInstance = getInstance.invoke(null);
            if (managerInstance == null) {
                return null;
            }

            // Method c must accept a String. Its return value is passed on as the task object.
            Method getTask = findOneArgMethod(managerInstance.getClass(), "c", String.class);
            if (getTask == null) {
                return null;
            }
            getTask.setAccessible(true);
            return getTask.invoke(managerInstance, packageName);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Follows the no-arg method chain v, then F, then e from the given object. Any missing link
     * gives null, as does a result that is not a String.
     */
    private String getDownloadPackageName(Object object) {
        try {
            Object adInfo = invokeNoArgObject(object, "v");
            Object appInfo = invokeNoArgObject(adInfo, "F");
            Object packageName = invokeNoArgObject(appInfo, "e");
            return packageName instanceof String ? (String) packageName : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Calls the static one-arg method b on the SDK class with the task. It returns true only if
     * the invocation did not throw.
     */
    private boolean invokeInstallDownloadedApkTask(Object task) {
        if (task == null) {
            return false;
        }
        try {
            ClassLoader classLoader = task.getClass().getClassLoader();
            Class<?> installer = Class.forName("com.qq.e.comm.plugin.pf", true, classLoader);
            Method install = findOneArgMethod(installer, "b", task.getClass());
            if (install == null) {
                return false;
            }
            install.setAccessible(true);
            install.invoke(null, task);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Counts any installed host confirm listener, whether it is the normal window listener, a
     * parked one or a creative-control one.
     */
    private boolean hasPendingDownloadConfirmListener() {
        return getDownloadConfirmListener() != null;
    }

    /**
     * Clears the listener only if it is still the given one, so an older listener cannot remove a
     * newer one that replaced it.
     */
    private void clearDownloadConfirmListener(DirichletDownloadConfirmListener listener) {
        if (getDownloadConfirmListener() == listener) {
            setDownloadConfirmListener(null);
        }
    }

    /**
     * Invokes every listed no-arg method that exists on the target, ignoring names that are
     * missing or that throw. It returns true if at least one invocation completed.
     */
    private boolean invokeDownloadControlMethods(Object target, String[] methodNames) {
        if (target == null) {
            return false;
        }
        boolean invokedAny = false;
        for (String name : methodNames) {
            try {
                Method method = findNoArgMethod(target.getClass(), name);
                if (method == null) {
                    continue;
                }
                method.setAccessible(true);
                method.invoke(target);
                logDownloadFlow("invokeDownloadControlMethods success method=" + name
                        + ", target=" + target.getClass().getName());
                invokedAny = true;
            } catch (Throwable ignored) {
            }
        }
        return invokedAny;
    }

    /**
     * Reflective no-arg call that returns null for a null target, a missing method or any failure,
     * which lets calls be chained without null checks.
     */
    private Object invokeNoArgObject(Object target, String methodName) {
        if (target == null) {
            return null;
        }
        try {
            Method method = findNoArgMethod(target.getClass(), methodName);
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches declared methods, including private ones, from the class up through its
     * superclasses. Then it falls back to public methods, which also covers interface methods not
     * declared in the chain.
     */
    private Method findNoArgMethod(Class<?> clazz, String methodName) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(methodName);
            } catch (NoSuchMethodException ignored) {
            }
        }
        try {
            return clazz.getMethod(methodName);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Same search order as findNoArgMethod for a single-parameter method, matched with
     * isOneArgMethodMatch.
     */
    private Method findOneArgMethod(Class<?> clazz, String methodName, Class<?> argType) {
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            Method method = findOneArgDeclaredMethod(current, methodName, argType);
            if (method != null) {
                return method;
            }
        }

        Method[] publicMethods = clazz.getMethods();
        for (Method method : publicMethods) {
            if (isOneArgMethodMatch(method, methodName, argType)) {
                return method;
            }
        }
        return null;
    }

    private Method findOneArgDeclaredMethod(Class<?> clazz, String methodName, Class<?> argType) {
        Method[] declaredMethods = clazz.getDeclaredMethods();
        for (Method method : declaredMethods) {
            if (isOneArgMethodMatch(method, methodName, argType)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A match needs the exact name and one parameter whose type accepts argType. For example, a
     * parameter typed Object accepts a String argument.
     */
    private boolean isOneArgMethodMatch(Method method, String methodName, Class<?> argType) {
        if (!methodName.equals(method.getName())) {
            return false;
        }
        Class<?>[] params = method.getParameterTypes();
        return params.length == 1 && params[0].isAssignableFrom(argType);
    }

    /**
     * Returns the value of the first NativeUnifiedADData-typed field, searching from the runtime
     * class upward. An access failure on that field returns null without trying any others.
     */
    private Object getDelegateAdData(Object wrapper) {
        if (wrapper == null) {
            return null;
        }
        for (Class<?> current = wrapper.getClass(); current != null; current = current.getSuperclass()) {
            Field[] fields = current.getDeclaredFields();
            for (Field field : fields) {
                if (!NativeUnifiedADData.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    return field.get(wrapper);
                } catch (Throwable ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Used only in log messages. It never throws, and it names the failure type when the status
     * cannot be read.
     */
    private String getCurrentAppStatusForLog() {
        try {
            if (adData != null && adData.isAppAd()) {
                return appStatusToString(adData.getAppStatus());
            }
            return "not_app";
        } catch (Throwable t) {
            return "error:" + t.getClass().getSimpleName();
        }
    }

    /**
     * Log labels for the status codes this class compares against. Any other value is shown as
     * OTHER with its number.
     */
    private String appStatusToString(int status) {
        if (status == 0) {
            return "UNKNOWN(" + status + ")";
        }
        if (status == 1) {
            return "INSTALLED(" + status + ")";
        }
        if (status == 4) {
            return "DOWNLOADING(" + status + ")";
        }
        if (status == 8) {
            return "FINISHED(" + status + ")";
        }
        if (status == 16) {
            return "FAILED(" + status + ")";
        }
        if (status == 32) {
            return "PAUSED(" + status + ")";
        }
        return "OTHER(" + status + ")";
    }

    /**
     * Prefixing uptime lets log lines be matched against the deadlines stored in the suppression
     * fields.
     */
    private void logDownloadFlow(String message) {
        Log.d(DOWNLOAD_FLOW_TAG, SystemClock.uptimeMillis() + " GDT " + message);
    }

    /**
     * Sends the host one callback for the status at bind time, mirroring onADStatusChanged but
     * without normal-click suppression.
     */
    private void syncCurrentDownloadStatus(NativeUnifiedADData ad) {
        // Runs after destroy do nothing. ad is the local from registerViewForInteraction, so it is
        // non-null here.
        if (!ad.isAppAd() || released.get()) {
            return;
        }
        int type = ad.getAppStatus();
        String appName = getComplianceInfo().getAppName();
        long apkSize = getApkSizeBytes();

        // An if-else chain handles one status. UNKNOWN, INSTALLED-only cases outside this list,
        // and other codes produce no callback except as listed.
        if (type == 4) {
            startDownload(ad, appName, apkSize);
        } else if (type == 8) {
            stopDownload();
            getListener().onDownloadComplete(this, apkSize, apkSize, appName, "");
        } else if (type == 1) {
            stopDownload();
            getListener().onInstalled(this, apkSize, appName, "");
        } else if (type == 16) {
            stopDownload();
            getListener().onDownloadError(this, apkSize, apkSize, curBytes, appName, "", -1, "");
        } else if (type == 32) {
            stopDownload();
            getListener().onDownloadPause(this, apkSize, apkSize, curBytes, appName, "");
        }
    }

    /**
     * Starts reporting a download. Repeated calls while one is already being reported are ignored,
     * and after destroy nothing happens.
     */
    void startDownload(NativeUnifiedADData ad, String appName, long apkSize) {
        if (released.get()) {
            return;
        }
        // compareAndSet makes the start callback and the timer happen once per download, until
        // stopDownload resets the flag.
        if (haveDownloading.compareAndSet(false, true)) {
            getListener().onDownloadStart(this, apkSize, appName, "");
            // java.util.Timer runs its task on its own background thread, so progress callbacks
            // reach the host off the main thread.
            progressTimer = new Timer();
            progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (released.get()) {
                        return;
                    }
                    int progress;
                    try {
                        progress = ad.getProgress();
                    } catch (Exception e) {
                        return;
                    }
                    if (released.get()) {
                        return;
                    }
                    // Bytes are estimated from the percentage with multiplication first in long
                    // arithmetic. For example, apkSize 50000000 at 37% gives 18500000.
                    curBytes = (apkSize * (long) progress / 100L);
                    getListener().onDownloadProgress(TapGDTNativeFeedInnerAd.this, apkSize, apkSize, progress, appName);
                }
            };
            // Polls right away and then every 300 ms until stopDownload or destroy cancels the
            // timer.
            progressTimer.schedule(progressTimerTask, 0, 300);
        }
    }

    /**
     * Clears the flag and cancels the timer so a later DOWNLOADING status can start a fresh one.
     * Calling it when nothing is running does nothing.
     */
    void stopDownload() {
        haveDownloading.set(false);
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Returns the single MediaView for this ad, creating it on first use with the requested
     * accepted size. codebitGetView is reported on every call.
     */
    @Override
    protected View getInternalAdView() {
        if (mediaView != null) {
            getListener().codebitGetView(this, mediaView);
            return mediaView;
        }

        if (null == mediaView) {
            // Double-checked locking on this, together with the volatile field, creates only one
            // view even when called from several threads.
            synchronized (this) {
                if (null == mediaView) {
                    Context context = this.context.get();
                    // If the context has been collected, nothing is created and null is returned,
                    // and a later call may try again.
                    if (null == context) {
                        return null;
                    }

                    mediaView = new MediaView(context);
                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mediaView.getLayoutParams();

                    // A new MediaView usually has no layout params yet. Existing FrameLayout
                    // params are resized in place instead.
                    if (flp == null) {
                        flp = new FrameLayout.LayoutParams(adRequest.expressImageAcceptedWidth, adRequest.expressImageAcceptedHeight);
                    } else {
                        flp.width = adRequest.expressImageAcceptedWidth;
                        flp.height = adRequest.expressImageAcceptedHeight;
                    }
                    mediaView.setLayoutParams(flp);
                    mediaView.setVisibility(View.VISIBLE);
                    getListener().codebitGetView(this, mediaView);
                }
            }
        }
        return mediaView;
    }

    /**
     * Releases the ad exactly once. It stops progress polling, detaches the GDT listeners and
     * destroys the GDT ad.
     */
    @Override
    public void destroy() {
        // compareAndSet makes a second destroy a no-op. It also sets the released flag that every
        // pending callback checks.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        super.destroy();
        stopDownload();
        NativeUnifiedADData ad = this.adData;
        // adData is cleared before the SDK teardown, so getters and status checks called during or
        // after it see no ad.
        this.adData = null;
        if (ad != null) {
            // Each detach is guarded on its own so a failure in one still lets the other and
            // ad.destroy run.
            try {
                ad.setNativeAdEventListener(null);
            } catch (Exception ignored) {
            }
            try {
                ad.setDownloadConfirmListener(null);
            } catch (Exception ignored) {
            }
            ad.destroy();
        }
        this.mediaView = null;
    }

    /**
     * Valid only while the ad is held and GDT still reports it as valid.
     */
    @Override
    public boolean isValid() {
        return adData != null && adData.isValid();
    }

    /**
     * Returns the ad's eCPM from GDT, or 0 after destroy.
     */
    @Override
    protected long getAAA() {
        return adData == null ? 0 : adData.getECPM();
    }

    /**
     * Reports a bidding win to GDT with a map built from the second and winning prices. After
     * destroy it is ignored.
     */
    @Override
    public void innerWin(long secondPrice, long winPrice, String winnerAdType) {
        if (adData != null) {
            adData.sendWinNotification(Utils.getWinMap(secondPrice, winPrice));
        }
    }

    /**
     * Reports a bidding loss with the winning price, reason and winner type. After destroy it is
     * ignored.
     */
    @Override
    public void innerLoss(long winPrice, String lossReason, String winnerAdType) {
        if (adData != null) {
            adData.sendLossNotification(Utils.getLossMap(winPrice, lossReason, winnerAdType));
        }
    }
}
