// Stand-in for Google Play services (com.google.android.gms): Play services needs its app on a device, so this
// plain replacement provides only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
	/** The best last known location, or null when none is known. */
	Location getLastLocation(GoogleApiClient client);
}
