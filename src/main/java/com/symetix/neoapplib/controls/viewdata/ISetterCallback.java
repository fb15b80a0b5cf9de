package com.symetix.neoapplib.controls.viewdata;

import com.symetix.neoapplib.db.DataSetType;

/**
 * Told of a user change to a bound view. For a checkbox Setter passes {Boolean checked}, and
 * ListUniAdapter passes its callers {Long id, Boolean checked}.
 */
public interface ISetterCallback {
    void callback(DataSetType type, Object[] args);
}
