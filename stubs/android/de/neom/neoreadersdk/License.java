// Stand-in for the NeoReader scanner SDK (not served by any registry): the scanner licence. The
// stand-in's licence server refuses every request, so no licence is ever downloaded, and a licence
// built from any bytes is invalid, unlocks no engine and expired long ago.
package de.neom.neoreadersdk;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class License {

    /** The answer of the stand-in licence server to every request. */
    static final int REFUSED = 403;
    static final String REFUSED_MESSAGE = "No licence is granted to this application";

    /**
     * Asks the licence server for a licence of the app id and customer key unlocking the engines
     * named by the flags (1D, DataMatrix, QR, Aztec, PDF417, then three further features). The
     * server refuses: the response gets its code and message and an IOException is thrown.
     */
    public static byte[] download(Context context, String appId, byte[] customerKey, boolean oneD, boolean dataMatrix,
                                  boolean qr, boolean aztec, boolean pdf417, boolean extra1, boolean extra2,
                                  boolean extra3, LicenseServerResponse response) throws IOException {
        response.set(REFUSED, REFUSED_MESSAGE);
        throw new IOException("License server refused the request: " + REFUSED + " " + REFUSED_MESSAGE);
    }

    public License(Context context, String appId, byte[] license, byte[] customerKey) throws InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
    }

    /** Takes newly downloaded licence bytes; they grant nothing either. */
    public void refresh(byte[] license) {
    }

    public boolean isValid() {
        return false;
    }

    /** Expired at the start of the epoch. */
    public long getExpirationMilis() {
        return 0;
    }

    public boolean is1DUnlocked() {
        return false;
    }

    public boolean isDataMatrixUnlocked() {
        return false;
    }

    public boolean isQRUnlocked() {
        return false;
    }

    public boolean isAztecUnlocked() {
        return false;
    }

    public boolean isPDF417Unlocked() {
        return false;
    }
}
