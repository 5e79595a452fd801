package com.tapsdk.tapad;

import java.util.List;

/**
 * Raw List extension that adds a List view, an attach hook for a ByteSequence, and indexed access
 * returning Object.
 */
public interface AdItemList extends List
{
    List<?> asList();

    void attach( ByteSequence builder );

    AdItemList getView();

    Object getEntry( int i );
}
