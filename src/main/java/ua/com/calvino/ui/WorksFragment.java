/*
 * Shows artworks matching the filter held in shared app state, loaded in pages of ten. Creating
 * the view resets paging, adds the last known location, binds the filter badge and requests the
 * first page. Each result adds artworks, advances the filter's page index and hides the loader
 * after the last page. Editing the filter works on a copy that onActivityResult swaps in; clearing
 * it resets the live filter. Both paths reload from page 0.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppState;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Artwork;
import ua.com.calvino.model.Filter;
import ua.com.calvino.model.FilterWithResults;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.ui.adapter.ArtworkAdapter;
import ua.com.calvino.ui.adapter.SpecialistListener;
import ua.com.calvino.ui.control.FilterBadge;

public class WorksFragment extends RequestFragment implements View.OnClickListener, SpecialistListener,
                                                              FilterBadge.BadgeListener {

    private ArtworkAdapter adapter;
    private FilterBadge fltBadge;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_works, container, false);

        ((ImageButton)view.findViewById(R.id.btnWorksMenu)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.lblWorksTitle)).setTypeface(Fonts.primary);

        RecyclerView list = (RecyclerView)view.findViewById(R.id.listWorks);
        list.setLayoutManager(new LinearLayoutManager(App.getAppContext()));

        adapter = new ArtworkAdapter(this);
        adapter.setShowLoader(true);
        list.setAdapter(adapter);

        // Reload works
        Filter filter = App.getAppState().filter;
        // Every view creation restarts paging at the first page of ten, so the list is rebuilt
        // from scratch.
        filter.pageIndex = 0;
        filter.pageSize = 10;

        Location loc = getMainActivity().getLastLocation();
        // Without a last known location, the filter keeps whatever coordinates it already held.
        if(loc != null) {
            filter.latitude = loc.getLatitude();
            filter.longitude = loc.getLongitude();
        }

        fltBadge = (FilterBadge)view.findViewById(R.id.filterBadgeWorks);
        fltBadge.setFilter(filter);
        fltBadge.setListener(this);

        addPendingRequest(App.getApiClient().requestArtworkFilter(filter), 0);

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Artwork list";
    }

    @Override
    public void onSelected(Object data) {
        navigate(ActivityMain.Screen.ARTWORK_COLLECTION, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE, data);
    }

    @Override
    public void onSpecialistSelected(Specialist specialist) {
        // The specialist is passed through shared app state rather than as a navigate argument.
        App.getAppState().selectedSpecialist = specialist;
        navigate(ActivityMain.Screen.SPECIALIST_DETAILS, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE);
    }

    // ------------ FilterBadge.BadgeListener ------------
    @Override
    public void onBadgeClicked() {
        // The badge edits a copy so the live filter stays unchanged until the filter screen
        // returns RESULT_OK. The copy's sort order is dropped.
        FilterWithResults filterCpy = new FilterWithResults(App.getAppState().filter);
        filterCpy.sortOrder = null;
        App.getAppState().filterWithResults = filterCpy;

        // Request code 258 routes the filter screen's result back to onActivityResult below.
        navigate(ActivityMain.Screen.FILTER, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE)
                .setTargetFragment(this, 258);
    }

    @Override
    public void onClearClicked() {
        AppState appState = App.getAppState();
        Filter filter = appState.filter;
        // Resets the live filter in place and restarts paging. The adapter is emptied so the new
        // first page is not added after the old items.
        filter.clear(false);

        filter.sortOrder = null;
        filter.pageIndex = 0;
        filter.pageSize = 10;
        adapter.clear();

        addPendingRequest(App.getApiClient().requestArtworkFilter(filter), 0);
    }

    // ------------ RequestFragment ------------
    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
        UiHelper.showErrorDialog(getActivity(), error, null);
    }

    @Override
    public void handleResult(int requestCode, Object... args) {
        Filter filter = App.getAppState().filter;

        // args[2] is the page count and args[3] is the index of the page just returned, so the
        // next page is that index plus one. After page 0 of 3 the index becomes 1 and the loader
        // stays. After page 2 it becomes 3, which is not below 3, so the loader is hidden.
        int pageCount = (Integer)args[2];
        filter.pageIndex = (Integer)args[3] + 1;

        adapter.addArtworks((Artwork[])args[0]);
        adapter.setShowLoader(filter.pageIndex < pageCount);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReset() {
        getMainActivity().setSelectedMenuItem(R.id.menuItemWorks);
    }

    @Override
    public void onReload() {
        // Skipped while a request is pending, so the same page is not requested twice. The request
        // uses the pageIndex that handleResult advanced, which is the next page.
        if(!hasPendingRequests())
            addPendingRequest(App.getApiClient().requestArtworkFilter(App.getAppState().filter), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled filter screen leaves appState.filterWithResults set and keeps the current
        // filter in use.
        if(Activity.RESULT_OK != resultCode)
            return;

        AppState appState;
        switch (requestCode) {
            case 258:
                appState = App.getAppState();
                // The old filter is cleared before the edited copy replaces it. Paging then
                // restarts and the copy's slot is emptied.
                appState.filter.clear(true);
                appState.filter = appState.filterWithResults;

                appState.filter.pageIndex = 0;
                appState.filter.pageSize = 10;

                appState.filterWithResults = null;
                // The badge is pointed at the new filter object, since createView bound it to the
                // old one.
                fltBadge.setFilter(appState.filter);
                adapter.clear();

                addPendingRequest(App.getApiClient().requestArtworkFilter(appState.filter), 0);
                break;
            default:
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnWorksMenu:
                getMainActivity().openDrawer();
                break;
        }
    }
}
