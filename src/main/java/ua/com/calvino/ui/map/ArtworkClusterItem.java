/*
 * Wraps a service as a map cluster item, fixing its position from the service's lat and lng once
 * at construction, and exposes the service id that the renderer uses for icon caching and
 * selection.
 */
package ua.com.calvino.ui.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import ua.com.calvino.model.SpecialistServiceBase;

public class ArtworkClusterItem implements ClusterItem {

    private final LatLng position;
    private final SpecialistServiceBase service;

    public ArtworkClusterItem(SpecialistServiceBase service) {
        this.service = service;
        position = new LatLng(service.lat, service.lng);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public long getId() {
        return service.id;
    }

    public SpecialistServiceBase getService() {
        return service;
    }
}
