package com.symetix.mapmodel;

/**
 * One floor of a map: its level number and the name its button shows.
 */
public class FloarInfo {
    public int num;
    public String name;

    public FloarInfo(int num, String name) {
        this.num = num;
        this.name = name;
    }
}
