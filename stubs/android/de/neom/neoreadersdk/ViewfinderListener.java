// Stand-in for the NeoReader scanner SDK (not served by any registry): the callbacks a
// ViewfinderView gives its listeners.
package de.neom.neoreadersdk;

import android.graphics.Rect;

public interface ViewfinderListener {

    void onPermissionNotGranted(int code);

    void onDecodingRectChanged(Rect rect);

    void onViewfinderInitialized();

    void onError(int code, String description);

    void onSnapshotDecodingSucceeded(Code code);

    void onSnapshotDecodingFailed();

    void onLivestreamDecodingSucceeded(Code code);

    void onLivestreamDecodingFailed();
}
