/*
 * Shows an app icon as a Glide-loaded image inside a clipped container, with an optional looping
 * video drawn by a MediaPlayer onto a TextureView laid over the image. Attaching to a window calls
 * tryPlayVideo, which builds the TextureView, a main-looper handler and the pause and resume
 * tasks, then calls playVideo. playVideo prepares the player asynchronously and starts it once
 * ready, after which the two tasks alternate eight seconds of play with one second paused.
 * releaseVideo tears all of that down on detach, on player errors and when the surface is
 * destroyed, and it clears the flags that gate playback. The corner setters share the radius and
 * circle state with the border drawer, which dispatchDraw paints over the container.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tapsdk.tapad.CornerRadiusReset;
import com.tapsdk.tapad.DensityUtils;
import com.tapsdk.tapad.HardwareAccelerationUtil;
import com.tapsdk.tapad.ActivityUtils;
import com.tapsdk.tapad.RoundedBorderDrawer;

import java.io.IOException;

/**
 * 应用图标视图，支持图片和视频循环播放
 */
public class AppIconView extends FrameLayout {
    /** What the icon's buttons do: cancel or resume the app's download, or click the icon. */
    public interface IconActionListener {
        void onCancelClick();

        void onResumeClick();

        void onIconClick();
    }

    public static final int defaultValue = 0;
    public ImageView imageView;
    public TextureView textureView;
    public MediaPlayer mediaPlayer;
    public String imageUrl;
    public String videoUrl;
    /**
     * True after this view starts the player; cleared when a task pauses it or the video is
     * released.
     */
    public boolean isVideoPlaying = false;
    public Handler handler;
    /**
     * pauseTask and resumeTask schedule each other on handler; createPlaybackTasks builds them and
     * releaseVideo nulls them.
     */
    public Runnable pauseTask;
    public Runnable resumeTask;
    // 是否已经准备好播放（surface已就绪）
    public boolean playbackReady = false;
    // 视频播放的Surface和TextureView可用性状态
    public Surface surface;
    /**
     * Set once the TextureView and handler exist; playVideo does nothing while it is false.
     */
    public boolean textureReady = false;
    /**
     * Painted over the container in dispatchDraw; only the corner setters change its radius and
     * circle flag.
     */
    public RoundedBorderDrawer borderDrawer;
    public FrameLayout container;
    /**
     * Full-size view behind the container; each corner setter hides it and zeroes the container's
     * margins.
     */
    public View placeholder;
    public float cornerRadius = 0;
    /**
     * True when the last load found no Activity, so the request was made with the view's own
     * context; onDetachedFromWindow must then clear it by hand.
     */
    public boolean usesAppContext;
    /**
     * Set on detach when an app-context image was cleared, so the next attach reloads imageUrl.
     */
    public boolean reloadPending;
    /**
     * Incremented by every loadImage call and by every detach that clears an app-context load.
     */
    public int loadRequestId;

    /**
     * The radius arrives in dp and is stored as px, which the clip and the border drawer both
     * take: at density 2.0, 8 becomes 16.
     */
    public void setCornerRadius(int dpValue) {
        cornerRadius = DensityUtils.dpToPx(dpValue);
        if (container != null) {
            // A zero or negative radius resets the container clip to square corners and zeroes the
            // border radius.
            if (cornerRadius > 0) {
                (new CornerRadiusReset(cornerRadius, false)).apply(container);
                borderDrawer.radius = cornerRadius;
                borderDrawer.circle = false;
            } else {
                (new CornerRadiusReset(0, false)).apply(container);
                borderDrawer.radius = 0;
                borderDrawer.circle = false;
            }
        }
        // With zero margins the container fills the view, so the border drawn in dispatchDraw sits
        // on the view's edge.
        if (placeholder != null && container != null) {
            placeholder.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            container.setLayoutParams(params);
        }
    }

    /**
     * Turning the circle on leaves borderDrawer.radius as it was, while turning it off zeroes the
     * radius; cornerRadius is zeroed in both cases.
     */
    public void setCircle(boolean isCircle) {
        cornerRadius = 0;
        if (container != null) {
            if (isCircle) {
                (new CornerRadiusReset(0, true)).apply(container);
                borderDrawer.circle = true;
            } else {
                (new CornerRadiusReset(0, false)).apply(container);
                borderDrawer.radius = 0;
                borderDrawer.circle = false;
            }
        }
        if (placeholder != null && container != null) {
            placeholder.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            container.setLayoutParams(params);
        }
    }

    public AppIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // ViewGroups skip their own drawing by default; clearing that flag keeps this view taking
        // part in the draw pass.
        setWillNotDraw(false);
        borderDrawer = new RoundedBorderDrawer();

        // 添加一个占位符视图
        placeholder = new View(context);
        placeholder.setVisibility(GONE); // 初始隐藏
        LayoutParams placeholderParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        // The placeholder is added before the container, so the container and its image draw above
        // it.
        addView(placeholder, placeholderParams);

        // 添加图片容器，确保边框绘制在之上
        container = new FrameLayout(context);
        LayoutParams containerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        addView(container, containerParams);

        // 创建ImageView
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        // The image lives inside the container, so the clip set by CornerRadiusReset also clips
        // the image and any TextureView added later.
        container.addView(imageView, imageParams);
    }

    /**
     * Requires textureReady. Any earlier player is released and its queued tasks are removed
     * first, so an old pause cannot hit the new player.
     */
    public final void playVideo(String url) {
        // 检查TextureView是否已经准备好
        // 如果TextureView未准备好，则不进行播放
        if (!textureReady || textureView == null) {
            return;
        }

        try {
            if (mediaPlayer != null) {
                if (handler != null) {
                    handler.removeCallbacks(pauseTask);
                    handler.removeCallbacks(resumeTask);
                }
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setLooping(true);

            // 设置错误监听器
            // 监听视频播放错误
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                // 处理播放错误
                // 如果播放出错，则释放资源
                releaseVideo();
                return false;
            });

            mediaPlayer.setDataSource(getContext(), Uri.parse(url));

            // The player is tied to the texture only when it reports available; an older Surface
            // is released first so only one Surface wraps the texture.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // 释放旧的 surface
                    if (surface != null) {
                        surface.release();
                    }
                    surface = new Surface(surfaceTexture);
                    if (mediaPlayer != null) {
                        mediaPlayer.setSurface(surface);
                        // 设置 mediaPlayer 的 surface 时，再设置播放状态
                        playbackReady = true;
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // 释放 textureView 相关资源
                    releaseVideo();
                    // Returning true lets the TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });

            // 设置准备监听器
            mediaPlayer.setOnPreparedListener(mp -> {
                // 确保视图仍然附加到窗口
                if (!isAttachedToWindow()) {
                    return;
                }

                // 设置播放状态
                playbackReady = true;

                if (textureView != null) {
                    textureView.setVisibility(VISIBLE);
                }
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                    isVideoPlaying = true;
                }
                // 启动定时暂停任务（8秒后暂停）
                if (isAttachedToWindow() && handler != null && pauseTask != null) {
                    // Starts the cycle: play for 8000 ms, pause, resume 1000 ms later, pause again
                    // 8000 ms after that, and so on.
                    handler.postDelayed(pauseTask, 8000);
                }
            });

            // 异步准备媒体播放器
            mediaPlayer.prepareAsync();

        } catch (IOException e) {
            // A failure in setDataSource or in any other setup step releases everything, including
            // the TextureView's listener.
            releaseVideo();
        } catch (Exception e) {
            releaseVideo();
        }
    }

    /**
     * Each task acts only while the view is attached and handler is set, then requeues the other
     * one. The loop ends once handler is nulled or the tasks are removed. Exceptions from the
     * player, for example after it has been released, are swallowed.
     */
    public final void createPlaybackTasks() {
        pauseTask = () -> {
            if (!isAttachedToWindow() || handler == null) {
                return;
            }
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && playbackReady) {
                    mediaPlayer.pause();
                    isVideoPlaying = false;
                }
            } catch (Exception ignored) {
            }
            if (!isAttachedToWindow() || handler == null || resumeTask == null) {
                return;
            }
            handler.postDelayed(resumeTask, 1000);
        };

        resumeTask = () -> {
            if (!isAttachedToWindow() || handler == null) {
                return;
            }
            try {
                if (mediaPlayer != null && !mediaPlayer.isPlaying() && playbackReady) {
                    mediaPlayer.start();
                    isVideoPlaying = true;
                }
            } catch (Exception ignored) {
            }
            if (!isAttachedToWindow() || handler == null || pauseTask == null) {
                return;
            }
            handler.postDelayed(pauseTask, 8000);
        };
    }

    public final void tryPlayVideo() {
        // An empty URL or a detached view returns early and keeps videoUrl, so the next attach can
        // retry.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }

        if (!isAttachedToWindow()) {
            return;
        }

        // TextureView renders only with hardware acceleration, so without it the URL is dropped
        // and no later attach retries it.
        if (!HardwareAccelerationUtil.isViewHardwareAccelerated(this)) {
            videoUrl = null;
            return;
        }

        // Builds the TextureView, kept GONE until the player is prepared, along with a main-looper
        // handler and fresh tasks, each time textureReady is false.
        if (!textureReady && !textureReady) {
            try {
                textureView = new TextureView(getContext());
                textureView.setVisibility(GONE);
                FrameLayout.LayoutParams textureParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                );
                container.addView(textureView, textureParams);
                handler = new Handler(Looper.getMainLooper());
                createPlaybackTasks();
                textureReady = true;
            } catch (Exception e) {
                textureReady = false;
            }
        }

        if (!textureReady) {
            videoUrl = null;
            return;
        }

        playVideo(videoUrl);
        // The URL is consumed after one attempt; playing again requires a new videoUrl.
        videoUrl = null;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any tasks still queued before a new play attempt schedules its own.
        if (handler != null) {
            handler.removeCallbacks(pauseTask);
            handler.removeCallbacks(resumeTask);
        }
        // Restores an app-context image that onDetachedFromWindow cleared.
        if (reloadPending && !TextUtils.isEmpty(imageUrl)) {
            reloadPending = false;
            loadImage();
        }
        tryPlayVideo();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Video is released on every detach. Only loads made with a non-Activity context are
        // cleared here and marked for reload.
        releaseVideo();
        if (usesAppContext && imageView != null) {
            usesAppContext = false;
            reloadPending = !TextUtils.isEmpty(imageUrl);
            loadRequestId++;
            try {
                // Throwables are swallowed so that a Glide failure cannot break detaching.
                Glide.with(getContext().getApplicationContext()).clear(imageView);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Removes the tasks and nulls handler before touching the player, so no task can run against a
     * player being released. Safe to call repeatedly, since every step checks for null.
     */
    public final void releaseVideo() {
        try {
            // 清理 handler
            if (handler != null) {
                handler.removeCallbacks(pauseTask);
                handler.removeCallbacks(resumeTask);
                handler = null;
            }

            // 释放 mediaPlayer
            if (mediaPlayer != null) {
                try {
                    // The inner try lets release() still run if stop() or isPlaying() throws in
                    // the player's current state.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                } catch (Exception ignored) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // 释放 surface
            if (surface != null) {
                surface.release();
                surface = null;
            }

            // 释放 textureView 相关资源
            if (textureView != null) {
                textureView.setVisibility(GONE);
                // 清除 surfaceTextureListener 引用
                textureView.setSurfaceTextureListener(null);
            }

            // 清理其他资源
            pauseTask = null;
            resumeTask = null;
            playbackReady = false;
            isVideoPlaying = false;
            // Resetting this flag makes the next tryPlayVideo build a new TextureView and handler.
            textureReady = false;
            videoUrl = null;
        } catch (Exception ignored) {
        }
    }

    public final void loadImage() {
        Context loadContext = getContext();
        Activity activity = ActivityUtils.findActivity(loadContext);
        // Glide refuses loads for a destroyed Activity, so a destroyed or finishing Activity skips
        // the load entirely.
        if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
            return;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // With no Activity, the request is tied to the plain context and not to an Activity
        // lifecycle; the flag lets detach clear it.
        usesAppContext = activity == null;
        final int requestId = ++loadRequestId;
        Glide.with(activity != null ? activity : loadContext)
                .load(imageUrl)
                .addListener(new RequestListener<Drawable>() {
                    // Both callbacks return false, so Glide still places the drawable, or applies
                    // its failure handling, on the ImageView.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(imageView);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (container == null || borderDrawer == null) {
            return;
        }
        // 绘制边框
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        float left = container.getLeft() + params.leftMargin;
        float top = container.getTop() + params.topMargin;
        float right = container.getRight() - params.rightMargin;
        float bottom = container.getBottom() - params.bottomMargin;
        borderDrawer.draw(canvas, left, top, right, bottom);
    }
}
