// Stand-in for the NeoReader scanner SDK (not served by any registry): a camera resolution. The app
// only declares a field of this type.
package de.neom.neoreadersdk;

public class Resolution {
}
