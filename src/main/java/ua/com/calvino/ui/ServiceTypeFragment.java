/*
 * Category picker that sets up the navigation drawer for the current account and lists the
 * categories kept in app state. If no categories are cached yet, it requests them once (id 0) and
 * builds the list when the answer arrives. Choosing a category clears the shared search filter,
 * stores that category in it, and replaces this screen with the map. Each onResume clears the
 * current service and selected specialist in app state.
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

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppState;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Account;
import ua.com.calvino.model.Category;
import ua.com.calvino.model.Filter;
import ua.com.calvino.ui.adapter.CategoryAdapter;
import ua.com.calvino.ui.adapter.CategoryListener;

public class ServiceTypeFragment extends RequestFragment implements View.OnClickListener, CategoryListener {


    /**
     * onStart true rebuilds the drawer menu and header image for the account; false only
     * highlights the specialists menu item.
     */
    public static ServiceTypeFragment newInstance(boolean onStart) {
        ServiceTypeFragment fragment = new ServiceTypeFragment();
        Bundle args = new Bundle(1);
        args.putBoolean("onStart", onStart);
        fragment.setArguments(args);
        return fragment;
    }


    private RecyclerView list;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_type, container, false);

        ((ImageButton)view.findViewById(R.id.btnServTypeMenu)).setOnClickListener(this);

        view.findViewById(R.id.btnServTypeMap).setOnClickListener(this);

        TextView label = (TextView)view.findViewById(R.id.lblServTypeSelectCategory);
        label.setTypeface(Fonts.primary);

        ActivityMain main = getMainActivity();
        boolean onStart = getArguments().getBoolean("onStart", false);
        if(onStart) {
            Account account = App.getAppState().account;
            // No account gives the undefined-user menu and the default avatar. Role 1 gets the
            // cosmetologist menu and any other role the client menu; both pass avatar_big together
            // with the account's avatar URL.
            if(account == null) {
                main.setMenuResource(R.array.menuUndefinedUser, R.id.menuItemSpecialists);
                main.setHeaderImageResource(R.drawable.avatar_big);
            } else {
                if(1==account.role) {
                    main.setMenuResource(R.array.menuCosmetologist, R.id.menuItemSpecialists);
                } else {
                    main.setMenuResource(R.array.menuClient, R.id.menuItemSpecialists);
                }

                main.setHeaderImage(account.avatarUrl, R.drawable.avatar_big);
            }
        } else {
            main.setSelectedMenuItem(R.id.menuItemSpecialists);
        }


        list = (RecyclerView)view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(main));

        // handleResult reads the categories from app state rather than from params, so it relies
        // on the request storing them there.
        if(App.getAppState().categories != null) {
            list.setAdapter(new CategoryAdapter(App.getAppState().categories, this));
        } else {
            addPendingRequest(App.getApiClient().requestCategories(), 0);
            UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
        }
        // The drawer is unlocked here; the specialist details screen locks it.
        main.unlockDrawer();
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Select category";
    }

    @Override
    public void onCategorySelected(Category category) {
        Filter filter = App.getAppState().search;
        // The shared filter is cleared (argument false) before the category is set, so only the
        // new category is added on top.
        filter.clear(false);
        filter.category = category;
        navigate(ActivityMain.Screen.MAP, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
    }

    @Override
    public void handleError(int reqId, ua.com.calvino.model.Error error) {
        UiHelper.dismissProgress(getMainActivity());
        UiHelper.showErrorDialog(getActivity(), error, null);
    }

    @Override
    public void handleResult(int reqId, Object... params) {
        // Runs for any result id; only request 0 is ever sent from this screen.
        list.setAdapter(new CategoryAdapter(App.getAppState().categories, this));
        UiHelper.dismissProgress(getMainActivity());
    }

    @Override
    public void onReset() {
        getMainActivity().setSelectedMenuItem(R.id.menuItemSpecialists);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnServTypeMenu:
                getMainActivity().openDrawer();
                break;
            case R.id.btnServTypeMap:
                // The map button leaves the shared filter untouched, so the map opens with
                // whatever search is already stored.
                navigate(ActivityMain.Screen.MAP, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppState appState = App.getAppState();
        // Clears any service or specialist picked on a deeper screen, so returning here starts a
        // fresh selection.
        appState.currentService = null;
        appState.selectedSpecialist = null;
    }
}
