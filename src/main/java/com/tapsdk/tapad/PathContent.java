/*
 * A single method returns the outline that this content adds.
 */
package com.tapsdk.tapad;

import android.graphics.Path;

/**
 * Content that contributes an outline to the fills and strokes merged with it.
 */
public interface PathContent extends Mergeable {
    Path getPath();
}
