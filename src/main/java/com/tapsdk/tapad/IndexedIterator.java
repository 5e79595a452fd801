package com.tapsdk.tapad;

public final class IndexedIterator extends ByteSequence.ArrayIterator {

    public final ByteSequence source;
    public int index;
    public final int size;

    public IndexedIterator(ByteSequence source) {
        super();
        this.index = 0;
        this.source = source;
        this.size = source.size();
    }

    @Override
    public final boolean hasNext() {
        // Compares against the size captured at construction. Later size changes of source are not
        // seen.
        return this.index < this.size;
    }

}
