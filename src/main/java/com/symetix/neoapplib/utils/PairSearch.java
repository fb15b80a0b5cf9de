package com.symetix.neoapplib.utils;

import java.util.List;

public class PairSearch {
    /**
     * The value of the first pair whose key is the given one, or null.
     */
    public static Object search(List<Pair<Integer, Integer>> list, int key) {
        for (Pair<Integer, Integer> p : list) {
            if (p.key != null && p.key == key)
                return p.value;
        }
        return null;
    }
}
