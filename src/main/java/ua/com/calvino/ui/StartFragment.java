/*
 * Shows the start screen with a close button and three entry points: cosmetologist registration,
 * client registration and login. Each button replaces this screen with the chosen one. When the
 * current screen is START_FROM_SPEC, client registration and login go to their _FROM_SPEC variants
 * instead.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ua.com.calvino.R;
import ua.com.calvino.application.Fonts;

public class StartFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);

        view.findViewById(R.id.btnStartClose).setOnClickListener(this);

        Button buttonRegisterCosmetologist = (Button)view.findViewById(R.id.btnStartRegisterCosmetologist);
        buttonRegisterCosmetologist.setTypeface(Fonts.primary);
        buttonRegisterCosmetologist.setOnClickListener(this);

        Button buttonRegisterClient = (Button)view.findViewById(R.id.btnStartRegisterClient);
        buttonRegisterClient.setTypeface(Fonts.primary);
        buttonRegisterClient.setOnClickListener(this);

        Button buttonLogin = (Button)view.findViewById(R.id.btnStartLogin);
        buttonLogin.setTypeface(Fonts.primary);
        buttonLogin.setOnClickListener(this);

        getMainActivity().lockDrawer();

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Start";
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnStartClose:
                // Close behaves like the system back key.
                getMainActivity().onBackPressed();
                break;
            case R.id.btnStartRegisterCosmetologist:
                // On the REGISTER screen, the trailing 1 here (and 2 for the client button) is the
                // only difference between the two registration paths.
                navigate(ActivityMain.Screen.REGISTER, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.SLIDE_LEFT, 1);
                break;
            case R.id.btnStartRegisterClient:
                // The current screen is read at click time, so this one fragment serves both START
                // and START_FROM_SPEC.
                ActivityMain.Screen regPage = (ActivityMain.Screen.START_FROM_SPEC == getMainActivity().getCurrentScreen()) ?
                        ActivityMain.Screen.REGISTER_FROM_SPEC : ActivityMain.Screen.REGISTER;
                navigate(regPage, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.SLIDE_LEFT, 2);
                break;
            case R.id.btnStartLogin:
                ActivityMain.Screen loginPage = (ActivityMain.Screen.START_FROM_SPEC == getMainActivity().getCurrentScreen()) ?
                        ActivityMain.Screen.LOGIN_FROM_SPEC : ActivityMain.Screen.LOGIN;
                navigate(loginPage, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
                break;
        }
    }
}
