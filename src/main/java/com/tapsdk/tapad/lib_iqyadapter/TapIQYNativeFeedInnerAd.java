/*
 * Wraps one IQyNativeAd as a DirichletNativeFeedInnerAd. The constructor reads app compliance
 * details and the package size from the SDK's key-value info once, and the getters then return
 * those stored fields or read straight from the wrapped ad. registerViewForInteraction prepares
 * the container, adds the logo view and installs three SDK listeners. Those listeners turn click,
 * show, close, download and video events into calls on getListener(). The bidding methods take the
 * price and impressionId from the ad's extra map and pass them on for reporting.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.game.usdk.plugin.ad.tapadn.R;
import com.mcto.sspsdk.IQyAppComplianceInfo;
import com.mcto.sspsdk.IQyAppDownloadListener;
import com.mcto.sspsdk.IQyNativeAd;
import com.mcto.sspsdk.QyImage;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapIQYNativeFeedInnerAd extends DirichletNativeFeedInnerAd {
    /**
     * The wrapped SDK ad, set in the constructor; every getter and callback below reads from it.
     */
    IQyNativeAd ad;
    /**
     * The compliance fields start as empty strings and stay empty only when getAppComplianceInfo
     * returns null; a key absent from the map sets its field to null, because Map.get returns null
     * for a missing key without throwing.
     */
    private  String appName = "";
    private String appVersion = "";
    private String developer = "";
    private String privacyUrl = "";
    private String permissionUrl = "";
    private String functionDescUrl = "";
    /**
     * Package size in bytes, 0 when the size entry is missing or cannot be parsed; download events
     * pass it as both total-size arguments.
     */
    private long apkSize;

    /**
     * Each compliance field is read in its own try block, so a failure on one key still leaves the
     * others filled in.
     */
    TapIQYNativeFeedInnerAd(IQyNativeAd ad) {
        this.ad = ad;
        IQyAppComplianceInfo appComplianceInfo = ad.getAppComplianceInfo();
        if(appComplianceInfo != null){
            appName = appComplianceInfo.getAppName();

            Map<String, String> allInfo = appComplianceInfo.getAllInfoKV();
            try {
                // the size value carries a one-character unit suffix, in kilobytes
                String size = allInfo.get("包体大小");
                // A value of 2048 followed by one unit character yields 2048 * 1024 = 2097152
                // bytes; a null or non-numeric value throws inside the try, and apkSize stays 0.
                apkSize = 1024 * Long.parseLong(size.substring(0,size.length() - 1));
            }catch (Exception e){

            }
            try{
                appVersion = allInfo.get("版本");
            }catch (Exception e){

            }
            try{
                developer = allInfo.get("开发者");
            }catch (Exception e){

            }
            try{
                privacyUrl = allInfo.get("隐私条款");
            }catch (Exception e){

            }
            try{
                permissionUrl = allInfo.get("权限列表");
            }catch (Exception e){

            }
            try{
                functionDescUrl = allInfo.get("应用功能");
            }catch (Exception e){

            }
        }
    }

    /**
     * Synchronized, so two calls cannot interleave their container and listener setup. The base
     * call runs first, before any SDK listener is installed.
     */
    @Override
    public synchronized void registerViewForInteraction(Activity activity, DirichletAdNativeContainer adView, List<View> clickViews, List<View> creativeViews, DirichletNativeFeedAd.AdInteractionListener listener) {
        super.registerViewForInteraction(activity, adView, clickViews, creativeViews, listener);

        FrameLayout frameLayout = new FrameLayout(activity);
        // The container gets a new, empty FrameLayout before the logo view is added on top of it.
        adView.initContainer(frameLayout);

        View logoContainer = activity.getLayoutInflater().inflate(R.layout.dirichlet_iqy_logo_container, null);
        // The logo is positioned with the layout params that getLogoLayoutParams computes for this
        // activity.
        adView.addView(logoContainer, getLogoLayoutParams(activity));
        // onAdClicked is forwarded as onClick and onAdButtonClick as onCreativeClick, both with a
        // null third argument.
        ad.registerViewForInteraction(adView, clickViews, creativeViews,null, new IQyNativeAd.IQyNativeAdInteractionListener() {
            @Override
            public void onAdClicked(View view, IQyNativeAd iQyNativeAd) {
                getListener().onClick(TapIQYNativeFeedInnerAd.this, view, null);
            }

            @Override
            public void onAdButtonClick(View view, IQyNativeAd iQyNativeAd) {
                getListener().onCreativeClick(TapIQYNativeFeedInnerAd.this, view, null);
            }

            @Override
            public void onAdShow(IQyNativeAd iQyNativeAd) {
                // The show event reports adView, the container passed in, rather than a view taken
                // from the SDK.
                getListener().onShow(TapIQYNativeFeedInnerAd.this, adView);
            }

            @Override
            public void onAdClose(IQyNativeAd iQyNativeAd) {
                getListener().onClose(TapIQYNativeFeedInnerAd.this);
            }
        });

        // The flags below belong to this listener instance, so each registerViewForInteraction
        // call starts them fresh with a new listener.
        ad.setDownloadListener(new IQyAppDownloadListener() {
            final AtomicBoolean isDownloading = new AtomicBoolean(false);
            final AtomicBoolean hasFinished = new AtomicBoolean(false);
            final AtomicBoolean hasInstalled = new AtomicBoolean(false);
            // Byte count from the most recent active event; it is reported when a download fails.
            long curBytes = 0;

            @Override
            public void onIdle() {
                //ignore!!!!
            }

            @Override
            public void onDownloadActive(float fem, String s) {
                // onDownloadStart is sent only on the first active event after a start, pause or
                // failure, because pause and failure clear this flag.
                if (isDownloading.compareAndSet(false, true)) {
                    getListener().onDownloadStart(TapIQYNativeFeedInnerAd.this, apkSize, s, "");
                }
                // fem is a fraction: 0.375 gives a percent of 37 and, for an apkSize of 2097152, a
                // curBytes of 786432.
                int percent = (int) (fem * 100);
                curBytes = (long) ((float) apkSize * fem);
                getListener().onDownloadProgress(TapIQYNativeFeedInnerAd.this, apkSize, apkSize, percent, s);
            }

            @Override
            public void onDownloadPaused(float fem, String s) {
                isDownloading.set(false);
                // The paused byte count is computed locally and does not update curBytes.
                long currBytes = (long) ((float) apkSize * fem);
                getListener().onDownloadPause(TapIQYNativeFeedInnerAd.this, apkSize, apkSize, currBytes, s, "");
            }

            @Override
            public void onDownloadFailed(String s) {
                isDownloading.set(false);
                // Reports curBytes from the last active event and -1 as the error code.
                getListener().onDownloadError(TapIQYNativeFeedInnerAd.this, apkSize, apkSize, curBytes, s, "", -1, "");

            }

            @Override
            public void onDownloadFinished(String s) {
                // Completion is reported at most once per listener, even if the SDK sends the
                // event again.
                if (hasFinished.compareAndSet(false, true)) {
                    getListener().onDownloadComplete(TapIQYNativeFeedInnerAd.this, apkSize, apkSize, s, "");
                }

            }

            @Override
            public void onInstalled(String s) {
                // Installation is likewise reported at most once per listener.
                if (hasInstalled.compareAndSet(false, true)) {
                    getListener().onInstalled(TapIQYNativeFeedInnerAd.this, apkSize, s, "");
                }

            }
        });

        ad.setAppVideoAdListener(new IQyNativeAd.IQyVideoAdListener() {

            // Holds the latest playback position from onProgressUpdate and is reported as the
            // played length on completion; it stays 0 if no progress event arrived.
            long duration;


            @Override
            public void onVideoLoad(IQyNativeAd iQyNativeAd) {
                getListener().onVideoPrepared(TapIQYNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoError(IQyNativeAd iQyNativeAd, int i, int i1) {
                // The second SDK code is turned into the message string.
                getListener().onVideoError(TapIQYNativeFeedInnerAd.this, i, String.valueOf(i1));
            }

            @Override
            public void onVideoAdStartPlay(IQyNativeAd iQyNativeAd) {
                getListener().onVideoStart(TapIQYNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoAdPaused(IQyNativeAd iQyNativeAd) {
                getListener().onVideoPause(TapIQYNativeFeedInnerAd.this);
            }

            // Resume is not forwarded to the listener.
            @Override
            public void onVideoAdContinuePlay(IQyNativeAd iQyNativeAd) {

            }

            @Override
            public void onProgressUpdate(IQyNativeAd iQyNativeAd, long current, long total) {
                duration = current;
            }

            @Override
            public void onVideoAdComplete(IQyNativeAd iQyNativeAd) {
                getListener().onVideoComplete(TapIQYNativeFeedInnerAd.this, duration);
            }
        });
    }

    @Override
    public String getIconUrl() {
        // Returns an empty string instead of null when the ad has no icon.
        if(ad.getIcon() == null){
            return "";
        }
        return ad.getIcon().getHttpUrl();
    }

    @Override
    public float getScore() {
        return 0;
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // The list holds at most one entry, the cover image, and is empty when the ad has none.
        List<ImageInfo> list = new ArrayList<>();
        QyImage image = ad.getCoverImage();
        if(image != null){
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.imageUrl = image.getHttpUrl();
            list.add(imageInfo);
        }
        return list;
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDescription() {
        // The description is filled from getDspName.
        return ad.getDspName();
    }

    @Override
    public String getApkSize() {
        // Size in bytes as decimal text; it is "0" when parsing failed.
        return String.valueOf(apkSize);
    }

    @Override
    public long getApkSizeBytes() {
        return apkSize;
    }

    /**
     * Any click-through type other than 0, 11 or 14 maps to 0.
     */
    @Override
    public int getInteractionType() {
        // maps the SDK's click-through type to the interaction type
        switch (ad.getClickThroughType()){
            case 0:{
                return 3;
            }
            case 11:{
                return 1;
            }
            case 14:{
                return 2;
            }
        }
        return 0;
    }

    @Override
    public int getImageMode() {
        return 0;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        // A new object is built on each call, and its getters read the fields stored by the
        // constructor; the logo icon URL is always empty.
        return new ComplianceInfo() {
            @Override
            public String getAppName() {
                return appName;
            }

            @Override
            public String getAppVersion() {
                return appVersion;
            }

            @Override
            public String getDeveloperName() {
                return developer;
            }

            @Override
            public String getPrivacyUrl() {
                return privacyUrl;
            }

            @Override
            public String getFunctionDescUrl() {
                return functionDescUrl;
            }

            @Override
            public String getPermissionUrl() {
                return permissionUrl;
            }

            @Override
            public String getAdLogIconUrl() {
                return "";
            }
        };
    }

    @Override
    protected View getInternalAdView() {
        return ad.getAdView();
    }

    /**
     * Always reports the ad as valid, whatever the state of the wrapped ad.
     */
    @Override
    public boolean isValid() {
        return  true;
    }

    @Override
    protected long getAAA() {
        // Parses the price extra as a long, so "1500" gives 1500; a missing entry or a non-numeric
        // value returns 0.
        Map<String, String> extras = ad.getAdExtra();
        try{
            if(extras.containsKey("price")){
                return Long.parseLong(extras.get("price"));
            }
        }catch (Exception e){

        }
        return 0;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // impressionId is copied under the key request_id and price under the key price, and
        // absent keys are skipped; a null ad gives an empty map to convert.
        Map<String, String> infoMap;
        if (ad != null) {
            infoMap = ad.getAdExtra();
        } else {
            infoMap = Collections.emptyMap();
        }
        Map<String, Object> transferInfoMap = new HashMap<>();
        if (infoMap.containsKey("impressionId")) {
            transferInfoMap.put("request_id", infoMap.get("impressionId"));
        }
        if (infoMap.containsKey("price")) {
            transferInfoMap.put("price", infoMap.get("price"));
        }
        return UIUtils.transferExtraInfo(transferInfoMap);
    }

    @Override
    public void innerWin(long costPrice, long lossPrice, String winnerBidder) {
        Map<String, String> infoMap;
        if (ad != null) {
            infoMap = ad.getAdExtra();
        } else {
            infoMap = Collections.emptyMap();
        }
        // reqId is null when the extras have no impressionId.
        String reqId = infoMap.get("impressionId");
        String networkId = "";
        if (getConfig() != null) {
            networkId = getConfig().getNetworkSpaceId();
        }
        // The network space id is empty when no config is set; the fixed value 5564 and the cost
        // price go with it.
        IQYBidInfoReporter.reportWin(reqId, networkId, 5564, costPrice, winnerBidder);
    }

    @Override
    public void innerLoss(long lossPrice, String lossReason, String winnerBidder) {
        Map<String, String> infoMap;
        if (ad != null) {
            infoMap = ad.getAdExtra();
        } else {
            infoMap = Collections.emptyMap();
        }
        String reqId = infoMap.get("impressionId");
        String networkId = "";
        if (getConfig() != null) {
            networkId = getConfig().getNetworkSpaceId();
        }
        // Uses the same ids and fixed value as innerWin plus a trailing 1; lossReason is not
        // passed on.
        IQYBidInfoReporter.reportLoss(reqId, networkId, 5564, lossPrice, winnerBidder, 1);
    }
}
