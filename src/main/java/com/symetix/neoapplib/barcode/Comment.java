package com.symetix.neoapplib.barcode;

/**
 * A comment written on a scanned badge.
 */
public class Comment {
    private final String comment;

    public Comment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }
}
