// Stand-in for the NeoReader scanner SDK (not served by any registry): thrown when the licence
// does not allow what was asked (decoding without a valid licence, an expired licence).
package de.neom.neoreadersdk;

public class InsufficientLicenseException extends Exception {

    public InsufficientLicenseException(String message) {
        super(message);
    }
}
