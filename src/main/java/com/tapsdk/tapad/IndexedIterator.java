/*
 * Walks a ByteString from index 0 up to the size captured at construction, one byte per call; next
 * boxes the result of nextByte, and both throw NoSuchElementException once the end is reached.
 */
package com.tapsdk.tapad;

import com.google.protobuf.ByteString;

import java.util.NoSuchElementException;

public final class IndexedIterator implements ByteString.ByteIterator {

    public final ByteString source;
    public int index;
    public final int size;

    public IndexedIterator(ByteString source) {
        super();
        this.index = 0;
        this.source = source;
        this.size = source.size();
    }

    @Override
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override
    public final byte nextByte() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return source.byteAt(index++);
    }

    @Override
    public final Byte next() {
        return nextByte();
    }

}
