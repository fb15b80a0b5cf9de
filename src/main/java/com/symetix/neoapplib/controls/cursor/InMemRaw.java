package com.symetix.neoapplib.controls.cursor;

/**
 * One in-memory row: its values in the cursor's column order.
 */
public class InMemRaw {
    public Object[] values;

    public InMemRaw(Object[] values) {
        this.values = values;
    }
}
