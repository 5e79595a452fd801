/*
 * Holds a list of keyframes and a current progress, picks the keyframe that covers that progress
 * and asks subclasses, through getValue, to compute the value at the interpolated fraction inside
 * it. setProgress clamps the new progress into the keyframes' span and notifies registered
 * AnimationListeners only when it changes. getCurrentValue reads the value back through
 * getCurrentKeyframe and getLinearCurrentKeyframeProgress, and the keyframe last found is cached
 * and reused while progress stays inside it.
 */
package com.tapsdk.tapad;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyframeAnimation<K, A> {
    public final ArrayList listeners = new ArrayList();
    public boolean isDiscrete = false;
    public DataSlot<A> valueCallback;
    public Keyframe<K> cachedKeyframe;
    public float progress = 0.0f;

    public interface AnimationListener {
        void onValueChanged();
    }

    public abstract A getValue(Keyframe<K> keyframe, float f);

    /**
     * Requires a non-empty keyframe list. Ranges are half-open [start, end). When progress is not
     * below the last keyframe's start, that keyframe is used even at its end. Otherwise the list
     * is scanned backward, and if no range matches, the first keyframe is the result. Example:
     * with ranges [0, 0.5) and [0.5, 1), progress 0.3 skips index 1 and stops at index 0.
     */
    public final Keyframe<K> getCurrentKeyframe() {
        Keyframe<K> requiredKeyframe = this.cachedKeyframe;

        if (requiredKeyframe != null) {
            float shortcutFrameProgress = this.progress;
            if ((shortcutFrameProgress >= requiredKeyframe.getStartProgress()) && shortcutFrameProgress < requiredKeyframe.getEndProgress()) {
                return this.cachedKeyframe;
            }
        }
        List<? extends Keyframe<K>> curKeyframeList = this.keyframes;
        Keyframe<K> keyframe = curKeyframeList.get(curKeyframeList.size() - 1);

        if (this.progress < keyframe.getStartProgress()) {
            for (int i = this.keyframes.size() - 1; i >= 0; i--) {
                keyframe = this.keyframes.get(i);
                float progress = this.progress;
                if ((progress >= keyframe.getStartProgress()) && progress < keyframe.getEndProgress()) {
                    break;
                }
            }
        }
        this.cachedKeyframe = keyframe;
        return keyframe;
    }

    public final float getLinearCurrentKeyframeProgress() {
        if (this.isDiscrete) {
            return 0.0f;
        }
        Keyframe<K> currentKeyframe = getCurrentKeyframe();

        // Discrete animations and keyframes without an interpolator give 0; otherwise progress
        // 0.75 in a keyframe spanning 0.5 to 1.0 gives (0.75 - 0.5) / 0.5 = 0.5.
        return ((currentKeyframe.interpolator == null) ? 1 : 0) != 0 ? 0.0f : (this.progress - currentKeyframe.getStartProgress()) / (currentKeyframe.getEndProgress() - currentKeyframe.getStartProgress());
    }

    public A getCurrentValue() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        Interpolator interpolator = getCurrentKeyframe().interpolator;
        return getValue(keyframe, interpolator == null ? 0.0f : interpolator.getInterpolation(getLinearCurrentKeyframeProgress()));
    }

    public final List<? extends Keyframe<K>> keyframes;

    public BaseKeyframeAnimation(List<? extends Keyframe<K>> keyframeList) {
        this.keyframes = keyframeList;
    }

    /**
     * Clamps to the range from the first keyframe's start to getEndProgress, or to 0..1 with no
     * keyframes; keyframes spanning 0.2 to 0.8 turn 0.1 into 0.2 and 0.9 into 0.8.
     */
    public void setProgress(float f) {
        float f2;
        if (f < (this.keyframes.isEmpty() ? 0.0f : this.keyframes.get(0).getStartProgress())) {
            if (this.keyframes.isEmpty()) {
                f2 = 0.0f;
            } else {
                f2 = this.keyframes.get(0).getStartProgress();
            }
            f = f2;
        } else if (f > getEndProgress()) {
            f = getEndProgress();
        }
        if (f == this.progress) {
            return;
        }
        this.progress = f;
        notifyListeners();
    }

    public void notifyListeners() {
        for (int i = 0; i < this.listeners.size(); i++) {
            ((AnimationListener) this.listeners.get(i)).onValueChanged();
        }
    }

    public final void setValueCallback(DataSlot dataSlot) {
        DataSlot<A> dataSlot2 = this.valueCallback;
        if (dataSlot2 != null) {
            dataSlot2.getClass();
        }
        this.valueCallback = dataSlot;
    }

    public final void addUpdateListener(AnimationListener animationListener) {
        this.listeners.add(animationListener);
    }

    public float getEndProgress() {
        if (this.keyframes.isEmpty()) {
            return 1.0f;
        }
        return this.keyframes.get(this.keyframes.size() - 1).getEndProgress();
    }

    public final float getProgress() {
        return this.progress;
    }
}
