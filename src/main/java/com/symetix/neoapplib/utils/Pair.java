package com.symetix.neoapplib.utils;

/**
 * Two values kept together; the fields are read directly.
 */
public class Pair<K, V> {
    public K key;
    public V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Pair(" + key + ", " + value + ")";
    }
}
