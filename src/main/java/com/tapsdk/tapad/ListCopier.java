package com.tapsdk.tapad;

import java.util.ArrayList;

public final class ListCopier extends BaseKeyframes<ListItem, ListItem> {
  public ListCopier(ArrayList keyframes) {
    super(keyframes);
  }

  /**
   * Builds the snapshot from the keyframes held by the base class.
   */
  @Override
  public final ListSnapshot copy() {
    return new ListSnapshot(keyframes);
  }
}
