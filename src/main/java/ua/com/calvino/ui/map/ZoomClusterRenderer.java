/*
 * A ClusterManager that records the camera zoom on every camera change before its normal handling,
 * so the renderer can read the current zoom when it decides whether to draw clusters.
 */
package ua.com.calvino.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.maps.android.clustering.ClusterManager;

public class ZoomClusterRenderer extends ClusterManager<ArtworkClusterItem> {

    /**
     * Stays 0 until the first camera change arrives.
     */
    private float zoom;

    public ZoomClusterRenderer(Context context, GoogleMap map) {
        super(context, map);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        zoom = position.zoom;
        super.onCameraChange(position);
    }

    public float getZoom() {
        return zoom;
    }
}
