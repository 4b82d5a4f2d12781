/*
 * Reuses the specialist details screen to show the logged-in account's own profile. The back
 * button opens the navigation drawer, and the favorite button toggles a bottom settings menu.
 * createView builds the parent's view and overlays the menu full-size on top. It also clears the
 * selected specialist and current service in app state and marks the profile item in the drawer.
 * The menu controller's state decides what the favorite button and back press do. The menu items
 * lead to adding a service, editing the profile or logging out.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.ui.control.BottomMenuController;

public class SpecialistProfileFragment extends SpecialistDetailsFragment
        implements BottomMenuController.MenuListener {

    private BottomMenuController settingsMenu;

    @Override
    protected String getScreenName() {
        return "Profile";
    }

    @Override
    protected Specialist getSpecialist() {
        // Casts the account directly, so this screen must only be opened for an account that is a
        // Specialist.
        return (Specialist) App.getAppState().account;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSpecDetBack:
                getMainActivity().openDrawer();
                break;
            case R.id.btnSpecDetFavorite:
                onFavoriteClicked();
                break;
            default:
                super.onClick(v);
        }
    }

    private void onFavoriteClicked() {
        // State 1 is handled as open and state 0 as closed; any other state makes the tap do
        // nothing.
        switch (settingsMenu.getState()) {
            case 1:
                settingsMenu.hide(true);
                break;
            case 0:
                settingsMenu.show(true);
                break;
        }
    }

    @Override
    public boolean handlesBack() {
        // An open menu is closed and the back press consumed; otherwise false lets normal back
        // navigation run.
        if (1 == settingsMenu.getState()) {
            settingsMenu.hide(true);
            return true;
        }
        return false;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's root must be a ViewGroup so the menu overlay can be added to it; backButton
        // and favoriteButton come from the parent's view setup.
        ViewGroup root = (ViewGroup) super.createView(inflater, container, savedInstanceState);
        backButton.setImageResource(R.drawable.btn_menu);
        favoriteButton.setImageResource(R.drawable.btn_settings_white);
        favoriteButton.setVisibility(View.VISIBLE);
        View menuView = inflater.inflate(R.layout.menu_specialist_profile, root, false);
        root.addView(menuView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settingsMenu = new BottomMenuController(menuView, this);
        // With no selected specialist, screens reading app state fall back to the account;
        // SpecialistLocationFragment, for one, then centres on the account.
        App.getAppState().selectedSpecialist = null;
        App.getAppState().currentService = null;
        getMainActivity().setSelectedMenuItem(R.id.menuItemProfile);
        return root;
    }

    @Override
    public void onReset() {
        getMainActivity().setSelectedMenuItem(R.id.menuItemProfile);
    }

    @Override
    public void onMenuShown(int viewId) {
    }

    @Override
    public void onItemSelected(int itemId) {
        switch (itemId) {
            case R.id.menu_item_add:
                // Reuses the main activity's drawer item handler by passing the add-service item
                // id as the id argument.
                getMainActivity().onItemClick(null, null, 0, R.id.menuItemAddService);
                break;
            case R.id.menu_item_edit:
                navigate(ActivityMain.Screen.EDIT_SPECIALIST, ActivityMain.TransitionMode.REPLACE, null,
                        ActivityMain.Animation.SLIDE_LEFT);
                break;
            case R.id.menu_item_exit:
                UiHelper.showLoggedOutScreen(getMainActivity());
                break;
        }
    }

    @Override
    public void onServiceSelected(Service item) {
        // The chosen service is stored in app state before the add-service screen is laid over
        // this one with a fade.
        App.getAppState().currentService = item;
        navigate(ActivityMain.Screen.ADD_SERVICE, ActivityMain.TransitionMode.ADD, null,
                ActivityMain.Animation.FADE, true);
    }

    @Override
    public void onMenuHidden(int viewId) {
    }
}
