/*
 * Shows the user's favourite specialists. createView builds a vertical RecyclerView with a
 * SpecialistListAdapter and sends the favorites request with id 0. handleResult replaces the
 * adapter's contents with the returned array. Picking an item stores it as the selected specialist
 * in app state and opens the details screen on top of this one.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.ui.adapter.SpecialistListAdapter;
import ua.com.calvino.ui.adapter.SpecialistListener;
import ua.com.calvino.ui.utils.DelimiterItemDecoration;

public class FavoritesFragment extends RequestFragment implements
        View.OnClickListener, SpecialistListener {

    private SpecialistListAdapter adapter;


    /*
     * (non-Javadoc)
     * @see
     * ua.com.calvino.ui.RequestFragment#createView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container,
                false);

        ImageButton btn = (ImageButton) view
                .findViewById(R.id.btnFavoritesMenu);
        btn.setOnClickListener(this);

        TextView txt = (TextView) view.findViewById(R.id.lblFavoritesTitle);
        txt.setTypeface(Fonts.primary);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.listFavorites);
        // A vertical linear layout is built with the application context rather than the activity.
        list.setLayoutManager(new LinearLayoutManager(App.getAppContext()));

        // Each divider is inset from the left by the dimension resource offset.
        list.addItemDecoration(new DelimiterItemDecoration(getResources().getDimensionPixelOffset(
                R.dimen.delimiter_specialists_left_offset)));

        adapter = new SpecialistListAdapter(this);
        list.setAdapter(adapter);

        // The favorites are requested each time the view is created, so returning to this screen
        // reloads the list.
        addPendingRequest(App.getApiClient().requestFavorites(), 0);

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Favorites";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFavoritesMenu:
                getMainActivity().openDrawer();
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * ua.com.calvino.ui.RequestFragment#handleResult(int, java.lang.Object[])
     */
    @SuppressWarnings("unchecked")
    @Override
    public void handleResult(int id, Object... result) {
        // A null result leaves the current list unchanged.
        if (result != null) {
            // The varargs array itself is cast, so this works only when the request delivers a
            // SpecialistServiceBase array. It is copied into an ArrayList because Arrays.asList
            // returns a fixed-size view.
            adapter.setSpecialists(
                    new ArrayList<SpecialistServiceBase>(Arrays.asList((SpecialistServiceBase[]) result)));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSelected(Object object) {
        // The cast requires the adapter to pass a Specialist; any other item type throws
        // ClassCastException.
        App.getAppState().selectedSpecialist = (Specialist) object;
        navigate(ActivityMain.Screen.SPECIALIST_DETAILS, ActivityMain.TransitionMode.ADD, null,
                ActivityMain.Animation.FADE);
    }

    /*
     * Handle all errors that can occur
     * @see
     * ua.com.calvino.ui.RequestFragment#handleError(int, ua.com.calvino.model.Error)
     */
    @Override
    public void handleError(int id, ua.com.calvino.model.Error error) {
        // On failure the list keeps whatever it already showed, and only an error dialog appears.
        UiHelper.showErrorDialog(getActivity(), error, null);
    }

    /**
     * Left empty; selection is handled through onSelected.
     */
    @Override
    public void onSpecialistSelected(Specialist specialist) {
    }

    /**
     * Left empty; reloading happens only when the view is created again.
     */
    @Override
    public void onReload() {
    }
}
