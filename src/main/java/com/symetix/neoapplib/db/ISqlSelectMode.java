package com.symetix.neoapplib.db;

/**
 * A SELECT statement that DataBaseSupporter.select runs.
 */
public interface ISqlSelectMode {
    String getSelectRequest();
}
