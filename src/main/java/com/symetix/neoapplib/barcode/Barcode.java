package com.symetix.neoapplib.barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * A badge scanned in a scan zone. synched is 1 once the lead server has it, with the person's
 * data (userData, JSON); the comment is the user's own. The id of a stored row is not kept.
 */
public class Barcode {
    private final int synched;
    private final String barcode;
    private final long zone;
    private final long time;
    private final String userData;
    private String comment;

    public Barcode(long id, int synched, String barcode, long zone, long time, String userData, String comment) {
        this.synched = synched;
        this.barcode = barcode;
        this.zone = zone;
        this.time = time;
        this.userData = userData;
        this.comment = comment;
    }

    /** A badge just scanned: not synced, no data, no comment. */
    public Barcode(long zone, long time, String barcode) {
        this(0, 0, barcode, zone, time, "", "");
    }

    public int getSynched() {
        return synched;
    }

    public String getBarcode() {
        return barcode;
    }

    public long getZone() {
        return zone;
    }

    public long getTime() {
        return time;
    }

    public String getUserData() {
        return userData;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The badge's comments; a badge keeps one. */
    public List<Comment> getComments() {
        List<Comment> comments = new ArrayList<Comment>();
        comments.add(new Comment(comment == null ? "" : comment));
        return comments;
    }

    public BarcodeDataInfo getDataInfo() {
        return new BarcodeDataInfo(userData);
    }
}
