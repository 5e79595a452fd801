/*
 * Callback given a list iterator over Mergeable items, which it may walk or change in place.
 */
package com.tapsdk.tapad;

import java.util.ListIterator;

public interface ListVisitor {

    void visit(ListIterator<Mergeable> it);
}
