package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.List;

/**
 * Stand-in for Pangle's privacy settings of its mediation.
 */
public interface IMediationPrivacyConfig {
    List<String> getCustomDevImeis();

    boolean isLimitPersonalAds();

    boolean isProgrammaticRecommend();
}
