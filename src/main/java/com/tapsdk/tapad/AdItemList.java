package com.tapsdk.tapad;

import com.google.protobuf.ByteString;

import java.util.List;

/**
 * Raw List extension that adds a List view, an attach hook for a ByteString, and indexed access
 * returning Object.
 */
public interface AdItemList extends List
{
    List<?> asList();

    void attach( ByteString builder );

    AdItemList getView();

    Object getEntry( int i );
}
