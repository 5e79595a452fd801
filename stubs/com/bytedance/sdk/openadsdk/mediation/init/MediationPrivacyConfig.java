package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Pangle's default privacy settings: apps override what they restrict.
 */
public class MediationPrivacyConfig implements IMediationPrivacyConfig {
    @Override
    public List<String> getCustomDevImeis() {
        return Collections.emptyList();
    }

    @Override
    public boolean isLimitPersonalAds() {
        return false;
    }

    @Override
    public boolean isProgrammaticRecommend() {
        return true;
    }
}
