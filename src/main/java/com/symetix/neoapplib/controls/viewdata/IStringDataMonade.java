package com.symetix.neoapplib.controls.viewdata;

/**
 * Rewrites a column value before it is bound to its view.
 */
public interface IStringDataMonade {
    String apply(String data);
}
