/*
 * Mutable volume flag, initialised once from saved settings when it is constructed.
 */
package com.tapsdk.tapad;

/**
 * The feed videos' sound, shared by the feed ads of one loader: 1 on, 0 muted. It starts from the
 * choice saved under "settings_volume_state", muted when none was saved.
 */
public final class VolumeState {
    public volatile int value;

    public VolumeState() {
        String saved = SettingsStore.getInstance().read("settings_volume_state", String.class, 2);
        // Any saved value other than "1", including none, gives 0.
        this.value = "1".equals(saved) ? 1 : 0;
    }
}
