package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GDT's express feed loader: loads the asked number of ads of the position id.
 */
public class NativeExpressAD {

    private final Context context;
    private final String posId;
    private final NativeExpressADListener listener;
    private VideoOption videoOption;

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onNoAD(AdError error);
    }

    /**
     * The size is ignored here and the video option is stored but never read, while GDT lays its
     * express ads out to the given size.
     */
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public void loadAD(int count) {
        StandIn.MAIN.post(() -> {
            AdError error = StandIn.loadError(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < Math.max(count, 1); i++) {
                views.add(new NativeExpressADView(context, posId, listener));
            }
            listener.onADLoaded(views);
        });
    }
}
