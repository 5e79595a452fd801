/*
 * Copies an ad video's fields out of the TapAdResp response message into plain immutable fields.
 */
package com.tapsdk.tapad.model.entities;

/**
 * A video of an ad. expireTime is in epoch seconds, -1 for none; volumeLevel 0 starts it muted.
 */
public class VideoInfo {
    public final String videoUrl;
    public final ImageInfo cover;
    public final long expireTime;
    public final int volumeLevel;
    public final int duration;

    public VideoInfo(TapAdResp.VideoInfo video) {
        this.videoUrl = video.getVideoUrl();
        // cover stays null when the message has no cover, so readers must check it.
        this.cover = video.hasCover() ? new ImageInfo(video.getCover()) : null;
        this.expireTime = video.getExpireTime();
        this.volumeLevel = video.getVolumeLevel();
        this.duration = video.getDuration();
    }
}
