// Stand-in for Google Play services (com.google.android.gms): Play services needs its app on a device, so this
// plain replacement provides only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Collection;

/** A marker on a map; every change redraws the map view that shows it. */
public final class Marker {

	/** The marker's current state, which the map view draws and hit-tests. */
	public final MarkerOptions options;
	private final Collection<Marker> owner;
	private final View view;

	public Marker(MarkerOptions o, Collection<Marker> owner, View view) {
		options = new MarkerOptions().position(o.getPosition()).icon(o.getIcon())
				.anchor(o.getAnchorU(), o.getAnchorV()).zIndex(o.getZIndex());
		this.owner = owner;
		this.view = view;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void setPosition(LatLng position) {
		options.position(position);
		view.invalidate();
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon(icon);
		view.invalidate();
	}

	public void setZIndex(float zIndex) {
		options.zIndex(zIndex);
		view.invalidate();
	}

	public void remove() {
		owner.remove(this);
		view.invalidate();
	}
}
