/*
 * Shows the logged-in account from app state: avatar, name, an age and city subtitle, and phone. A
 * bottom menu opened by the settings button offers edit and log out. While that menu is open, back
 * closes it through handlesBack instead of leaving the screen. menu is created in createView and
 * is then used by toggleMenu, handlesBack and the menu callbacks.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Calendar;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Account;
import ua.com.calvino.ui.control.BottomMenuController;

public class ClientProfileFragment extends BaseFragment implements View.OnClickListener,
        BottomMenuController.MenuListener {
    private BottomMenuController menu;

    /**
     * Builds "age, city", either part alone, or an empty string when both birthday and city are
     * null. The age text comes from the ageYears plural resource, so 33 and a city give the plural
     * text for 33, then a comma and the city.
     */
    private static String buildSubtitle(Account account) {
        String info = null;
        if (account.birthday != null) {
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - account.birthday.get(Calendar.YEAR);
            // Month and day comparison subtracts a year before the birthday. Example: born 10 Jun
            // 1990, today 1 Mar 2024 gives 34 - 1 = 33.
            int months = now.get(Calendar.MONTH) - account.birthday.get(Calendar.MONTH);
            if (months < 0 || (0 == months && now.get(Calendar.DAY_OF_MONTH) < account.birthday.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }

            info = App.getAppResources().getQuantityString(R.plurals.ageYears, age, age);
        }

        if (account.city != null) {
            if (info == null) {
                info = account.city;
            } else {
                info += ", " + account.city;
            }
        }

        // Never returns null, so setText always gets a string.
        if (info == null) {
            info = "";
        }

        return info;
    }

    /**
     * State 1 is treated as shown and 0 as hidden; any other state leaves the menu as it is.
     */
    private void toggleMenu() {
        switch (menu.getState()) {
            case 1: {
                menu.hide(true);
                break;
            }
            case 0: {
                menu.show(true);
                break;
            }
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_client_profile, container, false);

        ((ImageButton) contentView.findViewById(R.id.btnClientProfMenu)).setOnClickListener(this);
        ((ImageButton) contentView.findViewById(R.id.btnClientProfSettings)).setOnClickListener(this);

        // The account is read straight from app state and dereferenced with no null check, so it
        // must exist before this screen opens.
        Account account = App.getAppState().account;

        ImageView imageView = (ImageView) contentView.findViewById(R.id.imgClientProf);
        // Glide is bound to the fragment so the load follows its lifecycle; the URL is used
        // unresized here, unlike the other screens.
        Glide.with(this).load(account.avatarUrl).into(imageView);

        TextView textView = (TextView) contentView.findViewById(R.id.lblClientProfName);
        textView.setTypeface(Fonts.primary);
        textView.setText(account.fullName());
        textView = (TextView) contentView.findViewById(R.id.lblClientProfInfo);
        textView.setTypeface(Fonts.secondary);
        textView.setText(buildSubtitle(account));
        textView = (TextView) contentView.findViewById(R.id.lblClientProfPhone);
        textView.setTypeface(Fonts.accent);
        textView.setText(account.phone);

        // The controller is bound to the menuClientProfile view with this fragment as listener,
        // and the selected item ids arrive in onItemSelected.
        menu = new BottomMenuController(contentView, R.id.menuClientProfile, this);

        return contentView;
    }

    @Override
    protected String getScreenName() {
        return "Profile";
    }

    @Override
    public void onMenuShown(int menuId) {
        // Nothing to do here
    }

    @Override
    public void onMenuHidden(int menuId) {
        // Nothing to do here
    }

    @Override
    public void onItemSelected(int menuId) {
        switch (menuId) {
            case R.id.menu_item_edit: {
                // Edit replaces this screen with a slide to the left and no parent screen.
                navigate(ActivityMain.Screen.EDIT_CLIENT, ActivityMain.TransitionMode.REPLACE, null,
                        ActivityMain.Animation.SLIDE_LEFT);
                break;
            }
            case R.id.menu_item_exit: {
                // Exit is handed to UiHelper, which receives the host activity.
                UiHelper.showLoggedOutScreen(getMainActivity());
                break;
            }
        }
    }

    @Override
    public boolean handlesBack() {
        // If menu is shown, hide it in place of going back
        if (1 == menu.getState()) {
            menu.hide(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClientProfMenu: {
                getMainActivity().openDrawer();
                break;
            }
            case R.id.btnClientProfSettings: {
                toggleMenu();
                break;
            }
        }
    }
}
