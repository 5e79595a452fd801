package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GDT's self-rendered ad loader: loads the asked number of ads of the position id.
 */
public class NativeUnifiedAD {

    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(int count) {
        loadData(count, new LoadAdParams());
    }

    /**
     * The load params are ignored and no request is made here; the ads are built locally from the
     * position id.
     */
    public void loadData(int count, LoadAdParams params) {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(count, 1); i++) {
                ads.add(new NativeUnifiedADData(posId));
            }
            listener.onADLoaded(ads);
        });
    }
}
