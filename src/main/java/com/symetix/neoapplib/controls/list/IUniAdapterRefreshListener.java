package com.symetix.neoapplib.controls.list;

import com.symetix.neoapplib.controls.cursor.IListCursor;

/**
 * Told by ListUniAdapter each time it takes a new cursor.
 */
public interface IUniAdapterRefreshListener {
    void refreshed(IListCursor cursor);
}
