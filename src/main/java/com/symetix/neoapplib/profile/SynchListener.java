/*
 * Callbacks from Profile: refresh after data changes or logout, finishedSynch otherwise.
 */
package com.symetix.neoapplib.profile;

public interface SynchListener {
    public void refresh();
    public void finishedSynch();
}
