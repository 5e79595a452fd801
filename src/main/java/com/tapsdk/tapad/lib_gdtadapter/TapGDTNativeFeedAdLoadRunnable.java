/*
 * Loads GDT native feed ads for a request and wraps each returned item for the aggregation layer.
 * loadAd checks the shared init flag, then builds a NativeUnifiedAD whose listener turns results
 * or errors into calls on the caller's listener. It then requests the configured ad count, with
 * the request's query as extra data. The created ad is kept in a field, so each call replaces the
 * previous one.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.model.NativeFeedAdLoadRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TapGDTNativeFeedAdLoadRunnable extends NativeFeedAdLoadRunnable {
    NativeUnifiedAD ad;
    @Override
    protected void loadAd(Context context, final DirichletAdRequest adRequest, final IAdIpc.IAdLoadListener<DirichletNativeFeedInnerAd> listener) {
        // Without a successful SDK start this fails at once with 9999 and creates no ad object.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }
        ad = new NativeUnifiedAD(context, config.getNetworkSpaceId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                List<DirichletNativeFeedInnerAd> res = new ArrayList<>();
                // Each loaded item becomes one wrapper sharing the same request and context, so
                // the result list keeps the size and order of the loaded list.
                for (NativeUnifiedADData adData : list) {
                    res.add(new TapGDTNativeFeedInnerAd(adData, adRequest, context));
                }
                listener.onLoadSuccess(res);
            }

            @Override
            public void onNoAD(AdError adError) {
                listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
            }
        });

        LoadAdParams loadAdParams = new LoadAdParams();
        Map<String, String> devExtra = new HashMap<>();
        // A null query is sent as an empty string, so the map never holds null.
        devExtra.put("query", adRequest.query == null ? "" : adRequest.query);
        loadAdParams.setDevExtra(devExtra);

        ad.loadData(config.getSpaceConfig().getAdsCount(), loadAdParams);
    }
}
