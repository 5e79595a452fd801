/*
 * Image view that gets animation JSON off the main thread, repairs its keyframes, and shows the
 * result through an AnimatedDrawable. setUrl resets the view and starts loadUrlAsync, which gets
 * the text through LottieJsonCache or from a bundled asset on the IO executor. The text is then
 * passed back to the main thread in onJsonLoaded. That method gets a task from CompositionCache
 * and subscribes success and failure listeners, and keeps them in fields so reset can unsubscribe
 * them. Playback starts only once a composition is set and the view is attached, and pendingPlay
 * carries the request to play across attach and detach.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnimatedImageView extends AppCompatImageView {

    /**
     * Set in the constructor and final; this view drives its animator and pendingTasks directly.
     */
    public final AnimatedDrawable animationDrawable;
    /**
     * Tracks window attachment; onCompositionLoaded plays only while this is true, otherwise
     * onAttachedToWindow starts playback later.
     */
    public volatile boolean attached;
    public volatile boolean autoplay;
    /**
     * URL currently wanted; onJsonLoaded compares against it so JSON that arrives for a superseded
     * URL is dropped.
     */
    public volatile String url;
    /**
     * Request to play once a composition is loaded; cleared by reset and by a load failure.
     */
    public volatile boolean pendingPlay;
    /**
     * The current composition task and this view's two listeners, kept so reset can remove exactly
     * these listeners from the task.
     */
    public volatile AsyncResultTask<AnimationComposition> loadTask;
    public volatile ResultListener<AnimationComposition> successListener;
    public volatile ResultListener<Throwable> failureListener;

    public AnimatedImageView(Context context) {
        super(context);
        this.animationDrawable = new AnimatedDrawable();
        // Autoplay defaults on, so a loaded composition plays without an explicit call.
        this.autoplay = true;
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setImageDrawable(this.animationDrawable);
    }

    public void setLooping(boolean looping) {
        this.animationDrawable.animator.setRepeatCount(looping ? -1 : 0);
    }

    public void setAutoplay(boolean enabled) {
        this.autoplay = enabled;
    }

    public void setSpeed(float factor) {
        this.animationDrawable.animator.speed = factor;
    }

    public void setProgress(float progress) {
        this.animationDrawable.setProgress(progress);
    }

    /**
     * Null or empty clears the URL and the drawable. The same URL returns early, so a running
     * animation is not restarted. Any other URL resets first so the old task's listeners cannot
     * fire for the new one.
     */
    public void setUrl(String newUrl) {
        if (TextUtils.isEmpty(newUrl)) {
            this.url = null;
            reset();
            // Redraw here because no load follows to refresh the view.
            invalidate();
            return;
        }
        if (newUrl.equals(this.url)) {
            return;
        }
        this.url = newUrl;
        reset();
        loadUrlAsync(newUrl);
    }

    /**
     * Unsubscribes from the current task, cancels the animator and clears the composition; it runs
     * before every new load.
     */
    public final void reset() {
        this.pendingPlay = false;
        if (this.loadTask != null) {
            if (this.successListener != null) {
                AsyncResultTask<AnimationComposition> task = this.loadTask;
                ResultListener<AnimationComposition> listener = this.successListener;
                // The task's listener list is changed under the task's monitor, matching the add
                // in onJsonLoaded.
                synchronized (task) {
                    task.successListeners.remove(listener);
                    task.stopObserverIfDone();
                }
            }
            if (this.failureListener != null) {
                this.loadTask.removeListener(this.failureListener);
            }
            this.loadTask = null;
        }
        AnimatedDrawable drawable = this.animationDrawable;
        // Deferred tasks queued while no composition was set would otherwise run against the next
        // composition.
        drawable.pendingTasks.clear();
        drawable.animator.cancel();
        this.animationDrawable.clearComposition();
    }

    public final void loadUrlAsync(final String sourceUrl) {
        // A null, empty or unreadable source posts nothing back, so the view stays in its reset
        // state.
        TaskExecutor.executeIo(() -> {
            String jsonContent = null;
            if (sourceUrl != null && !sourceUrl.isEmpty()) {
                if (!sourceUrl.startsWith("asset://")) {
                    // The disk cache starts with the first animation loaded.
                    LottieJsonCache.getInstance().init(getContext());
                    jsonContent = LottieJsonCache.getInstance().loadJson(sourceUrl);
                } else if (!sourceUrl.isEmpty() && sourceUrl.startsWith("asset://")) {
                    // Skip the scheme and any leading slashes to get the bundle path
                    int start = 8;
                    while (start < sourceUrl.length() && sourceUrl.charAt(start) == '/') {
                        start++;
                    }
                    String assetPath = start < sourceUrl.length() ? sourceUrl.substring(start) : null;
                    if (!TextUtils.isEmpty(assetPath)) {
                        byte[] bundleData = DirichletRuntime.getInstance().readBundleAsset("core", assetPath);
                        if (bundleData == null && assetPath.indexOf(46) < 0) {
                            bundleData = DirichletRuntime.getInstance().readBundleAsset("core", assetPath + ".json");
                        }
                        if (bundleData != null) {
                            jsonContent = new String(bundleData, StandardCharsets.UTF_8);
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(jsonContent)) {
                if (!TextUtils.isEmpty(jsonContent)) {
                    // The repair works on parsed JSON that is serialised again; text that fails to
                    // parse is passed on unchanged.
                    try {
                        JSONObject jsonObject = new JSONObject(jsonContent);
                        resolveKeyframes(jsonObject);
                        jsonContent = jsonObject.toString();
                    } catch (JSONException ignored) {
                    }
                }
                String json = jsonContent;
                // The URL is captured with the JSON so onJsonLoaded can discard it if setUrl has
                // moved on.
                TaskExecutor.runOnMain(() -> onJsonLoaded(sourceUrl, json));
            } else {
                TextUtils.isEmpty(jsonContent);
            }
        });
    }

    /**
     * Runs on the main thread. CompositionCache.load receives the URL and a parse task for this
     * JSON.
     */
    private void onJsonLoaded(String expectedUrl, String json) {
        if (!expectedUrl.equals(this.url)) {
            return;
        }
        AsyncResultTask<AnimationComposition> task = CompositionCache.load(expectedUrl, new JsonParseTask(json, expectedUrl));
        this.successListener = this::onCompositionLoaded;
        this.failureListener = err -> onLoadFailed(expectedUrl, err);
        this.loadTask = task;
        ResultListener<AnimationComposition> listener = this.successListener;
        // Under the task lock, a result that is already present is delivered at once, before the
        // listener is added. A cached composition therefore shows without waiting.
        synchronized (task) {
            if (task.result != null && task.result.value != null) {
                listener.onResult(task.result.value);
            }
            task.successListeners.add(listener);
            task.ensureObserverRunning();
        }
        task.addFailureListener(this.failureListener);
    }

    /**
     * Acts only when setComposition returns true. Autoplay is turned into pendingPlay, so a view
     * that is not yet attached starts playing in onAttachedToWindow instead.
     */
    private void onCompositionLoaded(AnimationComposition composition) {
        if (this.animationDrawable.setComposition(composition)) {
            invalidate();
            if (this.autoplay || this.pendingPlay) {
                this.pendingPlay = true;
                if (this.attached) {
                    this.animationDrawable.playAnimation();
                }
            }
        }
    }

    /**
     * Only clears the request to play; the drawable is not touched here.
     */
    private void onLoadFailed(String loadUrl, Throwable err) {
        if (err != null) {
            err.getMessage();
        }
        this.pendingPlay = false;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // Both checks are needed: pendingPlay can be set while no composition is loaded yet.
        if (this.pendingPlay && this.animationDrawable.composition != null) {
            this.animationDrawable.playAnimation();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // pendingPlay is left set, so reattaching resumes playback through onAttachedToWindow.
        super.onDetachedFromWindow();
        this.attached = false;
        AnimatedDrawable drawable = this.animationDrawable;
        drawable.pendingTasks.clear();
        drawable.animator.stopUpdates(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // A drawing exception is swallowed, and the animator is cancelled with its queued tasks
        // cleared, so playback stops instead of the error leaving onDraw.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            e.getMessage();
            AnimatedDrawable drawable = this.animationDrawable;
            drawable.pendingTasks.clear();
            drawable.animator.cancel();
        }
    }

    // Fills missing "s"/"e" keyframe values from neighbouring keyframes, recursively.
    public static void resolveKeyframes(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject jsonObj = (JSONObject) json;
            Object kValue = jsonObj.opt("k");
            if (kValue instanceof JSONArray) {
                JSONArray arr = (JSONArray) kValue;
                // Only arrays whose first element is an object are treated as keyframe lists;
                // arrays of plain numbers are skipped.
                if (arr.length() > 0 && arr.optJSONObject(0) != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.optJSONObject(i);
                        if (obj != null) {
                            boolean hasS = obj.has("s");
                            boolean hasE = obj.has("e");
                            if (hasS || hasE) {
                                // Missing start: take the nearest earlier keyframe's e, or its s
                                // if it has no e, else this keyframe's own e. Example:
                                // [{s:1,e:2},{e:5}] gives the second keyframe s=2.
                                if (!hasS) {
                                    Object resolvedE = null;
                                    for (int j = i - 1; j >= 0; j--) {
                                        JSONObject neighbor = arr.optJSONObject(j);
                                        if (neighbor != null) {
                                            if (neighbor.has("e")) {
                                                resolvedE = neighbor.get("e");
                                                break;
                                            }
                                            if (neighbor.has("s")) {
                                                resolvedE = neighbor.get("s");
                                                break;
                                            }
                                        }
                                    }
                                    if (resolvedE == null && hasE) {
                                        resolvedE = obj.get("e");
                                    }
                                    if (resolvedE != null) {
                                        // Objects and arrays are copied through toString so that
                                        // two keyframes never share one mutable JSON node.
                                        if (resolvedE instanceof JSONObject) {
                                            resolvedE = new JSONObject(resolvedE.toString());
                                        } else if (resolvedE instanceof JSONArray) {
                                            resolvedE = new JSONArray(resolvedE.toString());
                                        }
                                        obj.put("s", resolvedE);
                                    }
                                }
                                // Missing end: take the next keyframe's s, else this keyframe's
                                // own s, which may have just been filled above. Example:
                                // [{s:1},{s:4}] gives the first e=4, and the last gets e=4 from
                                // itself.
                                if (!hasE) {
                                    Object resolvedS = null;
                                    for (int k = i + 1; k < arr.length(); k++) {
                                        JSONObject neighbor = arr.optJSONObject(k);
                                        if (neighbor != null && neighbor.has("s")) {
                                            resolvedS = neighbor.get("s");
                                            break;
                                        }
                                    }
                                    if (resolvedS == null && obj.has("s")) {
                                        resolvedS = obj.get("s");
                                    }
                                    if (resolvedS != null) {
                                        if (resolvedS instanceof JSONObject) {
                                            resolvedS = new JSONObject(resolvedS.toString());
                                        } else if (resolvedS instanceof JSONArray) {
                                            resolvedS = new JSONArray(resolvedS.toString());
                                        }
                                        obj.put("e", resolvedS);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Recurses into every member, including the patched k array, so nested layers are
            // handled too.
            JSONArray names = jsonObj.names();
            if (names != null) {
                for (int idx = 0; idx < names.length(); idx++) {
                    String key = names.optString(idx);
                    if (key != null && !key.isEmpty()) {
                        resolveKeyframes(jsonObj.opt(key));
                    }
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray jsonArr = (JSONArray) json;
            for (int idx = 0; idx < jsonArr.length(); idx++) {
                resolveKeyframes(jsonArr.get(idx));
            }
        }
    }
}
