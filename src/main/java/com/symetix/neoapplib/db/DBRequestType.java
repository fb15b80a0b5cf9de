package com.symetix.neoapplib.db;

/**
 * Where a list's rows come from: the content database, a REST answer, or rows the caller builds.
 */
public enum DBRequestType {
    DB,
    REST,
    CUSTOM
}
