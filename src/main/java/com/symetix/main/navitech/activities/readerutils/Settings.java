/*
 * Holds the barcode scanner settings as fields that cannot change after construction. They are
 * built either from explicit values or by reading a SharedPreferences file with fixed keys.
 * Callers read them through getters to set up the camera's autofocus timer, the beep and the
 * decoders.
 */
package com.symetix.main.navitech.activities.readerutils;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Scanner settings: autofocus period in seconds, beep on a hit, which decoding engines are on
 * (1D, DataMatrix, QR, Aztec, PDF417) and the settings' UUID. Stored in the scanner's preferences
 * under the keys below; a missing "uuid" means none were stored.
 */
public class Settings {
    /**
     * These keys must match the ones used wherever these preferences are written.
     */
    private static final String KEY_AUTOFOCUS = "autofocus_period";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_ONED = "oned";
    private static final String KEY_DM = "dm";
    private static final String KEY_QR = "qr";
    private static final String KEY_AZTEC = "aztec";
    private static final String KEY_PDF417 = "pdf417";
    private static final String KEY_UUID = "uuid";

    private int autofocusPeriod;
    private boolean sound;
    private boolean oneD;
    private boolean dm;
    private boolean qr;
    private boolean aztec;
    private boolean pdf417;
    private UUID uuid;

    public Settings(int autofocusPeriod, boolean sound, boolean oneD, boolean dm, boolean qr, boolean aztec, boolean pdf417, UUID uuid) {
        this.autofocusPeriod = autofocusPeriod;
        this.sound = sound;
        this.oneD = oneD;
        this.dm = dm;
        this.qr = qr;
        this.aztec = aztec;
        this.pdf417 = pdf417;
        this.uuid = uuid;
    }

    /**
     * An absent key falls back to a 5-second autofocus period with every option switched on. The
     * uuid has no default and goes through UUID.fromString, so the stored value must be a UUID in
     * its standard text form.
     */
    public Settings(SharedPreferences prefs) {
        this(prefs.getInt(KEY_AUTOFOCUS, 5),
                prefs.getBoolean(KEY_SOUND, true),
                prefs.getBoolean(KEY_ONED, true),
                prefs.getBoolean(KEY_DM, true),
                prefs.getBoolean(KEY_QR, true),
                prefs.getBoolean(KEY_AZTEC, true),
                prefs.getBoolean(KEY_PDF417, true),
                UUID.fromString(prefs.getString(KEY_UUID, null)));
    }

    /**
     * The period is in seconds; nothing here checks that it is positive.
     */
    public int getAutofocusPeriod() {
        return autofocusPeriod;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isOneD() {
        return oneD;
    }

    public boolean isDm() {
        return dm;
    }

    public boolean isQr() {
        return qr;
    }

    public boolean isAztec() {
        return aztec;
    }

    public boolean isPDF417() {
        return pdf417;
    }
}
