/*
 * Shows one specialist's position on a Google map under a custom marker, with a back button that
 * leaves the screen. createView inflates the layout, starts the MapView and asks for the map
 * asynchronously. When onMapReady hands over the map, setupMap configures it, picks the specialist
 * from app state, places the marker and animates the camera there. The marker first gets whatever
 * bitmap MarkerIconLoader has at once, and onBitmapReady swaps in the icon once it is delivered.
 * The fragment lifecycle callbacks are forwarded to the MapView, which needs them to run.
 */
package ua.com.calvino.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.ui.map.ArtworkClusterItem;
import ua.com.calvino.ui.map.MarkerCallback;
import ua.com.calvino.ui.map.MarkerIconLoader;

public class SpecialistLocationFragment extends RequestFragment
        implements View.OnClickListener, GoogleMap.CancelableCallback, OnMapReadyCallback, MarkerCallback {

    /**
     * Assigned in createView; every lifecycle forward below dereferences it, so they rely on
     * createView having run.
     */
    private MapView mapView;
    private GoogleMap map;
    /**
     * Set only by setupMap; it stays null when no specialist is found, and then onBitmapReady does
     * nothing.
     */
    private Marker marker;

    public static SpecialistLocationFragment newInstance() {
        return new SpecialistLocationFragment();
    }

    @Override
    protected String getScreenName() {
        return "Specialist map location";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_specialist_location, container, false);
        mapView = (MapView) v.findViewById(R.id.map);
        // MapView needs onCreate before getMapAsync; passing null starts the map without any saved
        // map state.
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        v.findViewById(R.id.btnServTypeBack).setOnClickListener(this);
        return v;
    }

    private void setupMap() {
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // Prefers the specialist selected in app state and otherwise falls back to the logged-in
        // account if it is a SpecialistServiceBase; for any other account s is null, and the early
        // return skips the marker, camera move and my-location setup.
        SpecialistServiceBase s = App.getAppState().selectedSpecialist != null ?
                App.getAppState().selectedSpecialist :
                App.getAppState().account instanceof SpecialistServiceBase ? (SpecialistServiceBase) App.getAppState().account : null;
        if (s == null) return;
        MarkerIconLoader loader = new MarkerIconLoader(getMainActivity(), this, s);
        MarkerOptions mo = new MarkerOptions();
        // The loader is given this fragment as callback, so this icon is only the first one; a
        // later bitmap replaces it through onBitmapReady.
        mo.icon(BitmapDescriptorFactory.fromBitmap(loader.getMarkerBitmap()));
        // Anchoring at (0.5, 1) puts the bottom centre of the icon on the coordinates, so a pin's
        // tip marks the spot.
        mo.anchor(0.5f, 1f);
        LatLng p = new LatLng(s.lat, s.lng);
        mo.position(p);
        marker = map.addMarker(mo);
        moveCamera(p);
        UiHelper.enableMyLocation(getActivity(), map);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        setupMap();
    }

    private void moveCamera(LatLng point) {
        // Zooms to level 17 over 500 ms; this fragment receives the finish and cancel callbacks,
        // both of which do nothing.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17.0f), 500, this);
    }

    @Override
    public void onBitmapReady(ArtworkClusterItem item, Bitmap bitmap, boolean isVip) {
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
    }

    @Override
    public void handleResult(int requestCode, Object... args) {
    }

    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnServTypeBack:
                getMainActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // On resume the fragment goes first and the map follows, while pause, destroy, low memory
        // and save forward to the map before calling super.
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
