/*
 * Selects which favorites and notes tables Profile reads and writes.
 */
package com.symetix.neoapplib.profile;

public enum FavoriteType {
	COMPANY, EVENT, SPEAKER
}
