// Stand-in for Google Play services (com.google.android.gms): Play services needs its app on a device, so this
// plain replacement provides only the members the app and android-maps-utils 0.4.3 call.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map shown by a MapView: keeps its markers, camera and listeners. Camera moves happen at once and
 * are reported to the camera listener; a tap on the view goes to the top marker under it, else to the
 * map click listener.
 */
public final class GoogleMap {

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private static final float MIN_ZOOM = 2.0f;
	private static final float MAX_ZOOM = 21.0f;

	private final View view;
	/** Markers in drawing order: by z-index, then by when they were added. */
	final List<Marker> markers = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0.0, 0.0), MIN_ZOOM);
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;

	GoogleMap(View view) {
		this.view = view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom)));
		view.invalidate();
		if (cameraChangeListener != null)
			cameraChangeListener.onCameraChange(camera);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers, view);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** The markers sorted for drawing, lowest z-index first. */
	List<Marker> sortedMarkers() {
		List<Marker> sorted = new ArrayList<>(markers);
		Collections.sort(sorted, (a, b) -> Float.compare(a.options.getZIndex(), b.options.getZIndex()));
		return sorted;
	}

	/** Where the marker's icon is drawn: its left and top edge on the view. */
	Point iconOrigin(Projection projection, Marker marker) {
		Point p = projection.toScreenLocation(marker.getPosition());
		Bitmap icon = marker.options.getIcon().bitmap;
		p.offset(-Math.round(icon.getWidth() * marker.options.getAnchorU()),
				-Math.round(icon.getHeight() * marker.options.getAnchorV()));
		return p;
	}

	void onTap(int x, int y) {
		Projection projection = getProjection();
		List<Marker> sorted = sortedMarkers();
		for (int i = sorted.size() - 1; i >= 0; i--) {
			Marker marker = sorted.get(i);
			if (marker.options.getIcon() == null)
				continue;
			Point o = iconOrigin(projection, marker);
			Bitmap icon = marker.options.getIcon().bitmap;
			if (x >= o.x && x < o.x + icon.getWidth() && y >= o.y && y < o.y + icon.getHeight()) {
				if (markerClickListener != null)
					markerClickListener.onMarkerClick(marker);
				return;
			}
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
	}
}
