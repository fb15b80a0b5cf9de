package com.symetix.neoapplib.controls.list;

import com.symetix.neoapplib.controls.cursor.IListCursor;
import com.symetix.neoapplib.controls.viewdata.IBackgroundResourceCallback;
import com.symetix.neoapplib.controls.viewdata.ISetterCallback;
import com.symetix.neoapplib.controls.viewdata.IStringDataMonade;
import com.symetix.neoapplib.db.DataSetType;

/**
 * One row layout of ListUniAdapter: the part view partId, and per bound view its column name, view
 * id, set type, callback and monade, matched by index. Only the first ids.length entries of the
 * other arrays are used.
 */
public class ListUniParams {
    public int part_id;
    public String[] columnName;
    public int[] id;
    public DataSetType[] setType;
    public ISetterCallback[] callbacks;
    public IStringDataMonade[] monades;
    public IBackgroundResourceCallback backgroundResourceSetter;

    public ListUniParams(int partId, String[] columnName, int[] ids, DataSetType[] types) {
        this(partId, columnName, ids, types, null, null, null);
    }

    public ListUniParams(int partId, String[] columnName, int[] ids, DataSetType[] types, ISetterCallback[] callbacks) {
        this(partId, columnName, ids, types, callbacks, null, null);
    }

    public ListUniParams(int partId, String[] columnName, int[] ids, DataSetType[] types, ISetterCallback[] callbacks,
                         IStringDataMonade[] monades) {
        this(partId, columnName, ids, types, callbacks, monades, null);
    }

    /**
     * Null callbacks or monades become arrays of nulls, one per id.
     */
    public ListUniParams(int partId, String[] columnName, int[] ids, DataSetType[] types, ISetterCallback[] callbacks,
                         IStringDataMonade[] monades, IBackgroundResourceCallback backgroundResourceSetter) {
        this.part_id = partId;
        this.columnName = columnName;
        this.id = ids;
        this.setType = types;
        this.callbacks = callbacks != null ? callbacks : new ISetterCallback[ids.length];
        this.monades = monades != null ? monades : new IStringDataMonade[ids.length];
        this.backgroundResourceSetter = backgroundResourceSetter;
    }

    /**
     * Looks each column name up in cursor; the separator counter name becomes -2 and a missing
     * column -1.
     */
    public ListUniIdParams toIdParams(IListCursor cursor) {
        final int[] column = new int[columnName.length];
        for (int i = 0; i < columnName.length; i++)
            column[i] = ListUniAdapter.SEPARATOR_COUNTER_COLUMN_NAME.equals(columnName[i]) ? -2 : cursor.getColumnIndex(columnName[i]);
        return new ListUniIdParams(part_id, column, id, setType, callbacks, monades, backgroundResourceSetter);
    }
}
