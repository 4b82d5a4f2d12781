// Stand-in for Google Play services (com.google.android.gms): Play services needs its app on a device, so this
// plain replacement provides only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: the new centre and zoom level. */
public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
