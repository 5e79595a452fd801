/*
 * Adapts one TapAd feed ad that the app renders itself. Title, description, icon, images, score,
 * APK size and compliance fields are read straight from the TapAd ad on each call.
 * registerViewForInteraction hands the app's container and views to TapAd along with two
 * listeners: one relays download states and the other relays show, click, creative-click and
 * download-confirm events to getListener(). No method here checks the field for null, so the ad
 * passed to the constructor must be non-null.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * TapAd's self-rendered feed ad in the mediation: the app's views are registered with TapAd,
 * whose shows, clicks and download states reach the mediation's listener.
 */
class TapADNNativeFeedInnerAd extends DirichletNativeFeedInnerAd {

    private TapFeedAd ad;

    TapADNNativeFeedInnerAd(TapFeedAd ad) {
        this.ad = ad;
    }

    @Override
    public void registerViewForInteraction(Activity activity, DirichletAdNativeContainer container, List<View> clickViews,
                                           List<View> creativeViews, DirichletNativeFeedAd.AdInteractionListener listener) {
        // The base class registration runs before any TapAd call here, and the self-double-window
        // flag reaches TapAd before the views do.
        super.registerViewForInteraction(activity, container, clickViews, creativeViews, listener);
        ad.setIsSelfDoubleWindow(isSelfDoubleWindow());
        // Every download state is forwarded with total(), which is getApkSizeBytes(), as both the
        // total and the current size. The file name, progress and error fields that TapAd does not
        // supply are filled with empty strings, 0 or -1.
        ad.setDownloadListener(new TapAppDownloadListener() {
            private long total() {
                return getApkSizeBytes();
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadStart() {
                getListener().onDownloadStart(TapADNNativeFeedInnerAd.this, total(), getTitle(), "");
            }

            @Override
            public void onUpdateDownloadProgress(int progress) {
                // Only the progress value comes from TapAd: with a 52428800-byte APK, both size
                // arguments are 52428800 at every progress step.
                getListener().onDownloadProgress(TapADNNativeFeedInnerAd.this, total(), total(), progress, getTitle());
            }

            @Override
            public void onDownloadPause() {
                getListener().onDownloadPause(TapADNNativeFeedInnerAd.this, total(), total(), 0, getTitle(), "");
            }

            @Override
            public void onDownloadComplete() {
                getListener().onDownloadComplete(TapADNNativeFeedInnerAd.this, total(), total(), getTitle(), "");
            }

            @Override
            public void onDownloadError() {
                getListener().onDownloadError(TapADNNativeFeedInnerAd.this, total(), total(), 0, getTitle(), "", -1, "");
            }

            @Override
            public void onInstalled() {
                getListener().onInstalled(TapADNNativeFeedInnerAd.this, total(), getTitle(), "");
            }
        });
        // TapAd receives only the click and creative views; the three further view lists it
        // accepts are always empty here.
        ad.registerViewForInteraction(activity, container, clickViews, creativeViews, Collections.<View>emptyList(),
                Collections.<View>emptyList(), Collections.<View>emptyList(), new TapFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdShow(TapFeedAd shown) {
                        // The mediation is given the app's container as the view that was shown.
                        getListener().onShow(TapADNNativeFeedInnerAd.this, container);
                    }

                    @Override
                    public void onDistinctAdShow(TapFeedAd shown) {
                    }

                    @Override
                    public void onAdClicked(View view, TapFeedAd clicked) {
                        getListener().onClick(TapADNNativeFeedInnerAd.this, view, null);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TapFeedAd clicked) {
                        getListener().onCreativeClick(TapADNNativeFeedInnerAd.this, view, null);
                    }

                    @Override
                    public void onAdValidView(TapFeedAd shown) {
                    }

                    @Override
                    public void onDownloadWindowConfirm(TapFeedAd confirmed) {
                        // The confirm listener is set before the mediation is notified, so a
                        // confirm or cancel that arrives through it goes to this TapAd ad's
                        // confirmDownload or cancelDownload.
                        setDownloadConfirmListener(new com.tapsdk.tapad.group.ads.DirichletDownloadConfirmListener() {
                            @Override
                            public void onDownloadConfirm() {
                                ad.confirmDownload();
                            }

                            @Override
                            public void onDownloadCancel() {
                                ad.cancelDownload();
                            }
                        });
                        getListener().onDownloadWindowConfirm(TapADNNativeFeedInnerAd.this);
                    }
                });
    }

    @Override
    protected View getInternalAdView() {
        // TapAd is asked for its view on every call, and codebitGetView sees the view before it is
        // returned.
        View view = ad.getAdView();
        getListener().codebitGetView(this, view);
        return view;
    }

    @Override
    public String getTitle() {
        return ad.getTitle();
    }

    @Override
    public String getDescription() {
        return ad.getDescription();
    }

    @Override
    public String getIconUrl() {
        return ad.getIconUrl();
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // Each TapAd image entry is copied into the mediation's ImageInfo type in order; a null
        // list from TapAd yields an empty list, never null.
        List<ImageInfo> images = new ArrayList<>();
        if (ad.getImageInfoList() != null) {
            for (com.tapsdk.tapad.model.entities.ImageInfo image : ad.getImageInfoList()) {
                images.add(new ImageInfo(image.imageUrl, image.width, image.height));
            }
        }
        return images;
    }

    @Override
    public int getImageMode() {
        return ad.getImageMode();
    }

    @Override
    public int getInteractionType() {
        return ad.getInteractionType();
    }

    @Override
    public float getScore() {
        return ad.getScore();
    }

    @Override
    public String getApkSize() {
        return ad.getApkSize();
    }

    @Override
    public long getApkSizeBytes() {
        return ad.getApkSizeBytes();
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        final com.tapsdk.tapad.ComplianceInfo info = ad.getComplianceInfo();
        // Returns null when TapAd has no compliance info. Otherwise the anonymous wrapper reads
        // each field from TapAd's object on every call and copies nothing.
        if (info == null) {
            return null;
        }
        return new ComplianceInfo() {
            @Override
            public String getAppName() {
                return info.getAppName();
            }

            @Override
            public String getAppVersion() {
                return info.getAppVersion();
            }

            @Override
            public String getDeveloperName() {
                return info.getDeveloperName();
            }

            @Override
            public String getPrivacyUrl() {
                return info.getPrivacyUrl();
            }

            @Override
            public String getFunctionDescUrl() {
                return info.getFunctionDescUrl();
            }

            @Override
            public String getPermissionUrl() {
                return info.getPermissionUrl();
            }

            @Override
            public String getAdLogIconUrl() {
                return info.getAdLogIconUrl();
            }
        };
    }

    @Override
    public boolean isValid() {
        return ad.isValid();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return TapADNAds.extra(ad.getMediaExtraInfo());
    }

    @Override
    protected long getAAA() {
        return ad.getPrice();
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String bidder) {
        ad.sendWinNotification(TapADNAds.win(secondPrice, winPrice));
    }

    @Override
    public void innerLoss(long winPrice, String reason, String winBidder) {
        ad.sendLossNotification(TapADNAds.loss(winPrice, winBidder));
    }

    @Override
    public void destroy() {
        super.destroy();
        // The TapAd ad is disposed after the base destroy; the field is not cleared, so later
        // getters still call into that ad.
        ad.dispose();
    }
}
