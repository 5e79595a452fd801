/*
 * Drives Android MediaPlayer instances for ad videos, one PlayerState per ad id kept in a
 * SparseArray, and reports lifecycle events through optional listener interfaces. A state is
 * prepared asynchronously under a timeout, retried from a shared budget on timeout or player
 * error, started only once it is marked attached, and polled for progress on a worker thread whose
 * readings are posted back to the main handler. Audio focus changes pause, duck or resume the
 * registered players. An error report ends a state by marking it destroyed. Release tears the view
 * down on the main thread and hands the MediaPlayer to a single daemon thread, which resets it
 * back into MediaPlayerPool's idle list or frees it.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.MediaPlayerPool;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Public methods that take an ad id look the state up in players under that array's lock and
 * return quietly for unknown or released ids; the static helpers take the state directly.
 */
public final class VideoPlaybackManager {
    /**
     * Retry budget shared by prepare timeouts and player errors; once a state has used 3, its next
     * failure is reported as terminal instead of retried. It is reset only when a first frame is
     * dispatched.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * How long a prepareAsync call may run before retryPrepare treats it as timed out.
     */
    private static final int PREPARE_TIMEOUT_MS = 30_000;
    /**
     * Delay between a scheduleStart call and its tryStart; a newer schedule cancels the pending
     * one.
     */
    private static final int START_SCHEDULE_DELAY_MS = 120;
    /**
     * Cap on surface refreshes per tryStart cycle; resume and resumeAllPlayers reset the count to
     * 0.
     */
    private static final int MAX_START_ATTEMPT_COUNT = 3;
    /**
     * Sleep between progress samples, so listeners get about four updates per second while
     * playing.
     */
    private static final int PROGRESS_POLL_INTERVAL_MS = 250;
    /**
     * Delay before the constructor's pool prewarm runs on the main handler.
     */
    private static final int PLAYER_POOL_PREWARM_DELAY_MS = 1_000;
    /**
     * Position, 50 ms, at which the progress poll declares a first frame if no rendering-start
     * info event has done so already.
     */
    private static final float FIRST_FRAME_MIN_POSITION_SECONDS = 0.05F;

    /**
     * Single daemon thread that runs releasePlayer calls one after another off the caller's
     * thread; being a daemon, it does not keep the JVM alive.
     */
    public static final ExecutorService releaseExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DirichletVideoRelease");
        thread.setDaemon(true);
        return thread;
    });

    public interface PreparedListener {
        void onPrepared(int adId);
    }

    public interface CompletionListener {
        void onCompletion(int adId);
    }

    /**
     * Fires for each failure that is about to be retried, with what set to -1 for a prepare
     * timeout.
     */
    public interface PrepareErrorListener {
        void onPrepareError(int adId, int what, String message);
    }

    /**
     * Fires at most once per state, when a failure ends it for good; see notifyError.
     */
    public interface PlaybackErrorListener {
        void onPlaybackError(int adId, int code, String message);
    }

    public interface VideoSizeListener {
        void onVideoSize(int adId, int videoWidth, int videoHeight);
    }

    /**
     * Both values are in seconds, derived from the player's millisecond position and duration.
     */
    public interface ProgressListener {
        void onProgress(int adId, float currentSeconds, float totalSeconds);
    }

    public interface FirstFrameListener {
        void onFirstFrame(int adId);
    }

    /**
     * Mutable per-ad record shared by the main handler, the progress thread and the release
     * executor. released marks teardown by release and destroyed marks a terminal error; each
     * player callback bound in bindListeners checks both before touching the player.
     */
    public static final class PlayerState {
        public MediaPlayer player;
        public VideoContainerView view;
        public String dataSourceUrl;
        public int videoWidth;
        public int videoHeight;
        public volatile boolean firstFrameShown;
        public boolean prepareStarted;
        public boolean prepared;
        public boolean error;
        /**
         * Set when playback should begin as soon as the state is both prepared and attached;
         * startPlayback sets it when called before attach, and onPrepared and resume consume it.
         */
        public boolean resumeOnFocus;
        /**
         * Set only by pauseAll after a pause that did not throw; resumeAllPlayers restarts just
         * those players and clears it.
         */
        public boolean pausedByFocus;
        public boolean attached;
        public boolean viewDetached;
        /**
         * A start request that resume carries out by seeking to the current position and then
         * starting.
         */
        public boolean startPending;
        public boolean looping;
        public boolean playing;
        public int retryCount;
        /**
         * Surface refreshes made by tryStart in the current cycle, capped by
         * MAX_START_ATTEMPT_COUNT.
         */
        public int attemptCount;
        /**
         * Last volume given to setVolume; a focus gain restores it and ducking scales it.
         */
        public float volume = 1.0f;
        public volatile boolean destroyed;
        public volatile Thread progressThread;
        public volatile boolean progressStopped;
        /**
         * Pending main-handler tasks; each is removed before it is replaced or when the state
         * ends, so at most one of each kind is queued.
         */
        public Runnable startRunnable;
        public Runnable retryRunnable;
        public Runnable prepareTimeoutRunnable;
        public volatile boolean released;
    }

    public final Context context;
    public final AudioManager audioManager;
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by ad id; the public methods lock this array, while the player callbacks work on the
     * PlayerState they captured.
     */
    public final SparseArray<PlayerState> players = new SparseArray<>();
    public final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * True only after a granted focus request and until focus is abandoned or fully lost;
     * requestAudioFocus skips the system call while it is set.
     */
    public boolean hasAudioFocus = false;

    public PreparedListener preparedListener;
    public CompletionListener completionListener;
    public PrepareErrorListener prepareErrorListener;
    public PlaybackErrorListener playbackErrorListener;
    public VideoSizeListener videoSizeListener;
    public ProgressListener progressListener;
    public FirstFrameListener firstFrameListener;

    public VideoPlaybackManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusListener = this::onAudioFocusChange;
        // Prewarm is posted rather than run inline, so the constructor returns before any
        // MediaPlayer is created; it runs on the main looper one second later.
        mainHandler.postDelayed(VideoPlaybackManager::prewarmPlayerPool, PLAYER_POOL_PREWARM_DELAY_MS);
    }

    /**
     * Marks the state attached and starts whatever is owed. An unprepared state with a URL is
     * prepared now, and onPrepared starts it later if resumeOnFocus is set. A prepared state with
     * a pending start or focus-resume request is started. A destroyed state is left untouched.
     */
    public static void resume(int adId, PlayerState state, VideoPlaybackManager manager) {
        if (state.destroyed) {
            return;
        }
        // A queued tryStart is dropped, since tryStart returns at once for an attached state.
        Runnable startRunnable = state.startRunnable;
        if (startRunnable != null) {
            manager.mainHandler.removeCallbacks(startRunnable);
            state.startRunnable = null;
        }
        // Resetting the counter gives a later scheduleStart cycle its full three refresh attempts.
        state.attemptCount = 0;
        state.attached = true;
        // prepareStarted false with a URL means the state was never prepared, or a retry reset it
        // while detached and skipped its prepare call.
        if (!state.prepareStarted && state.dataSourceUrl != null) {
            manager.prepare(state, adId);
            return;
        }
        if (state.prepared && (state.resumeOnFocus || state.startPending)) {
            // Read before both flags are cleared, because it decides which start path runs.
            boolean shouldSeekBeforeStart = state.startPending;
            state.resumeOnFocus = false;
            state.startPending = false;
            if (shouldSeekBeforeStart) {
                if (state.released || state.destroyed)
                    return;
                if (!state.attached) {
                    state.startPending = true;
                    return;
                }
                try {
                    // Seeks to the position the player already reports and starts from there, so a
                    // player paused at 4200 ms resumes at 4200 ms. Unlike startPlayback, this path
                    // does not request audio focus.
                    int currentPosition = state.player.getCurrentPosition();
                    state.player.seekTo(currentPosition);
                    state.player.start();
                    state.playing = true;
                    manager.startProgressThread(state, adId);
                } catch (Exception e) {
                    manager.notifyError(adId, state, -1, "Failed to resume playback", e);
                }
            } else {
                manager.startPlayback(state, adId);
            }
        }
    }

    /**
     * Pauses on request and clears all three resume flags, so neither a focus gain nor resume
     * restarts the player by itself.
     */
    public final void pause(int adId) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            if (state == null || state.released) {
                return;
            }
            state.resumeOnFocus = false;
            state.startPending = false;
            state.pausedByFocus = false;
            boolean isPlaying = false;
            // MediaPlayer throws IllegalStateException from isPlaying in some states; the failure
            // is ignored and the local flag still decides.
            try {
                isPlaying = state.player.isPlaying();
            } catch (Exception ignored) {
            }
            if (state.playing || isPlaying) {
                try {
                    state.player.pause();
                } catch (Exception ignored) {
                } finally {
                    // Cleared in finally so the progress poll stops even when pause throws.
                    state.playing = false;
                    interruptProgress(state);
                }
            }
        }
    }

    /**
     * Cancels a queued error restart and clears error, so a later onError is handled afresh, then
     * stops the player; prepared is left as it was.
     */
    public final void stop(int adId) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            if (state == null || state.released) {
                return;
            }
            try {
                if (state.retryRunnable != null) {
                    mainHandler.removeCallbacks(state.retryRunnable);
                    state.retryRunnable = null;
                }
                state.error = false;
                state.resumeOnFocus = false;
                state.startPending = false;
                state.player.stop();
            } catch (Exception ignored) {
            } finally {
                state.playing = false;
                interruptProgress(state);
            }
        }
    }

    /**
     * Converts seconds to whole milliseconds by truncation, so 2.5 becomes 2500; ignored until the
     * state is prepared.
     */
    public final void seekTo(float seconds, int adId) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            if (state == null || !state.prepared || state.released) {
                return;
            }
            state.player.seekTo((int) (seconds * 1000));
        }
    }

    /**
     * Only records the flag; the completion listener does the looping by seeking to 0 and
     * restarting, not the player's own looping mode.
     */
    public final void setLooping(int adId, boolean looping) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            if (state == null || state.released) {
                return;
            }
            state.looping = looping;
        }
    }

    /**
     * Stores the volume for later focus restores and ducking, applies it to both channels, and
     * asks for focus only when the player is playing and audible, so a muted ad never takes focus.
     */
    public final void setVolume(float volume, int adId) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            if (state == null || state.released) {
                return;
            }
            state.volume = volume;
            state.player.setVolume(volume, volume);
            if (state.playing && volume > 0.0f) {
                requestAudioFocus();
            }
        }
    }

    /**
     * Returns 0 for unknown, unprepared, failed or released states and when the player throws;
     * otherwise milliseconds over 1000, so 1500 ms gives 1.5.
     */
    public final float getCurrentTime(int adId) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            if (state == null || !state.prepared || state.error || state.released) {
                return 0.0f;
            }
            try {
                return state.player.getCurrentPosition() / 1000.0f;
            } catch (Exception ignored) {
                return 0.0f;
            }
        }
    }

    /**
     * Reports the last positive size seen in onPrepared or onVideoSizeChanged, or 0 before any.
     */
    public final float getVideoWidth(int adId) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            return state == null || state.released ? 0.0f : state.videoWidth;
        }
    }

    public final float getVideoHeight(int adId) {
        synchronized (players) {
            PlayerState state = players.get(adId);
            return state == null || state.released ? 0.0f : state.videoHeight;
        }
    }

    /**
     * Copies and clears the registry under its lock, then releases each state outside it, so
     * release's lock on each state is never taken while the registry is held. Audio focus is given
     * up afterwards.
     */
    public final void releaseAll() {
        ArrayList<PlayerState> snapshot = new ArrayList<>();
        synchronized (players) {
            for (int i = 0; i < players.size(); i++) {
                PlayerState state = players.valueAt(i);
                if (state != null) {
                    snapshot.add(state);
                }
            }
            players.clear();
        }
        for (PlayerState state : snapshot) {
            release(state);
        }
        if (hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
        MediaPlayerPool.getInstance().getStats().toString();
    }

    /**
     * Sets the data source, arms the 30 s timeout and starts asynchronous preparation. onPrepared
     * and onError cancel the timeout; if it fires first, retryPrepare resets and prepares again. A
     * data source failure is terminal at once, with no retry.
     */
    public final void prepare(PlayerState state, int adId) {
        if (state.released || state.destroyed) {
            return;
        }
        try {
            state.player.setDataSource(state.dataSourceUrl);
            // Set before prepareAsync so that resume and scheduleStart see the state as in
            // progress.
            state.prepareStarted = true;
            state.prepareTimeoutRunnable = () -> retryPrepare(state, adId);
            mainHandler.postDelayed(state.prepareTimeoutRunnable, PREPARE_TIMEOUT_MS);
            state.player.prepareAsync();
        } catch (Exception e) {
            notifyError(adId, state, -1, "Failed to set data source", e);
        }
    }

    /**
     * With retryCount at 0, 1 or 2, a timeout is reported through prepareErrorListener and the
     * player is reset; at 3 it becomes terminal through notifyError. The count is shared with
     * onError, so earlier playback errors shorten this budget.
     */
    private void retryPrepare(PlayerState state, int adId) {
        if (state.prepared || state.released || state.destroyed) {
            return;
        }
        if (state.retryCount < MAX_RETRY_COUNT) {
            if (prepareErrorListener != null) {
                prepareErrorListener.onPrepareError(adId, -1, "Prepare timeout");
            }
            state.retryCount++;
            if (state.released || state.destroyed) {
                return;
            }
            try {
                // resumeOnFocus is carried across the reset, so a start that was owed before the
                // timeout happens once onPrepared runs.
                boolean playAfterRetry = state.resumeOnFocus;
                state.player.reset();
                state.prepareStarted = false;
                state.prepared = false;
                state.firstFrameShown = false;
                state.error = false;
                state.resumeOnFocus = playAfterRetry;
                // A detached state stays reset with prepareStarted false, and resume prepares it
                // when the state is attached again.
                if (state.attached) {
                    prepare(state, adId);
                }
            } catch (Exception e) {
                state.error = false;
                notifyError(adId, state, -1, "Failed to retry playback", e);
            }
        } else {
            notifyError(adId, state, -1, "Prepare timeout", null);
        }
    }

    /**
     * Wires each MediaPlayer callback to this manager with the state and ad id captured, so
     * callbacks never look up the registry. Must run before prepare so that onPrepared and onError
     * can cancel the prepare timeout.
     */
    public final void bindListeners(PlayerState state, int adId) {
        state.player.setOnPreparedListener(mediaPlayer -> onPrepared(state, adId, mediaPlayer));
        state.player.setOnCompletionListener(mediaPlayer -> {
            if (state.released || state.destroyed) {
                return;
            }
            // playing stays true, so the progress thread keeps running across the wrap to 0.
            if (state.looping) {
                try {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                } catch (Exception e) {
                    notifyError(adId, state, -1, "Failed to restart looping playback", e);
                }
            } else {
                // A finished run stops polling and reports completion; the state stays prepared.
                state.playing = false;
                interruptProgress(state);
                if (completionListener != null) {
                    completionListener.onCompletion(adId);
                }
            }
        });
        state.player.setOnErrorListener((mediaPlayer, what, extra) -> onError(state, adId, mediaPlayer, what, extra));
        state.player.setOnVideoSizeChangedListener(
                (mediaPlayer, width, height) -> onVideoSizeChanged(state, adId, mediaPlayer, width, height));
        state.player.setOnInfoListener((mediaPlayer, what, extra) -> onInfo(state, adId, mediaPlayer, what, extra));
    }

    /**
     * Only the rendering-start event is handled and reported as the first frame; returning false
     * leaves all other codes unhandled.
     */
    private boolean onInfo(PlayerState state, int adId, MediaPlayer mediaPlayer, int what, int extra) {
        if (state.released || state.destroyed) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            dispatchFirstFrame(state, adId);
            return true;
        }
        return false;
    }

    /**
     * Queues one tryStart 120 ms out, but only when the state is live and has something to start,
     * its view's generation still matches, and the view is attached to a visible window. An
     * earlier pending tryStart is replaced, so repeated calls collapse into one.
     */
    public final void scheduleStart(PlayerState state, int adId, int generation) {
        if (state.viewDetached || state.released || state.destroyed
                || (!state.prepareStarted && !state.prepared && !state.resumeOnFocus && !state.startPending)) {
            return;
        }
        if (!isGenerationCurrent(state, generation)) {
            return;
        }
        boolean visible = !state.view.released && state.view.isAttachedToWindow()
                && state.view.getWindowVisibility() == View.VISIBLE;
        if (!visible) {
            return;
        }
        Runnable startRunnable = state.startRunnable;
        if (startRunnable != null) {
            mainHandler.removeCallbacks(startRunnable);
            state.startRunnable = null;
        }
        state.startRunnable = () -> tryStart(state, adId, generation);
        mainHandler.postDelayed(state.startRunnable, START_SCHEDULE_DELAY_MS);
    }

    /**
     * Runs on the main handler and proceeds only while the state is not yet marked attached, is
     * still current and visible, and has attempts left. It refreshes the view's surface and, if
     * the state is still unattached, schedules itself again. With a cap of 3, one cycle makes at
     * most three refreshes, at least 120 ms apart.
     */
    private void tryStart(PlayerState state, int adId, int generation) {
        state.startRunnable = null;
        if (state.released || state.destroyed || state.viewDetached || state.attached) {
            return;
        }
        if (!isGenerationCurrent(state, generation)) {
            return;
        }
        boolean visible = !state.view.released && state.view.isAttachedToWindow()
                && state.view.getWindowVisibility() == View.VISIBLE;
        if (!visible || state.attemptCount >= MAX_START_ATTEMPT_COUNT) {
            return;
        }
        state.attemptCount++;
        state.view.refreshSurface();
        // The generation is read again after refreshSurface, and the next round is scheduled under
        // the generation the view reports now.
        if (isGenerationCurrent(state, state.view.getGeneration()) && state.view.isAttachedToWindow() && !state.attached) {
            scheduleStart(state, adId, state.view.getGeneration());
        }
    }

    /**
     * Order matters here: the timeout is cancelled first so it cannot reset a prepared player, the
     * size reaches the view before preparedListener hears of it, and only then is an owed start
     * run, which also needs the state to be attached.
     */
    private void onPrepared(PlayerState state, int adId, MediaPlayer mediaPlayer) {
        if (state.released || state.destroyed) {
            return;
        }
        if (state.prepareTimeoutRunnable != null) {
            mainHandler.removeCallbacks(state.prepareTimeoutRunnable);
            state.prepareTimeoutRunnable = null;
        }
        state.prepared = true;
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // MediaPlayer reports 0 when the size is unknown or there is no video track; the stored
        // size is then left as it was.
        if (videoWidth > 0 && videoHeight > 0) {
            // videoSizeListener hears only real changes; an unchanged size is still reapplied to
            // the view.
            if (state.videoWidth != videoWidth || state.videoHeight != videoHeight) {
                state.videoWidth = videoWidth;
                state.videoHeight = videoHeight;
                if (state.view != null) {
                    state.view.videoWidth = videoWidth;
                    state.view.videoHeight = videoHeight;
                    state.view.applyVideoSize(state.view.videoView);
                }
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSize(adId, videoWidth, videoHeight);
                }
            } else if (state.view != null) {
                state.view.videoWidth = videoWidth;
                state.view.videoHeight = videoHeight;
                state.view.applyVideoSize(state.view.videoView);
            }
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(adId);
        }
        if (state.resumeOnFocus && state.attached) {
            state.resumeOnFocus = false;
            startPlayback(state, adId);
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener. A state already in error ignores later errors, so one failure schedules one
     * restart.
     */
    private boolean onError(PlayerState state, int adId, MediaPlayer mediaPlayer, int what, int extra) {
        if (state.released || state.destroyed) {
            return true;
        }
        if (state.prepareTimeoutRunnable != null) {
            mainHandler.removeCallbacks(state.prepareTimeoutRunnable);
            state.prepareTimeoutRunnable = null;
        }
        if (state.error) {
            return true;
        }
        // Any sign that playback was wanted is folded into resumeOnFocus, which survives
        // restartPlayer and makes onPrepared start the player again.
        boolean shouldResumeAfterRestart = state.playing
                || state.resumeOnFocus
                || state.startPending
                || state.pausedByFocus;
        state.error = true;
        state.prepared = false;
        state.playing = false;
        state.resumeOnFocus = shouldResumeAfterRestart;
        state.startPending = false;
        interruptProgress(state);
        if (state.retryCount < MAX_RETRY_COUNT) {
            String message = "Error code: " + what + ", extra: " + extra;
            if (prepareErrorListener != null) {
                prepareErrorListener.onPrepareError(adId, what, message);
            }
            state.retryCount++;
            // Linear backoff: the first retry waits 1000 ms, the second 2000 ms and the third 3000
            // ms; a fourth error goes to notifyError.
            long delay = state.retryCount * 1000L;
            if (state.retryRunnable != null) {
                mainHandler.removeCallbacks(state.retryRunnable);
                state.retryRunnable = null;
            }
            state.retryRunnable = () -> restartPlayer(state, adId);
            mainHandler.postDelayed(state.retryRunnable, delay);
        } else {
            notifyError(adId, state, what, "Error code: " + what + ", extra: " + extra, null);
        }
        return true;
    }

    /**
     * Performs the same reset as retryPrepare, but runs from the error backoff timer; onError has
     * already charged the retry count.
     */
    private void restartPlayer(PlayerState state, int adId) {
        state.retryRunnable = null;
        if (state.released || state.destroyed) {
            return;
        }
        if (state.released || state.destroyed) {
            return;
        }
        try {
            boolean playAfterRetry = state.resumeOnFocus;
            state.player.reset();
            state.prepareStarted = false;
            state.prepared = false;
            state.firstFrameShown = false;
            state.error = false;
            state.resumeOnFocus = playAfterRetry;
            if (state.attached) {
                prepare(state, adId);
            }
        } catch (Exception e) {
            state.error = false;
            notifyError(adId, state, -1, "Failed to retry playback", e);
        }
    }

    /**
     * Terminal path. Calls from other threads are reposted to the main handler. destroyed is set
     * before anything else, so the other paths stop treating the state as live; because a
     * destroyed state returns early, the listener fires at most once per state. The player is not
     * freed here, so release must still be called.
     */
    public final void notifyError(int adId, PlayerState state, int code, String message, Throwable throwable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> notifyError(adId, state, code, message, throwable));
            return;
        }
        if (state == null || state.released || state.destroyed) {
            return;
        }
        state.destroyed = true;
        state.error = true;
        state.prepared = false;
        state.playing = false;
        state.resumeOnFocus = false;
        state.startPending = false;
        state.pausedByFocus = false;
        if (state.startRunnable != null) {
            mainHandler.removeCallbacks(state.startRunnable);
            state.startRunnable = null;
        }
        if (state.prepareTimeoutRunnable != null) {
            mainHandler.removeCallbacks(state.prepareTimeoutRunnable);
            state.prepareTimeoutRunnable = null;
        }
        if (state.retryRunnable != null) {
            mainHandler.removeCallbacks(state.retryRunnable);
            state.retryRunnable = null;
        }
        interruptProgress(state);
        if (playbackErrorListener != null) {
            playbackErrorListener.onPlaybackError(adId, code, message);
        }
    }

    /**
     * Mirrors the size update in onPrepared for size changes reported later.
     */
    private void onVideoSizeChanged(PlayerState state, int adId, MediaPlayer mediaPlayer, int width, int height) {
        if (state.released || state.destroyed) {
            return;
        }
        if (width > 0 && height > 0) {
            if (state.videoWidth != width || state.videoHeight != height) {
                state.videoWidth = width;
                state.videoHeight = height;
                if (state.view != null) {
                    state.view.videoWidth = width;
                    state.view.videoHeight = height;
                    state.view.applyVideoSize(state.view.videoView);
                }
                if (videoSizeListener != null) {
                    videoSizeListener.onVideoSize(adId, width, height);
                }
            } else if (state.view != null) {
                state.view.videoWidth = width;
                state.view.videoHeight = height;
                state.view.applyVideoSize(state.view.videoView);
            }
        }
    }

    /**
     * When the state is not attached, the start is deferred by setting resumeOnFocus, and resume
     * or onPrepared carries it out later. Audio focus is requested only for an audible volume, and
     * a start failure is terminal.
     */
    public final void startPlayback(PlayerState state, int adId) {
        if (state.released || state.destroyed) {
            return;
        }
        if (!state.attached) {
            state.resumeOnFocus = true;
            return;
        }
        if (state.volume > 0.0f) {
            requestAudioFocus();
        }
        try {
            state.player.start();
            state.playing = true;
            startProgressThread(state, adId);
        } catch (Exception e) {
            notifyError(adId, state, -1, "Failed to start playback", e);
        }
    }

    /**
     * Replaces any running poller with a new thread that samples position and duration every 250
     * ms and posts them to the main handler. Each thread loops only while it is still the state's
     * progressThread, so an old thread that missed its interrupt exits at its next check.
     */
    public final void startProgressThread(PlayerState state, int adId) {
        interruptProgress(state);
        if (state.released || state.destroyed) {
            return;
        }
        state.progressStopped = false;
        Runnable pollProgressTask = () -> {
            Thread thread = Thread.currentThread();
            while (!state.progressStopped
                    && state.progressThread == thread
                    && state.playing
                    && !state.released
                    && !state.destroyed) {
                try {
                    if (state.prepared && !state.error) {
                        // Sampling runs off the main thread and only the values are posted; a
                        // position of 1250 ms with a duration of 15000 ms posts 1.25 and 15.0.
                        final float currentTime = state.player.getCurrentPosition() / 1000.0f;
                        final float totalTime = state.player.getDuration() / 1000.0f;
                        // Decided here and confirmed on the main thread by dispatchFirstFrame,
                        // which fires only once per preparation.
                        final boolean shouldDispatchFirstFrame =
                                !state.firstFrameShown && currentTime >= FIRST_FRAME_MIN_POSITION_SECONDS;
                        mainHandler.post(() -> dispatchProgress(state, thread, shouldDispatchFirstFrame, adId, currentTime, totalTime));
                    }
                    Thread.sleep(PROGRESS_POLL_INTERVAL_MS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception e) {
                    mainHandler.post(() -> {
                        if (!state.released && !state.destroyed && !state.progressStopped && state.playing && state.progressThread == thread) {
                            notifyError(adId, state, -1, "Failed to query playback progress", e);
                        }
                    });
                    return;
                }
            }
        };
        state.progressThread = new Thread(pollProgressTask);
        state.progressThread.start();
    }

    /**
     * Changes the audible volume without touching each state's stored volume, so the next focus
     * gain brings the stored values back.
     */
    public final void setVolumeForAll(float volume) {
        synchronized (players) {
            for (int i = 0; i < players.size(); i++) {
                PlayerState state = players.valueAt(i);
                if (state == null || state.released) {
                    continue;
                }
                state.player.setVolume(volume, volume);
            }
        }
    }

    /**
     * Drops samples whose poller was stopped or replaced between posting and running.
     */
    private void dispatchProgress(PlayerState state, Thread thread, boolean shouldDispatchFirstFrame, int adId, float currentTime, float totalTime) {
        if (state.released || state.destroyed || state.progressStopped || state.progressThread != thread) {
            return;
        }
        if (shouldDispatchFirstFrame) {
            dispatchFirstFrame(state, adId);
        }
        if (progressListener != null) {
            progressListener.onProgress(adId, currentTime, totalTime);
        }
    }

    /**
     * Reached from the rendering-start info event or the progress poll, whichever comes first;
     * firstFrameShown limits it to once per preparation, since the reset paths clear it. A
     * rendered frame also renews the retry budget by zeroing retryCount.
     */
    private void dispatchFirstFrame(PlayerState state, int adId) {
        if (!state.released && !state.firstFrameShown && !state.destroyed && state.prepared && !state.error) {
            state.firstFrameShown = true;
            state.retryCount = 0;
            if (firstFrameListener != null) {
                firstFrameListener.onFirstFrame(adId);
            }
        }
    }

    /**
     * Tops the pool's idle list up toward 3 players, creating at most 2 new ones: 0 idle creates
     * 2, 2 idle creates 1, and 3 or more creates none. Players are built outside the lock, and the
     * size is checked again under it, so idle players added in the meantime send the surplus to
     * releaseAsync.
     */
    public static void prewarmPlayerPool() {
        MediaPlayerPool pool = MediaPlayerPool.getInstance();
        final int targetPrewarmCount = 2;
        final int prewarmCount;
        synchronized (pool.lock) {
            prewarmCount = Math.min(targetPrewarmCount, 3 - pool.idlePlayers.size());
        }
        ArrayList<MediaPlayer> created = new ArrayList<>();
        for (int i = 0; i < prewarmCount; i++) {
            try {
                created.add(new MediaPlayer());
            } catch (Exception ignored) {
                break;
            }
        }
        ArrayList<MediaPlayer> discarded = new ArrayList<>();
        synchronized (pool.lock) {
            for (MediaPlayer player : created) {
                if (pool.idlePlayers.size() < 3) {
                    pool.idlePlayers.offer(player);
                } else {
                    discarded.add(player);
                }
            }
        }
        for (MediaPlayer player : discarded) {
            pool.releaseAsync(player);
        }
    }

    /**
     * Stops polling three ways at once: the stop flag, clearing the thread reference that the loop
     * and dispatchProgress compare against, and interrupting a sleep in progress. With no poller
     * running, only the flag changes.
     */
    public static void interruptProgress(PlayerState state) {
        state.progressStopped = true;
        Thread thread = state.progressThread;
        state.progressThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * True when the state is preparing, prepared or owes a start; the manager argument is not
     * read.
     */
    public static boolean isActive(VideoPlaybackManager manager, PlayerState state) {
        return state.prepareStarted || state.prepared || state.resumeOnFocus || state.startPending;
    }

    /**
     * False for a null or released state or one without a view; otherwise compares against the
     * generation the view reports.
     */
    public static boolean isGenerationCurrent(PlayerState state, int generation) {
        return state != null && !state.released && state.view != null && state.view.getGeneration() == generation;
    }

    /**
     * Runs once per state: released is checked and set under the state's monitor, so of two
     * concurrent calls only one tears down. Fields are detached while the lock is held; the view
     * is then released on the main thread and the player on the release executor, both outside the
     * lock.
     */
    public final void release(PlayerState state) {
        if (state == null) {
            return;
        }
        MediaPlayer player;
        VideoContainerView view;
        synchronized (state) {
            if (state.released) {
                return;
            }
            state.released = true;
            state.resumeOnFocus = false;
            state.startPending = false;
            state.pausedByFocus = false;
            state.playing = false;
            if (state.startRunnable != null) {
                mainHandler.removeCallbacks(state.startRunnable);
                state.startRunnable = null;
            }
            if (state.prepareTimeoutRunnable != null) {
                mainHandler.removeCallbacks(state.prepareTimeoutRunnable);
                state.prepareTimeoutRunnable = null;
            }
            if (state.retryRunnable != null) {
                mainHandler.removeCallbacks(state.retryRunnable);
                state.retryRunnable = null;
            }
            interruptProgress(state);
            player = state.player;
            view = state.view;
            state.player = null;
            state.view = null;
            state.dataSourceUrl = null;
        }
        releaseVideoView(view);
        if (player != null) {
            releasePlayerAsync(player);
        }
    }

    /**
     * Runs the teardown at once on the main thread; from any other thread it is posted there.
     */
    public final void releaseVideoView(VideoContainerView view) {
        if (view == null) {
            return;
        }
        Runnable releaseTask = () -> releaseView(view);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            releaseTask.run();
        } else {
            mainHandler.post(releaseTask);
        }
    }

    /**
     * Marks the container released, which fails the visibility check in scheduleStart and
     * tryStart. It then detaches the surface callbacks of whichever child kind it holds, removes
     * the child, clears the click and touch handlers, and removes the view from its parent. Any
     * View is accepted, but only a container gets the surface teardown.
     */
    public static void releaseView(View view) {
        if (view instanceof VideoContainerView) {
            VideoContainerView container = (VideoContainerView) view;
            container.released = true;
            container.surfaceReady = false;
            container.surfaceListener = null;
            View child = container.videoView;
            if (child != null) {
                if (child instanceof VideoSurfaceView && container.surfaceHolderCallback != null) {
                    ((VideoSurfaceView) child).getHolder().removeCallback(container.surfaceHolderCallback);
                } else if (child instanceof VideoTextureView) {
                    VideoTextureView textureView = (VideoTextureView) child;
                    textureView.setSurfaceReadyCallback(null);
                    textureView.setSurfaceTextureListener(null);
                    textureView.releaseSurface();
                }
                container.surfaceHolderCallback = null;
                container.removeView(child);
                container.videoView = null;
            }
        }
        view.setOnClickListener(null);
        view.setOnTouchListener(null);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public final void releasePlayerAsync(MediaPlayer player) {
        releaseExecutor.execute(() -> releasePlayer(player));
    }

    /**
     * Runs on the release thread. Callbacks and output surfaces are cleared first; then
     * busyPlayers membership decides the outcome. A player lent out by the pool is reset and
     * returned to the idle list while the list holds fewer than 3, and any other player is freed
     * through releaseAsync.
     */
    private void releasePlayer(MediaPlayer player) {
        try {
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.setOnInfoListener(null);
            player.setOnVideoSizeChangedListener(null);
            player.setOnBufferingUpdateListener(null);
            player.setOnSeekCompleteListener(null);
            player.setOnTimedTextListener(null);
        } catch (Throwable ignored) {
            // Best-effort cleanup; the reset below must still run.
        }
        try {
            player.setDisplay(null);
        } catch (Throwable ignored) {
            // Best-effort cleanup.
        }
        try {
            player.setSurface(null);
        } catch (Throwable ignored) {
            // Best-effort cleanup.
        }
        try {
            MediaPlayerPool pool = MediaPlayerPool.getInstance();
            if (player == null) {
                return;
            }

            // Do not recycle a player that was already recycled or was never acquired by this pool.
            boolean wasBusy;
            synchronized (pool.lock) {
                wasBusy = pool.busyPlayers.remove(player);
            }
            if (!wasBusy) {
                pool.releaseAsync(player);
                return;
            }

            try {
                MediaPlayerPool.clearListeners(player);
                MediaPlayerPool.clearSurface(player);
                try {
                    // Stopped only while playing. reset then returns the player to its idle state
                    // so the next user can set a new data source.
                    if (player.isPlaying()) player.stop();
                } catch (Exception ignored) {
                    // Ignore errors from stop()
                }
                player.reset();
                MediaPlayerPool.clearSurface(player);
                MediaPlayerPool.clearListeners(player);
            } catch (Exception e) {
                // Cleanup threw, release only
                pool.releaseAsync(player);
                return;
            }

            boolean full;
            synchronized (pool.lock) {
                full = pool.idlePlayers.size() >= 3;
                if (!full) {
                    pool.idlePlayers.offer(player);
                }
                pool.idlePlayers.size();
            }
            if (full) {
                pool.releaseAsync(player);
            }
        } catch (Throwable e) {
            // On any other throwable, the player goes back through the pool's own recycle path.
            MediaPlayerPool.getInstance().recycle(player);
        }
    }

    /**
     * GAIN and LOSS update hasAudioFocus; the transient losses leave it set, so requestAudioFocus
     * makes no new request until a gain or a full loss changes it.
     */
    private void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasAudioFocus = true;
                // Gaining focus restores every player's stored volume, replacing any duck.
                synchronized (players) {
                    for (int i = 0; i < players.size(); i++) {
                        PlayerState state = players.valueAt(i);
                        if (state == null || state.released) {
                            continue;
                        }
                        state.player.setVolume(state.volume, state.volume);
                    }
                }
                resumeAllPlayers();
                break;
            // A full loss pauses the players and abandons focus, so the next audible start must
            // request focus again.
            case AudioManager.AUDIOFOCUS_LOSS:
                hasAudioFocus = false;
                pauseAll(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss pauses the players but keeps the focus flag; the pauses are
                // marked, so the next gain resumes them.
                pauseAll(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                synchronized (players) {
                    for (int i = 0; i < players.size(); i++) {
                        PlayerState state = players.valueAt(i);
                        if (state == null || state.released) {
                            continue;
                        }
                        // Ducking lowers every live player to 0.2 of its stored volume without
                        // pausing it.
                        float duckVolume = 0.2f * state.volume;
                        // A stored volume of 0.5 plays at 0.1 until focus comes back.
                        state.player.setVolume(duckVolume, duckVolume);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for transient focus on the music stream; the flag becomes true only when the request is
     * granted.
     */
    public final void requestAudioFocus() {
        if (hasAudioFocus) {
            return;
        }
        hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Each player this pauses is marked pausedByFocus, so refreshPlayback or a focus gain restarts
     * it.
     */
    public final void pauseAllPlayers() {
        pauseAll(false);
    }

    public final void pauseAll(boolean releaseAudioFocusAfterPause) {
        synchronized (players) {
            for (int i = 0; i < players.size(); i++) {
                PlayerState state = players.valueAt(i);
                if (state == null || !state.playing || state.released || state.destroyed) {
                    continue;
                }
                try {
                    state.player.pause();
                    // Set only after pause returns, so a player whose pause threw is not resumed
                    // later.
                    state.pausedByFocus = true;
                } catch (Exception e) {
                    // Best-effort pause.
                } finally {
                    state.playing = false;
                    interruptProgress(state);
                }
            }
        }
        if (releaseAudioFocusAfterPause && hasAudioFocus) {
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
    }

    /**
     * Restarts only players that pauseAll paused and that are still prepared and live. Attached
     * players start at once; the others get startPending and a fresh scheduleStart cycle, so
     * resume seeks and starts them later. pausedByFocus is cleared in both cases, so each pause
     * leads to at most one resume attempt here.
     */
    public final void resumeAllPlayers() {
        synchronized (players) {
            for (int i = 0; i < players.size(); i++) {
                int adId = players.keyAt(i);
                PlayerState state = players.valueAt(i);
                if (state == null || !state.pausedByFocus || !state.prepared || state.released || state.destroyed) {
                    continue;
                }
                if (state.attached) {
                    startPlayback(state, adId);
                } else {
                    state.startPending = true;
                    if (!state.released && !state.destroyed && !state.viewDetached && state.view != null) {
                        state.attemptCount = 0;
                        scheduleStart(state, adId, state.view.getGeneration());
                    }
                }
                state.pausedByFocus = false;
            }
        }
    }

    /**
     * Same as resumeAllPlayers: players paused through pauseAll are restarted or rescheduled.
     */
    public final void refreshPlayback() {
        resumeAllPlayers();
    }

}
