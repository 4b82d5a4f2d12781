/*
 * Builds a navigation menu entry from a menu resource id, taking its label from string resources
 * and its icon from a drawable. The profile entry differs: its label is the signed-in account's
 * full name in upper case, read from the app state when the item is created.
 */
package ua.com.calvino.model;

import ua.com.calvino.R;
import ua.com.calvino.application.App;

public class MenuItem {
    public long id;
    public String name;
    public int iconResId;

    @SuppressWarnings("ResourceType")
    public MenuItem(final int id) {
        this.id = id;
        switch (id) {
            case R.id.menuItemSpecialists:
                name = App.getAppResources().getString(R.string.menuSpecialists);
                iconResId = R.drawable.ic_menu_main;
                break;
            case R.id.menuItemWorks:
                name = App.getAppResources().getString(R.string.menuWorks);
                iconResId = R.drawable.ic_menu_works;
                break;
            case R.id.menuItemLoginRegister:
                name = App.getAppResources().getString(R.string.menuLoginRegister);
                iconResId = R.drawable.ic_menu_profile;
                break;
            // Requires an account in the app state. fullName never returns null, so an account
            // with no names gives an empty label.
            case R.id.menuItemProfile:
                name = App.getAppState().account.fullName().toUpperCase();
                iconResId = R.drawable.ic_menu_profile;
                break;
            case R.id.menuItemMyVisits:
                name = App.getAppResources().getString(R.string.menuMyVisits);
                iconResId = R.drawable.ic_menu_visits;
                break;
            case R.id.menuItemFavorites:
                name = App.getAppResources().getString(R.string.menuFavorites);
                iconResId = R.drawable.ic_menu_favorite;
                break;
            case R.id.menuItemAddService:
                name = App.getAppResources().getString(R.string.menuAddService);
                iconResId = R.drawable.ic_menu_add;
                break;
            // Shares its icon with the specialists entry.
            case R.id.menuItemMySchedule:
                name = App.getAppResources().getString(R.string.menuMySchedule);
                iconResId = R.drawable.ic_menu_main;
                break;
        }
    }
}
