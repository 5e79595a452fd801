package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Stand-in for GDT's self-rendered ad load callbacks.
 */
public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
