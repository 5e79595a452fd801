package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's constants.
 */
public final class TTAdConstant {

    private TTAdConstant() {
    }

    public enum RitScenes {
        HOME_OPEN_BONUS,
        GAME_MORE_OPPORTUNITIES,
        CUSTOMIZE_SCENES
    }
}
