// Stand-in for the native map renderer's font loader (its JNI library is not rebuilt): it opens the
// font asset, so a missing font fails as it would, and records the file under the font's name.
package com.symetix.texturetext;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class TextureTextLib {
    private static final HashMap<String, String> fonts = new HashMap<>();

    public static void addFont(AssetManager assets, String file, String name) throws IOException {
        InputStream in = assets.open(file);
        in.close();
        fonts.put(name, file);
    }
}
