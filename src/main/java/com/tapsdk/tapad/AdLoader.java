/*
 * Builds ad bid requests, turns bid responses into AdInfo lists, and keeps a cache of ad track ids
 * for each media and space in the settings store. In loadAds, buildRequestContext first takes a
 * snapshot of dynamic params, token and features and registers the request with AdSdkCore.
 * requestBid then assembles a protobuf BidRequest from app, SDK, device, network, location and
 * identifier data and sends it through ApiClient. It also calls resolveExperiment, which merges
 * the snapshot with any server params and hands them to AdSdkCore. filterPreloadedAds checks
 * cached ad objects again against the pre_load endpoint, while cacheTrackIds and
 * readCachedTrackIds write and read the bracketed id list. Analytics events are reported around
 * each step, and failures to report are swallowed.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdReq;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AD 请求器
 */
public final class AdLoader {

    /**
     * Shared singleton store; every read, write and remove in this class uses scope 2, so all
     * cache keys live in the same scope.
     */
    public final SettingsStore settingsStore;
    public final RequestGuard requestGuard;
    public final ArrayList trackIds;
    /**
     * Static, so the location setup in requestBid runs once per process across all AdLoader
     * instances. It is set to true before the controller is consulted, so later changes to the
     * controller's location permission are not picked up.
     */
    public static volatile boolean locationChecked;

    public AdLoader() {
        this.settingsStore = SettingsStore.getInstance();
        this.requestGuard = new RequestGuard();
        this.trackIds = new ArrayList();
    }

    /**
     * Reads the list that cacheTrackIds wrote under mapCacheKey. A missing value becomes the empty
     * string, and the method returns an empty array in that case.
     */
    public final String[] readCachedTrackIds(AdRequest request, TapAdConfig config) {
        String cacheKey = mapCacheKey(config.mMediaId, request.spaceId);
        String inCache = (String) settingsStore.read(cacheKey, String.class, 2);
        if (inCache == null) {
            inCache = "";
        }

        String[] inHashSet = new String[0];
        // cached value has the form "[id1, id2, ...]"
        if (inCache.length() > 2 && inCache.length() <= 131072) {
            // The brackets are stripped and the rest is split on ", ", then passed through a
            // HashSet. For example, "[a, b, a]" becomes {"a","b"}: duplicates are dropped and the
            // written order is not kept. Ids that themselves contain ", " come back split.
            HashSet inTemp = new HashSet(Arrays.asList(inCache.substring(1, inCache.length() - 1).split(", ")));

            inHashSet = new String[inTemp.size()];
            new ArrayList<String>(inTemp).toArray(inHashSet);
        }

        return inHashSet;
    }

    /**
     * 加载广告
     */
    public static ArrayList loadAds(AdRequest request, TapAdConfig config, AdFormat adType, AdLoadTracker listener)
            throws AdRequestException, ServerException {
        // The context is built first because it registers the request with AdSdkCore before any
        // network call. Its params, token and timestamp are reused below by requestBid and when
        // binding each AdInfo.
        RequestContext requestContext = buildRequestContext(request, config);
        reportRequestInfo(request, adType);

        String requestId = request.requestId;
        try {
            HashMap eventParams = new ParamsBuilder()
                    .put("request_id", requestId)
                    .build();
            // Start event keyed by request id; any failure while reporting is ignored so it cannot
            // stop the load.
            AdSdkCore.getInstance().reportTimestampedEvent("3102deb2", eventParams);
        } catch (Exception e) {
            // ignore
        }

        // parseTime below is measured from here, so the reported parse_time includes the whole
        // requestBid network round trip as well as the wrapping loop.
        long sessionStartTime = System.currentTimeMillis();
        try {
            // requestBid throws when a non-null response has no ads, so a normal return here
            // carries at least one ad object. A null response makes getAdsList below throw, and
            // that exception is handled by the catch.
            TapAdResp.BidResponse res = requestBid(request, config, requestContext);

            ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();
            com.google.protobuf.Internal.ProtobufList<TapAdResp.AdObject> adObjects = res.getAdsList();

            for (TapAdResp.AdObject adObject : adObjects) {
                AdInfo adInfo = new AdInfo(adObject, new TrackBackData(request.spaceId, res.getRequestId(), res.getMessage()));
                adInfos.add(adInfo);
                // Both the AdInfo and its source AdObject are held weakly, so this registry does
                // not keep either alive after callers drop them.
                FeedAdCache.adObjectRefs.put(new WeakReference<>(adInfo), new WeakReference<>(adObject));
            }

            // The resolver is looked up again by request id; when AdSdkCore has none, ENABLED is
            // used. Every non-null AdInfo receives the same resolver, request id, timestamp and
            // token.
            FeatureFlagResolver experimentResolver = AdSdkCore.getInstance().lookupAdConfig(request.requestId);
            String emitRequestId = request.requestId;
            // This timestamp is whatever buildRequestContext stored, which is config.mMediaId
            // rather than a clock value.
            long emitTimestamp = requestContext.timestamp;
            String emitToken = requestContext.token;
            FeatureFlagResolver resolverToUse = experimentResolver == null ? FeatureFlagResolver.ENABLED : experimentResolver;
            for (AdInfo adInfo : adInfos) {
                if (adInfo != null) {
                    adInfo.bindExperimentRequestContext(resolverToUse, emitRequestId, emitTimestamp, emitToken);
                }
            }

            long parseTime = System.currentTimeMillis() - sessionStartTime;
            reportParseResult(adInfos.size(), parseTime, request.requestId);
            return adInfos;
        } catch (Throwable e) {
            long failedLatency = System.currentTimeMillis() - sessionStartTime;
            String errorMessage = e.getMessage();
            try {
                HashMap eventParams = new ParamsBuilder()
                        .put("request_id", request.requestId)
                        .put("error_code", -1)
                        .put("error_message", errorMessage)
                        .put("parse_time", failedLatency)
                        .build();
                AdSdkCore.getInstance().reportTimestampedEvent("5716f0fa", eventParams);
            } catch (Exception ignored) {
            }
            ErrorReporter.reportInternalError(InternalErrorCode.FAIL_TO_GET_AD_INFO, e, Collections.emptyMap());

            // With a listener, AdRequestException and ServerException are rethrown unchanged and
            // anything else is wrapped with code 103001. Exceptions from requestBid's network step
            // already arrive as one of the two types. Without a listener the method returns an
            // empty list, so that caller cannot tell a failure from an empty result.
            if (listener != null) {
                if (e instanceof AdRequestException) {
                    throw (AdRequestException) e;
                } else if (e instanceof ServerException) {
                    throw (ServerException) e;
                } else {
                    throw new AdRequestException(103001, e.getMessage(), request.requestId);
                }
            }
            return new ArrayList();
        }
    }

    /**
     * Checks cached ad objects again before they are shown. First, any expired ad clears both
     * cache keys and aborts. Next, the remaining track ids are posted to /ad-config/pre_load.
     * Finally, only ads whose track id the server still returns are kept, in input order.
     */
    public final ArrayList filterPreloadedAds(com.google.protobuf.Internal.ProtobufList<TapAdResp.AdObject> adObjects, AdRequest request,
            TapAdConfig config, TapAdResp.BidResponse res) {
        ArrayList<String> tmpTrackIds = new ArrayList<String>();
        // Expire times are compared in seconds. With now at 1000 s, an expire time of 999 gives 1
        // > 0 and counts as expired, while 1000 gives 0 and still counts as valid.
        for (int i = 0; i < adObjects.size(); ++i) {
            TapAdResp.AdObject adObject = adObjects.get(i);

            // an expired ad invalidates the whole cache
            if (System.currentTimeMillis() / 1000 - adObject.getExpireTime() > 0) {
                removeCachedKey(materialCacheKey(config.mMediaId, request.spaceId));
                removeCachedKey(mapCacheKey(config.mMediaId, request.spaceId));
                throw new RuntimeException("no ad");
            }

            tmpTrackIds.add(adObject.getTrackId());
        }

        this.requestGuard.getClass();
        // Same ApiClient service name that requestBid uses for the bid call.
        ApiClient apiClient = ServiceRegistry.Holder.instance.getService("TapAdSDK");
        HashMap headers = new HashMap();
        HashMap params = new HashMap();
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", DeviceIdProvider.get(AppContextHolder.context).getDeviceId());
            body.put("media_id", config.mMediaId);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < tmpTrackIds.size(); i++) {
                jsonArray.put(tmpTrackIds.get(i));
            }
            body.put("track_id", jsonArray);
        } catch (JSONException e) {
            e.getMessage();
        }

        // Synchronous call. Only a JSONObject in answer.data that holds a "track_id" array yields
        // ids; any other shape leaves the set empty and so clears the cache below.
        ApiResponse answer = (ApiResponse) apiClient.requestJson(new ObjectResultTask(), "/ad-config/pre_load", headers, params, body);
        // the ads the server still serves, of those the cached answer holds
        HashSet<String> existTrackIds = new HashSet<String>();
        JSONArray served = answer.data instanceof JSONObject ? ((JSONObject) answer.data).optJSONArray("track_id") : null;
        for (int i = 0; served != null && i < served.length(); i++) {
            // optString turns non-string array entries into their string form before matching.
            existTrackIds.add(served.optString(i));
        }

        // The server has confirmed no ids at all, so both the material and map caches for this
        // media and space are dropped before failing.
        if (existTrackIds.size() == 0) {
            removeCachedKey(materialCacheKey(config.mMediaId, request.spaceId));
            removeCachedKey(mapCacheKey(config.mMediaId, request.spaceId));
            throw new RuntimeException("no ad");
        }

        ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();
        for (int i = 0; i < adObjects.size(); ++i) {
            TapAdResp.AdObject adObject = adObjects.get(i);
            if (existTrackIds.contains(adObject.getTrackId())) {
                adInfos.add(new AdInfo(adObject, new TrackBackData(request.spaceId, res.getRequestId(), res.getMessage())));
            }
        }
        // In this case the server returned ids but none matched the local ads, and the method
        // fails without clearing the caches.
        if (adInfos.size() == 0) {
            throw new RuntimeException("no ad");
        }

        return adInfos;
    }

    /**
     * Gives AdSdkCore the merged params for this request and returns the resolver it then holds
     * for the request id. Null res, request or config returns ENABLED without reporting anything.
     * requestContext must be non-null, since it is read without a check.
     */
    public static FeatureFlagResolver resolveExperiment(TapAdResp.BidResponse res, AdRequest request, TapAdConfig config,
            boolean preload, RequestContext requestContext) {
        if (res == null || request == null || config == null) {
            return FeatureFlagResolver.ENABLED;
        }

        String responseRequestId = res.getRequestId();
        // preload forces sameRequest to true, but hasExperimentParams also requires !preload, so a
        // preload never merges server params.
        final boolean sameRequest = preload || request.requestId.equals(responseRequestId);
        if (!preload) {
            TextUtils.isEmpty(responseRequestId);
        }
        // Null ad objects and empty track ids are skipped, so the reported list may be shorter
        // than the ad list.
        ArrayList<String> trackIds = new ArrayList<String>();
        for (TapAdResp.AdObject adObject : res.getAdsList()) {
            if (adObject == null) {
                continue;
            }
            String trackId = adObject.getTrackId();
            if (!TextUtils.isEmpty(trackId)) {
                trackIds.add(trackId);
            }
        }

        String emitRequestId = request.requestId;
        boolean hasExperimentParams = !preload && sameRequest && res.hasSdkDynamicParams();
        Map<String, String> emitRequestParams = hasExperimentParams
                ? res.getSdkDynamicParams().getParamsMap()
                : null;
        Map<String, String> baseParams = requestContext.params;
        // Base params go in first and server params second, so server values win on a shared key.
        // For example, base {a:1, b:2} plus server {b:3} gives {a:1, b:3}, with the key order of
        // the base map kept.
        Map<String, String> mergedParams = new LinkedHashMap<String, String>();
        if (baseParams != null) {
            mergedParams.putAll(baseParams);
        }
        if (emitRequestParams != null) {
            mergedParams.putAll(emitRequestParams);
        }
        AdSdkCore reporter = AdSdkCore.getInstance();
        boolean emitted = reporter
                .handleAdResponse(emitRequestId, mergedParams, trackIds, requestContext.timestamp, requestContext.features, requestContext.token);
        // When AdSdkCore rejects the merged map, the call is repeated with dedupedParams, which
        // holds only the base snapshot and no server params.
        if (!emitted) {
            reporter
                    .handleAdResponse(emitRequestId, requestContext.dedupedParams, trackIds, requestContext.timestamp, requestContext.features, requestContext.token);
        }

        // requestBid discards this value; loadAds looks the resolver up again by request id
        // instead.
        return reporter.lookupAdConfig(emitRequestId);
    }

    public static TapAdResp.BidResponse requestBid(AdRequest request, TapAdConfig config, RequestContext requestContext)
            throws AdRequestException, ServerException {
        try {
            // Resolves the user agent early; the result is read later through getUserAgent. Any
            // failure here is ignored and only affects that later lookup.
            UserAgentProvider.Holder.instance.resolveUserAgent();
        } catch (Throwable ignored) {
        }

        // Location setup and the installed-package fetch happen only when the config carries a
        // custom controller.
        if (config != null && config.mCustomController != null) {
            if (!locationChecked) {
                locationChecked = true;
                if (config.mCustomController.isCanUseLocation()) {
                    // When location use is permitted the cache is refreshed. Otherwise the
                    // location supplied by the controller becomes the fallback, with timestamp 0.
                    LocationCache.Holder.INSTANCE.refresh();
                } else {
                    LocationCache locationCache = LocationCache.Holder.INSTANCE;
                    locationCache.fallbackLocation = config.mCustomController.getTapAdLocation();
                    locationCache.timestamp = 0;
                }
            }
            // Runs on every call with a controller, passing its alist flag. The package list sent
            // later is read from the collector's cachedPackages, not from the return value of this
            // call.
            InstalledAppsCollector.InstanceHolder.instance.fetchInstalledPackages(
                config.mCustomController.alist(),
                new NoOpListener()
            );
        }

        try {
            GlobalConfigManager configManager = GlobalConfigManager.InstanceHolder.INSTANCE;
            // Calls from this code are serialized on the manager's monitor, so concurrent requests
            // do not run fetchConfig at the same time.
            synchronized (configManager) {
                configManager.fetchConfig(config, false);
            }
        } catch (Throwable ignored) {
        }

        TapAdReq.AppObject.Builder appBuilder = TapAdReq.AppObject
                .newBuilder()
                .setVersionName(DeviceInfoUtils.getVersionName(AppContextHolder.context))
                .setPackageName(DeviceInfoUtils.getPackageName(AppContextHolder.context))
                .setSignature(AppSignatureProvider.getSignature(AppContextHolder.context));

        // config is dereferenced without a null check from here on and must be non-null despite
        // the guarded block above. config.mCustomController is checked at the install-list step.
        if (!TextUtils.isEmpty(config.gameChannel)) {
            appBuilder.setGameChannel(config.gameChannel);
        }
        if (!TextUtils.isEmpty(config.aggregationChannel)) {
            appBuilder.setAggregationChannel(config.aggregationChannel);
        }
        TapAdReq.AppObject appObject = appBuilder.build();
        TapAdReq.SdkObject sdkObject = TapAdReq.SdkObject
                .newBuilder()
                .applyVersionName()
                .applyVersionCode()
                .build();
        TapAdReq.MediaObject mediaObject = TapAdReq.MediaObject.newBuilder().setMediaId(config.mMediaId).setApp(appObject).setSdk(sdkObject).build();

        // Device id from DeviceIdProvider; it is sent as the tap device id only when non-null.
        String taptapFid = DeviceIdProvider.get(AppContextHolder.context).getDeviceId();

        TapAdReq.TapIds.Builder tapIdsBuilder = TapAdReq.TapIds.newBuilder();
        if (taptapFid != null) {
            tapIdsBuilder.setDeviceId(taptapFid);
        }

        // openid comes from the account JSON first and from the stored account preference second.
        // Malformed JSON or a missing key leaves it empty, and an empty result is not sent.
        String openId = "";
        try {
            String accountJson = AccountProvider.getAccountJson();
            JSONObject jo = new JSONObject(accountJson);
            if (jo.has("openid")) {
                openId = jo.getString("openid");
            }
        }catch (JSONException e){

        }

        if (openId == null || openId.length() == 0) {
            try {
                SharedPreferences sharedPreferences = AppContextHolder.context.getSharedPreferences("taptap_sharepreference", Context.MODE_PRIVATE);
                String accountInfoStr = sharedPreferences.getString("taptap_account", "");
                JSONObject jsonObject = new JSONObject(accountInfoStr);
                // optString returns "" for a missing key, so the emptiness check below covers that
                // case.
                openId = jsonObject.optString("openid");
            } catch (Throwable ignored) {
            }
        }

        if (!TextUtils.isEmpty(openId)) {
            tapIdsBuilder.setOpenId(openId);
        }

        String serviceClientId = config.mTapClientId;
        if (!TextUtils.isEmpty(serviceClientId)) {
            tapIdsBuilder.setClientId(serviceClientId);
        }

        TapAdReq.DeviceIds.Builder deviceIdsBuilder = TapAdReq.DeviceIds
                .newBuilder()
                .setTapIds(tapIdsBuilder);

        DisplayMetrics displayMetrics = AppContextHolder.context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // the longer side is reported as width
        if (heightPixels > widthPixels) {
            // For example, 1080x2400 in portrait becomes width 2400 and height 1080.
            int tmp = widthPixels;
            widthPixels = heightPixels;
            heightPixels = tmp;
        }
        int[] rect = {widthPixels, heightPixels};

        // Sending IMEI is gated by a dynamic flag, and a parse failure leaves it off. When the
        // flag is on, the IMEI supplied by the controller is used, unless reading phone state is
        // allowed, in which case the device value replaces it. The value is sent together with its
        // lowercase MD5.
        boolean isImeiAllowed = false;
        try {
            FlagReader reader = FlagReader.parse(DynamicParamStore.getInstance().get(ConfigKeys.FLAG));
            isImeiAllowed = reader.enabled;
        } catch (Throwable ignored) {
        }
        if (isImeiAllowed) {
            String imei = config.mCustomController.getDevImei();
            if (config.mCustomController.isCanUsePhoneState()) {
                imei = DeviceInfoUtils.getImei(AppContextHolder.context);
            }
            if (!TextUtils.isEmpty(imei)) {
                deviceIdsBuilder.setImei(imei);
                deviceIdsBuilder.setImeiMd5(CommonParams.md5(imei).toLowerCase());
            }
        }
        // Android id, OAID and IMEI are each sent only when non-empty, each with a lowercase MD5
        // alongside.
        String androidId = DeviceInfoUtils.getAndroidId(AppContextHolder.context, config);
        if (!TextUtils.isEmpty(androidId)) {
            deviceIdsBuilder.setAndroidId(androidId);
            deviceIdsBuilder.setAndroidIdMd5(CommonParams.md5(androidId).toLowerCase());
        }

        DeviceIdentifiers identifiers = DeviceIdentifiers.Holder.INSTANCE;
        String oaidValue = identifiers.getOaid();
        if (!TextUtils.isEmpty(oaidValue)) {
            deviceIdsBuilder.setOaid(oaidValue);
            deviceIdsBuilder.setOaidMd5(CommonParams.md5(oaidValue).toLowerCase());
        }

        String appSetId = identifiers.appSetIdSource.getValue();
        // Unlike the other identifiers, appSetId is set without an emptiness check.
        deviceIdsBuilder.setAppSetId(appSetId);

        int connectTypeCode = 0;
        try{
            // The connect type arrives as a numeric string. A non-numeric value or a failure
            // leaves code 0, which maps to unknown.
            connectTypeCode = Integer.parseInt(NetworkTypeUtils.getConnectType(AppContextHolder.context));
        }catch (Exception e){
        }

        TapAdReq.NetworkObject.Builder networkBuilder = TapAdReq.NetworkObject.newBuilder();

        // Codes 1 to 7 map to ethernet, wifi, mobile, 2G, 3G, 4G and 5G in that order; for
        // example, "2" becomes wifi, and any other code becomes unknown.
        switch (connectTypeCode){
            case 1:
                networkBuilder.setConnectType(ConnectType.ConnectType_ethernet);
                break;
            case 2:
                networkBuilder.setConnectType(ConnectType.ConnectType_wifi);
                break;
            case 3:
                networkBuilder.setConnectType(ConnectType.ConnectType_mobile);
                break;
            case 4:
                networkBuilder.setConnectType(ConnectType.ConnectType_2G);
                break;
            case 5:
                networkBuilder.setConnectType(ConnectType.ConnectType_3G);
                break;
            case 6:
                networkBuilder.setConnectType(ConnectType.ConnectType_4G);
                break;
            case 7:
                networkBuilder.setConnectType(ConnectType.ConnectType_5G);
                break;
            default:
                networkBuilder.setConnectType(ConnectType.ConnectType_unknown);
                break;
        }

        TapAdReq.NetworkObject network = networkBuilder.build();

        TapAdReq.DeviceObject.Builder deviceBuilder = TapAdReq.DeviceObject.newBuilder();

        String osVersion = Build.VERSION.RELEASE;
        // A null OS version becomes "unknown" and other null Build fields become "". A
        // personal-ads type of "0" turns intelligent ads off, and any other result, including
        // null, keeps the default model.
        deviceBuilder
                .setDefaultOsType()
                .setOsVersion(osVersion != null ? osVersion : "unknown")
                .setModel(DeviceInfoUtils.getModel())
                .setBrand(DeviceInfoUtils.getManufacturer())
                .setFingerprint(Build.FINGERPRINT != null ? Build.FINGERPRINT : "")
                .setProduct(Build.PRODUCT != null ? Build.PRODUCT : "")
                .setManufacturer(Build.MANUFACTURER != null ? Build.MANUFACTURER : "")
                .setDeviceName(Build.DEVICE != null ? Build.DEVICE : "")
                .setHardware(Build.HARDWARE != null ? Build.HARDWARE : "")
                .setScreenWidth(rect[0])
                .setScreenHeight(rect[1])
                .setNetwork(network)
                .setDeviceIds(deviceIdsBuilder.build())
                .setAdModel(!"0".equals(PersonalAdsTypeParser.parsePersonalAdsType(config.data)) ? AdModel.ADmodel_default : AdModel.ADModel_intelligence_advertisement_Off)
                .setDeviceType(DeviceInfoUtils.isTablet(AppContextHolder.context) ? DeviceType.DeviceType_pad : DeviceType.DeviceType_mobile);

        LocationCache locCache = LocationCache.Holder.INSTANCE;
        TapAdLocation preciseLocation = locCache.location;
        // The precise location is preferred and the controller's fallback is used otherwise. Geo
        // is attached only when one of them exists.
        Pair<TapAdLocation, Long> locationPair = Pair.create(preciseLocation != null ? preciseLocation : locCache.fallbackLocation, locCache.timestamp);

        if (locationPair != null && locationPair.first != null) {
            deviceBuilder.setGeo(
                    TapAdReq.GeoObject.newBuilder().setLatitude(locationPair.first.latitude).setLongitude(locationPair.first.longitude).build()
            );
        }

        // Installed packages are sent only when the controller allows it and the collector's cache
        // is non-empty.
        if (config.mCustomController != null && config.mCustomController.alist()) {
            InstalledAppsCollector appsCollector = InstalledAppsCollector.InstanceHolder.instance;
            String[] packageNames;
            if (appsCollector.cachedPackages != null && !appsCollector.cachedPackages.isEmpty()) {
                packageNames = new String[appsCollector.cachedPackages.size()];
                appsCollector.cachedPackages.toArray(packageNames);
            } else {
                packageNames = new String[0];
            }
            if (packageNames.length > 0) {
                deviceBuilder.setInstalledPackages(Arrays.asList(packageNames));
            }
        }

        UserAgentProvider uaProvider = UserAgentProvider.Holder.instance;
        String baseUrl = TapAdUrls.adnBaseUrl;
        String userAgent = uaProvider.getUserAgent(baseUrl);
        if (TextUtils.isEmpty(userAgent)) {
            // When the provider has no user agent, a fixed SDK token is used, but only if the base
            // URL is non-empty and matches the provider's host check. Otherwise no user agent is
            // set.
            userAgent = TextUtils.isEmpty(baseUrl) || !UserAgentProvider.matchesHost(baseUrl) ? "" : "TapADNSdk/5.1.2.4";
        }
        if (!TextUtils.isEmpty(userAgent)) {
            deviceBuilder.setUserAgent(userAgent);
        }

        TapAdReq.DeviceObject deviceObject = deviceBuilder.build();

        TapAdReq.ImpressionObject.Builder impressionBuilder = TapAdReq.ImpressionObject
                .newBuilder()
                .setSpaceId(request.spaceId);

        // The query is added only when non-empty and the impression mina id only when positive.
        // The top-level mina id below is set without that check.
        if (!TextUtils.isEmpty(request.query)) {
            impressionBuilder.setQuery(request.query);
        }
        if(request.minaId > 0) {
            impressionBuilder.setMinaId(request.minaId);
        }

        // Builds the extra JSON. runtime_environment is 1 when the flag_running_in_sandbox system
        // property exists; installed_wx is 1 or 0 from the install check; media settings are
        // included only when non-empty. A result looks like
        // {"runtime_environment":0,"installed_wx":1}.
        String floatConfigStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            if (System.getProperties().get("flag_running_in_sandbox") != null) {
                jsonObject.put("runtime_environment", 1);
            } else {
                jsonObject.put("runtime_environment", 0);
            }
            if (WeChatUtil.isWeChatInstalled(AppContextHolder.context)) {
                jsonObject.put("installed_wx", 1);
            } else {
                jsonObject.put("installed_wx", 0);
            }
            if(!config.getMediaGlobalSettingsMap().isEmpty()){
                Map<String, String> mediaGlobalSettings = config.getMediaGlobalSettingsMap();
                JSONObject mediaGlobalSettingsJSON = new JSONObject(mediaGlobalSettings);
                jsonObject.put("media_global_settings", mediaGlobalSettingsJSON);
            }
            floatConfigStr = jsonObject.toString();
        } catch (JSONException ignored) {
        }

        TapAdReq.BidRequest.Builder bidRequestBuilder = TapAdReq.BidRequest
                .newBuilder()
                .applyDefaultApiVersion()
                .setMedia(mediaObject)
                .setRequestId(request.requestId)
                .setDevice(deviceObject)
                .setMinaId(request.minaId)
                .setImpression(impressionBuilder);

        // A JSON failure leaves the string empty, and then no extra is sent.
        if (floatConfigStr.length() > 0) {
            bidRequestBuilder.setExtra(floatConfigStr);
        }

        // Both the ADN device id and the install id are optional. Any failure, or a store without
        // a context, leaves the adnDevice field unset.
        try {
            AdnDidStore adnDidStore = AdnDidStore.getInstance(AppContextHolder.context);
            TapAdReq.AdnDevice adnDevice;
            if (adnDidStore.context != null) {
                try {
                    TapAdReq.AdnDevice.Builder adnDeviceBuilder = TapAdReq.AdnDevice.newBuilder();
                    String adnDid = adnDidStore.getAdnDid();
                    if (!TextUtils.isEmpty(adnDid)) {
                        adnDeviceBuilder.setAdnDid(adnDid);
                    }
                    String localDeviceId = InstallIdProvider.getInstance(adnDidStore.context).getInstallId();
                    if (!TextUtils.isEmpty(localDeviceId)) {
                        adnDeviceBuilder.setLocalDeviceId(localDeviceId);
                    }
                    adnDevice = adnDeviceBuilder.build();
                    TextUtils.isEmpty(adnDid);
                } catch (Throwable e) {
                    adnDevice = null;
                }
            } else {
                adnDevice = null;
            }
            if (adnDevice != null) {
                bidRequestBuilder.setAdnDevice(adnDevice);
            }
        } catch (Throwable e) {
            e.getMessage();
        }

        TapAdReq.BidRequest bidRequest = bidRequestBuilder.build();

        ApiClient apiClient = ServiceRegistry.Holder.instance.getService("TapAdSDK");

        // No custom headers or query params are passed to the bid call.
        HashMap headers = new HashMap();

        HashMap params = new HashMap();

        String requestId = request.requestId;
        try {
            HashMap eventParams = new ParamsBuilder()
                .put("request_id", requestId)
                .put("endpoint", "/bid/adn_sdk/api_v2")
                .put("method", "POST")
                .build();
            AdSdkCore.getInstance().reportTimestampedEvent("566ea026", eventParams);
        } catch (Exception e) {
            // ignore reporting errors
        }

        // Network latency covers only the requestBid call and does not include building the
        // request.
        long networkStartTime = System.currentTimeMillis();
        try {
            TapAdResp.BidResponse res = apiClient.requestBid(headers, params, bidRequest);
            long networkLatency = System.currentTimeMillis() - networkStartTime;
            
            // The server may assign a new ADN device id. It is persisted here, so later requests
            // send it and buildRequestContext uses it as the token.
            if (res != null && res.hasAdnDevice()) {
                try {
                    TapAdReq.AdnDevice adnDevice = res.getAdnDevice();
                    if (adnDevice != null && !TextUtils.isEmpty(adnDevice.getAdnDid())) {
                        AdnDidStore.getInstance(AppContextHolder.context).setAdnDid(adnDevice.getAdnDid());
                    }
                } catch (Throwable e) {
                    e.getMessage();
                }
            }
            
            // Runs before the ad-count check, so params are reported even for a response with no
            // ads.
            resolveExperiment(res, request, config, false, requestContext);
            reportRequestSuccess(networkLatency, request.requestId);
        
        if (res != null) {
            int adSize = res.getAdsCount();
                if (adSize < 1) {
                    // This throw is caught by the catch below. It is reported as network_exception
                    // unless its errorCode is 103002, and it is then rethrown unchanged. A null
                    // response skips the check and is returned.
                    throw new AdRequestException(res.getMessage(), res.getRequestId());
            }
        }
        return res;
        } catch (Exception e) {
            long networkLatency = System.currentTimeMillis() - networkStartTime;
            
            // Exceptions with code 103002 are rethrown without the network-failure event.
            if (!(e instanceof AdRequestException) || ((AdRequestException) e).errorCode != 103002) {
                String errorMessage = e.getMessage();
                try {
                    HashMap eventParams = new ParamsBuilder()
                            .put("request_id", request.requestId)
                            .put("error_code", -1)
                            .put("error_type", "network_exception")
                            .put("error_message", errorMessage)
                            .put("network_latency", networkLatency)
                            .build();
                    AdSdkCore.getInstance().reportTimestampedEvent("52bbe12d", eventParams);
                } catch (Exception ignored) {
                }
            }
            
            // Existing AdRequestException and ServerException instances keep their codes; any
            // other exception is wrapped as 102001 with the request id. Exceptions raised while
            // building the request, before this try, leave this method unwrapped.
            if (e instanceof AdRequestException) {
                throw (AdRequestException) e;
            } else if (e instanceof ServerException) {
                throw (ServerException) e;
            } else {
                throw new AdRequestException(102001, e.getMessage(), request.requestId);
            }
        }
    }

    /**
     * Writes ids as "[a, b]", the format readCachedTrackIds parses. Null ids are skipped. The
     * first id that would push the text past 131072 characters, counting the closing bracket, ends
     * the loop, so it and every id after it are dropped.
     */
    public final void cacheTrackIds(ArrayList ids, AdRequest request, TapAdConfig config) {
        String cacheKey = mapCacheKey(config.mMediaId, request.spaceId);

        // The old value is removed before the new one is written under the same key.
        removeCachedKey(mapCacheKey(config.mMediaId, request.spaceId));

        String serializedIds;
        if (!ids.isEmpty()) {
            StringBuilder builder = new StringBuilder("[");
            Iterator iterator = ids.iterator();

            while(iterator.hasNext()) {
                String id = (String)iterator.next();
                if (id != null) {
                    // A builder of length 1 holds only "[", so the first id gets no separator.
                    int separatorLength = builder.length() > 1 ? 2 : 0;
                    int idLength = id.length();
                    // For example, with builder "[a" (length 2) and next id "bc", the check is 2 +
                    // 2 + 2 + 1 = 7, well within the cap, and the result becomes "[a, bc".
                    if (builder.length() + separatorLength + idLength + 1 > 131072) {
                        break;
                    }

                    if (separatorLength > 0) {
                        builder.append(", ");
                    }

                    builder.append(id);
                }
            }

            builder.append(']');
            serializedIds = builder.toString();
        } else {
            // An empty list is stored as "[]", which readCachedTrackIds returns as an empty array.
            serializedIds = "[]";
        }

        settingsStore.write(cacheKey, serializedIds, 2);
    }

    public final void removeCachedKey(String key) {
        settingsStore.remove(key, 2);
    }

    /**
     * The base is the two ids joined as decimal text with no separator, for example "123" for
     * media 12 and space 3. It is then combined with a suffix that keeps material keys apart from
     * map keys.
     */
    public static String materialCacheKey(long mediaId, long spaceId) {
        return NameUtils.concat(mediaId + "" + spaceId, "splashmaterial");
    }
    public static String mapCacheKey(long mediaId, long spaceId) {
        return NameUtils.concat(mediaId + "" + spaceId, "splashmap");
    }

    /**
     * Only fields that are set are added to extras, and rewardAmount and mina_id only when
     * positive. Any reporting failure is ignored.
     */
    public static void reportRequestInfo(AdRequest request, AdFormat adType) {
        try {
            HashMap<String, Object> extras = new HashMap<String, Object>();
            if (request.extra1 != null) {
                extras.put("extra1", request.extra1);
            }
            if (request.userId != null) {
                extras.put("userId", request.userId);
            }
            if (request.rewardName != null) {
                extras.put("rewardName", request.rewardName);
            }
            if (request.rewardAmount > 0) {
                extras.put("rewardAmount", request.rewardAmount);
            }
            if (request.query != null) {
                extras.put("query", request.query);
            }
            if (request.minaId > 0L) {
                extras.put("mina_id", request.minaId);
            }
            AdSdkCore.getInstance().reportAdRequest(request.requestId, request.spaceId, adType, 1, extras);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * response_code is fixed at 200 and response_size at 0; only latency and request id vary.
     */
    public static void reportRequestSuccess(long latency, String requestId) {
        try {
            HashMap eventParams = new ParamsBuilder()
                    .put("request_id", requestId)
                    .put("response_code", 200)
                    .put("network_latency", latency)
                    .put("response_size", 0L)
                    .build();
            AdSdkCore.getInstance().reportTimestampedEvent("bbf13651", eventParams);
        } catch (Exception e) {
            // ignore
        }
    }
    
    public static void reportParseResult(int adCount, long parseTime, String requestId) {
        try {
            HashMap eventParams = new ParamsBuilder()
                .put("request_id", requestId)
                .put("ad_count", adCount)
                .put("parse_time", parseTime)
                .build();
            AdSdkCore.getInstance().reportTimestampedEvent("75da1ce4", eventParams);
        } catch (Exception e) {
        }
    }

    /**
     * Immutable snapshot taken once per load. Null features become an empty set, null params
     * become an empty map, and the token is trimmed or becomes "" (for example " abc " becomes
     * "abc"). dedupedParams is a second unmodifiable copy holding the same entries in the same
     * order.
     */
    public static final class RequestContext {
        public final FeatureSet features;
        public final Map<String, String> params;
        public final Map<String, String> dedupedParams;
        public final long timestamp;
        public final String token;

        public RequestContext(FeatureSet features, Map<String, String> params, long timestamp, String token) {
            this.features = features == null ? FeatureSet.empty() : features;
            this.params = params == null ? Collections.emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
            this.dedupedParams = Collections.unmodifiableMap(new LinkedHashMap<String, String>(copyMap(this.params)));
            this.timestamp = timestamp;
            this.token = token == null ? "" : token.trim();
        }
    }

    /**
     * Features come from the session tracker defaults and the token is the stored ADN device id,
     * or "" on failure. The timestamp is the media id, or 0 with no config. The request is
     * registered with AdSdkCore using an empty track list, but only when both request and config
     * are non-null.
     */
    public static RequestContext buildRequestContext(AdRequest request, TapAdConfig config) {
        FeatureSet features;
        Map<String, String> params;
        String token;
        long timestamp;

        features = AdSdkCore.getInstance().sessionTracker.defaults;
        try {
            token = AdnDidStore.getInstance(AppContextHolder.context).getAdnDid();
        } catch (Throwable ignored) {
            token = "";
        }
        timestamp = config == null ? 0L : config.mMediaId;
        params = DynamicParamStore.getInstance().getAllParams();
        RequestContext requestContext = new RequestContext(features, params, timestamp, token);

        if (request != null && config != null) {
            AdSdkCore.getInstance().handleAdResponse(
                    request.requestId,
                    requestContext.dedupedParams,
                    Collections.<String>emptyList(),
                    requestContext.timestamp,
                    features,
                    requestContext.token
            );
        }
        return requestContext;
    }

    /**
     * A null source gives an empty map; otherwise insertion order is kept.
     */
    public static LinkedHashMap<String, String> copyMap(Map<String, String> source) {
        LinkedHashMap<String, String> target = new LinkedHashMap<String, String>();
        if (source != null) {
            target.putAll(source);
        }
        return target;
    }
}
