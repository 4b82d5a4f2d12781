// Stand-in for Google Play services (com.google.android.gms): Play services needs its app on a device, so this
// plain replacement provides only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;

/** The fused location provider answers from the platform LocationManager's last known locations. */
public final class LocationServices {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

	public static final FusedLocationProviderApi FusedLocationApi = client -> {
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	};

	private LocationServices() {
	}
}
