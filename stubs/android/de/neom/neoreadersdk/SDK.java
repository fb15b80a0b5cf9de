// Stand-in for the NeoReader scanner SDK (a vendor jar with a native library, which no registry
// serves): the SDK entry point, here only the device identifier the licence is bound to.
package de.neom.neoreadersdk;

import android.content.Context;
import android.provider.Settings;

public class SDK {

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
