// Stand-in for Google Play services (com.google.android.gms): Play services needs its app on a device, so this
// plain replacement provides only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Converts between map and screen points for a camera and a view size (Web Mercator, 256 dp per world
 * width at zoom 0, the camera target at the view's centre).
 */
public final class Projection {

	private final double scale;
	private final double centreX, centreY;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height, float density) {
		scale = 256.0 * density * Math.pow(2.0, camera.zoom);
		centreX = (camera.target.longitude + 180.0) / 360.0 * scale;
		double sin = Math.sin(Math.toRadians(camera.target.latitude));
		centreY = (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * scale;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		double sin = Math.sin(Math.toRadians(location.latitude));
		double x = (location.longitude + 180.0) / 360.0 * scale;
		double y = (0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI)) * scale;
		return new Point((int) Math.round(x - centreX + width / 2.0), (int) Math.round(y - centreY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = point.x - width / 2.0 + centreX;
		double y = point.y - height / 2.0 + centreY;
		double lat = Math.toDegrees(2.0 * Math.atan(Math.exp((0.5 - y / scale) * 2.0 * Math.PI)) - Math.PI / 2.0);
		return new LatLng(lat, x / scale * 360.0 - 180.0);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0))));
	}
}
