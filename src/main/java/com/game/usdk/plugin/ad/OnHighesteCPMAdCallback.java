/*
 * Callback handing back a single AdStyle instance, typed raw without its type parameter.
 */
package com.game.usdk.plugin.ad;

public interface OnHighesteCPMAdCallback {

    void onHighesteCPMAd(AdStyle adStyle);
}
