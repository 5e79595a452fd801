package com.tapsdk.tapad.stub.activity;

import android.animation.AnimatorListenerAdapter;

/**
 * Listener of the cover image's 500 ms fade-in on the reward screen; nothing follows the fade.
 */
final class CoverFadeInListener extends AnimatorListenerAdapter {
}
