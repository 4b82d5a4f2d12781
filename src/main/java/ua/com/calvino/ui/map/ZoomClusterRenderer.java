package ua.com.calvino.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Records the camera zoom each time the camera changes, so cluster decisions can depend on it.
 */
public class ZoomClusterRenderer extends com.google.maps.android.a.c<ArtworkClusterItem> {

    private float zoom;

    public ZoomClusterRenderer(Context context, GoogleMap map) {
        super(context, map);
    }

    @Override
    public void a(CameraPosition position) {
        // Stored before passing the position to the superclass.
        zoom = position.b_3;
        super.a(position);
    }

    public float getZoom() {
        return zoom;
    }
}
