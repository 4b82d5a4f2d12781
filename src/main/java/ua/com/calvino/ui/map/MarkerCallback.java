/*
 * Receives a rendered marker bitmap for an item, together with its selection state.
 */
package ua.com.calvino.ui.map;

import android.graphics.Bitmap;

public interface MarkerCallback {
    void onBitmapReady(ArtworkClusterItem item, Bitmap bitmap, boolean selected);
}
