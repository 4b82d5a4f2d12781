/*
 * Shows the specialist search held in AppState: each answered page is appended to
 * AppState.specialists, drawn as clustered markers once the map is ready, and shown in a card
 * pager and a list. reload resets the search to page 0 and drops earlier results and markers.
 * loadPage sends one request, and handleResult moves pageIndex on and keeps a trailing loader
 * while pages remain. The filter badge opens the filter screen on a copy of the search, which
 * replaces AppState.search only on RESULT_OK for request code 258. The MapView gets its lifecycle
 * calls forwarded from this fragment's callbacks.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppState;
import ua.com.calvino.model.Filter;
import ua.com.calvino.model.FilterWithResults;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.ui.adapter.SpecialistListAdapter;
import ua.com.calvino.ui.adapter.SpecialistListener;
import ua.com.calvino.ui.adapter.SpecialistPagerAdapter;
import ua.com.calvino.ui.control.FilterBadge;
import ua.com.calvino.ui.map.ArtworkClusterItem;
import ua.com.calvino.ui.map.ArtworkClusterRenderer;
import ua.com.calvino.ui.map.ZoomClusterRenderer;
import ua.com.calvino.ui.utils.DelimiterItemDecoration;

/**
 * Results of the specialist search in the app state, loaded page by page and shown as clustered
 * markers with a card pager, or as a list.
 */
public class SpecialistsMapFragment extends RequestFragment implements View.OnClickListener, OnMapReadyCallback,
        SpecialistListener, FilterBadge.BadgeListener, ViewPager.OnPageChangeListener {

    private MapView mapView;
    /**
     * map, clusterManager and renderer stay null until onMapReady; reload, closeDetails and
     * addMarkers can run before that and check renderer for null.
     */
    private GoogleMap map;
    private ZoomClusterRenderer clusterManager;
    private ArtworkClusterRenderer renderer;
    private ViewPager pager;
    private SpecialistPagerAdapter pagerAdapter;
    private RecyclerView list;
    private SpecialistListAdapter listAdapter;
    private FilterBadge fltBadge;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_specialists_map, container, false);

        view.findViewById(R.id.btnMapMenu).setOnClickListener(this);
        view.findViewById(R.id.btnMapList).setOnClickListener(this);

        mapView = (MapView) view.findViewById(R.id.map);
        // The map view's lifecycle calls are forwarded from this fragment's own callbacks below.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

        pager = (ViewPager) view.findViewById(R.id.pagerMap);
        pagerAdapter = new SpecialistPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        list = (RecyclerView) view.findViewById(R.id.listMap);
        list.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        list.addItemDecoration(new DelimiterItemDecoration(getResources().getDimensionPixelOffset(
                R.dimen.delimiter_specialists_left_offset)));
        listAdapter = new SpecialistListAdapter(this);
        // The list adapter is given AppState.specialists, the same list that handleResult appends
        // to and reload clears, so each change is followed by notifyDataSetChanged.
        listAdapter.setSpecialists(App.getAppState().specialists);
        list.setAdapter(listAdapter);

        fltBadge = (FilterBadge) view.findViewById(R.id.filterBadgeMap);
        // The badge is given the current Filter object; onActivityResult swaps in another object,
        // so it is given the new one there too.
        fltBadge.setFilter(App.getAppState().search);
        fltBadge.setListener(this);

        getMainActivity().unlockDrawer();
        // Each time the view is made, the search starts again from page 0 and earlier results are
        // dropped.
        reload();

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Specialists map";
    }

    // Starts the search again from page 0, near the last known location if there is one
    private void reload() {
        AppState appState = App.getAppState();
        Filter search = appState.search;
        // handleResult sets pageIndex to the answered page plus one, so loadPage always asks for
        // the page after the last answer.
        search.pageIndex = 0;
        search.pageSize = 10;

        Location loc = getMainActivity().getLastLocation();
        // Without a known location the latitude and longitude already in the search stay as they
        // were.
        if (loc != null) {
            search.latitude = loc.getLatitude();
            search.longitude = loc.getLongitude();
        }

        // The cards are closed before the results go, so no selection points into the emptied
        // list.
        closeDetails();
        if (renderer != null)
            renderer.clearItems();
        appState.specialists.clear();
        // Until the first page arrives, the pager and the list show neither results nor a loader.
        showMore(false);

        // The progress is dismissed by either handleResult or handleError.
        UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
        loadPage();
    }

    private void loadPage() {
        Filter search = App.getAppState().search;
        // A search with a procedure lists services, otherwise specialists.
        addPendingRequest(Filter.EType.SERVICE == search.getType() ? App.getApiClient().requestServiceFilter(search)
                : App.getApiClient().requestCustomerFilter(search), 0);
    }

    // The pager and the list show a trailing loader while pages are left
    private void showMore(boolean more) {
        pagerAdapter.setShowExtra(more);
        pagerAdapter.notifyDataSetChanged();
        listAdapter.setShowLoader(more);
        listAdapter.notifyDataSetChanged();
    }

    // The camera moves to the first result of a new search
    private void addMarkers(List<SpecialistServiceBase> records, boolean first) {
        // Records that come before the map are kept only in AppState and added by onMapReady; an
        // empty page adds nothing and leaves the camera where it is.
        if (renderer == null || records.isEmpty())
            return;

        for (SpecialistServiceBase s : records)
            renderer.addItem(new ArtworkClusterItem(s));
        // Clustering runs once, after the whole page has been added.
        clusterManager.cluster();

        // Only page 0 moves the camera, to the first record at zoom 12; later pages leave the view
        // alone.
        if (first)
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(records.get(0).lat, records.get(0).lng), 12.0f));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        clusterManager = new ZoomClusterRenderer(getActivity(), map);
        // The renderer is built on the cluster manager and then set on it, so the manager must
        // exist first.
        renderer = new ArtworkClusterRenderer(this, map, clusterManager);
        clusterManager.setRenderer(renderer);
        // Results that arrived before the map are added now.
        addMarkers(App.getAppState().specialists, true);

        // The answer to a permission request comes through the activity.
        UiHelper.enableMyLocation(getActivity(), map);
    }

    public void onLocationPermissionGranted() {
        // This assumes onMapReady has already set map.
        map.setMyLocationEnabled(true);
        // The results are searched again around the now known location.
        if (getMainActivity().getLastLocation() != null)
            reload();
    }

    public void onLocationPermissionDenied() {
        // The search goes on without the location.
    }

    public void selectMarker(ArtworkClusterItem item) {
        // One index is used for the renderer, the pager and AppState.specialists; the three stay
        // in step because each page is appended to them in the same order.
        int index = App.getAppState().specialists.indexOf(item.getService());
        renderer.selectItem(index);
        pager.setCurrentItem(index, false);
        pager.setVisibility(View.VISIBLE);
        // The badge collapses while the cards show and expands again in closeDetails.
        fltBadge.collapse();
    }

    public void closeDetails() {
        pager.setVisibility(View.GONE);
        if (renderer != null)
            renderer.deselectItem();
        fltBadge.expand();
    }

    @Override
    public boolean handlesBack() {
        // An open card pager is closed before the screen is left.
        if (pager.getVisibility() == View.VISIBLE) {
            closeDetails();
            return true;
        }
        return false;
    }

    // ------------ ViewPager.OnPageChangeListener ------------
    @Override
    public void onPageSelected(int position) {
        // The trailing loader page asks for the next page of results.
        if (position < App.getAppState().specialists.size())
            renderer.selectItem(position);
        else onReload();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // ------------ FilterBadge.BadgeListener ------------
    @Override
    public void onBadgeClicked() {
        // The filter screen edits a copy so that cancelling leaves the current search untouched.
        App.getAppState().filterWithResults = new FilterWithResults(App.getAppState().search);

        // Request code 258 is the one onActivityResult takes the edited copy on.
        navigate(ActivityMain.Screen.FILTER, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE)
                .setTargetFragment(this, 258);
    }

    @Override
    public void onClearClicked() {
        // The search object is cleared in place and kept, so the badge still holds it; then the
        // search runs again from page 0.
        App.getAppState().search.clear(false);
        reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel the copy stays in filterWithResults and the search is untouched; the next
        // badge click replaces the copy.
        if (Activity.RESULT_OK != resultCode)
            return;

        switch (requestCode) {
            case 258:
                AppState appState = App.getAppState();
                // The edited copy becomes the search, and no screen holds a copy any more.
                appState.search = appState.filterWithResults;
                appState.filterWithResults = null;
                fltBadge.setFilter(appState.search);
                reload();
                break;
            default:
        }
    }

    // ------------ RequestFragment ------------
    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
        // pageIndex is left as it was, so a later onReload asks for the same page again.
        UiHelper.dismissProgress(getMainActivity());
        UiHelper.showErrorDialog(getActivity(), error, null);
    }

    @Override
    public void handleResult(int requestCode, Object... args) {
        UiHelper.dismissProgress(getMainActivity());
        Filter search = App.getAppState().search;
        // args[3] is the page answered and args[2] the bound for pageIndex; with args[2] of 3, an
        // answer for page 2 sets pageIndex to 3, and 3 < 3 hides the loader.
        int pageNumber = (Integer) args[3];
        search.pageIndex = pageNumber + 1;

        // Records are Specialist[] or Service[], or null when the page is empty.
        if (args[0] != null) {
            // Both Specialist[] and Service[] pass this cast, since Java arrays are covariant.
            List<SpecialistServiceBase> records = Arrays.asList((SpecialistServiceBase[]) args[0]);
            App.getAppState().specialists.addAll(records);
            addMarkers(records, 0 == pageNumber);
        }
        showMore(search.pageIndex < (Integer) args[2]);
    }

    // ------------ SpecialistListener ------------
    @Override
    public void onSelected(Object item) {
        // The details screen gets a Specialist built from the record, so a Service row opens it
        // too.
        App.getAppState().selectedSpecialist = new Specialist((SpecialistServiceBase) item);
        navigate(ActivityMain.Screen.SPECIALIST_DETAILS, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE);
    }

    @Override
    public void onSpecialistSelected(Specialist specialist) {
    }

    @Override
    public void onReload() {
        // The loader page or loader row can ask again while a page is loading; this check keeps it
        // to one request.
        if (!hasPendingRequests())
            loadPage();
    }

    @Override
    public void onReset() {
        getMainActivity().setSelectedMenuItem(R.id.menuItemSpecialists);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMapMenu:
                getMainActivity().openDrawer();
                break;
            case R.id.btnMapList:
                // Switches between the map and the list.
                boolean showList = list.getVisibility() != View.VISIBLE;
                // The cards are closed whichever form is shown next.
                closeDetails();
                list.setVisibility(showList ? View.VISIBLE : View.GONE);
                ((TextView) v).setText(showList ? R.string.map : R.string.specialistsList);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed before the fragment's own teardown.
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
        super.onResume();
        // The map view resumes only after the fragment has.
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
