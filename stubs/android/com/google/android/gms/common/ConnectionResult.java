// Stand-in for Google Play services (com.google.android.gms): Play services needs its app on a device, so this
// plain replacement provides only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.common;

/** The outcome of a failed connection; only passed along, as connecting here cannot fail. */
public final class ConnectionResult {
}
