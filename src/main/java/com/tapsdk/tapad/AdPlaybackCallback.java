/*
 * Four control calls for an ad's playback: start, pause, resume, stop.
 */
package com.tapsdk.tapad;

/**
 * 广告播放控制回调接口
 */
public interface AdPlaybackCallback {

    void startPlayback();

    void pausePlayback();

    void resumePlayback();

    void stopPlayback();
}
