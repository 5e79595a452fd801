package com.tapsdk.tapad;

/**
 * Builds one Mergeable for a given drawable and layer pair.
 */
public interface RequestFactory {
  Mergeable create(AnimatedDrawable drawable, BaseLayer layer);
}
