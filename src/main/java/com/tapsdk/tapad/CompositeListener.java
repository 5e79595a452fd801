/*
 * Joins the KeyPathElement and Mergeable contracts into one type that adds no members.
 */
package com.tapsdk.tapad;

public interface CompositeListener extends KeyPathElement, Mergeable {
}
