/*
 * Carries the same per-view binding data as ListUniParams, with column indexes looked up once in a
 * cursor so each bound row skips the name search. ListUniParams.toIdParams builds it and passes
 * its own id, setType, callbacks and monades arrays, not copies.
 */
package com.symetix.neoapplib.controls.list;

import com.symetix.neoapplib.controls.viewdata.IBackgroundResourceCallback;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.db.DataSetType;

/**
 * ListUniParams with the column names resolved to indexes of one cursor. Column -2 stands for the
 * separator's item count.
 */
public class ListUniIdParams {
    public int part_id;
    /**
     * Cursor index per bound view, matched by position to id; -1 when the cursor lacks that
     * column.
     */
    public int[] column;
    public int[] id;
    public DataSetType[] setType;
    public ISetterCallback[] callbacks;
    public IStringDataMonade[] monades;
    public IBackgroundResourceCallback backgroundResourceSetter;

    public ListUniIdParams(int part_id, int[] column, int[] id, DataSetType[] setType, ISetterCallback[] callbacks,
                           IStringDataMonade[] monades, IBackgroundResourceCallback backgroundResourceSetter) {
        this.part_id = part_id;
        this.column = column;
        this.id = id;
        this.setType = setType;
        this.callbacks = callbacks;
        this.monades = monades;
        this.backgroundResourceSetter = backgroundResourceSetter;
    }
}
