/*
 * Collects a user name and password, sends them through the API client as one pending request, and
 * reacts to the outcome. attemptLogin runs from the login button or from the keyboard's done or
 * Enter key. It shows a progress dialog that both handleResult and handleError dismiss. On success
 * the returned Account goes to UiHelper.showMainScreen. The navigation drawer is locked when the
 * view is built.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Account;

public class LoginFragment extends RequestFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private EditText userNameInput;
    private EditText passwordInput;

    /**
     * Sends the text exactly as typed, with no trimming or empty check; the handlers ignore
     * request id 0.
     */
    private void attemptLogin() {
        Activity activity = getActivity();
        UiHelper.hideKeyboard(activity);
        UiHelper.showProgressById(activity, R.string.pleaseWait);

        addPendingRequest(App.getApiClient().requestLogin(userNameInput.getText().toString(), passwordInput.getText().toString()), 0);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        view.findViewById(R.id.btnLoginClose).setOnClickListener(this);

        Button login = (Button) view.findViewById(R.id.btnLogin);
        login.setTypeface(Fonts.primary);
        login.setOnClickListener(this);

        TextView forgotPassword = (TextView) view.findViewById(R.id.lblLoginForgotPassword);
        forgotPassword.setTypeface(Fonts.primary);
        forgotPassword.setOnClickListener(this);

        userNameInput = (EditText) view.findViewById(R.id.editLoginName);
        userNameInput.setTypeface(Fonts.primary);

        passwordInput = (EditText) view.findViewById(R.id.editLoginPassword);
        passwordInput.setTypeface(Fonts.primary);
        passwordInput.setOnEditorActionListener(this);

        // Nothing in this fragment unlocks the drawer again.
        getMainActivity().lockDrawer();

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Login";
    }

    @Override
    public void handleError(int id, ua.com.calvino.model.Error error) {
        ActivityMain main = getMainActivity();
        UiHelper.dismissProgress(main);
        UiHelper.showErrorDialog(main, error, null);
        // Only the password is cleared after a failure, so the user name stays for a retry.
        passwordInput.setText("");
    }

    @Override
    public void handleResult(int id, Object... results) {
        ActivityMain main = getMainActivity();
        UiHelper.dismissProgress(main);
        // Expects results[0] to be an Account; any other first result would fail the cast.
        UiHelper.showMainScreen(main, (Account) results[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnLoginClose:
            // Hides the keyboard before going back so it does not stay open over the previous
            // screen.
            Activity activity = getActivity();
            UiHelper.hideKeyboard(activity);
            activity.onBackPressed();
            break;
        case R.id.btnLogin:
            attemptLogin();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means the IME action button was pressed. A
        // hardware Enter key logs in only on key up, so one press sends one request.
        if (null == event) {
            // Only IME_ACTION_DONE logs in. Other actions return false, so the system handles
            // them.
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                attemptLogin();
                return true;
            }
        } else {
            if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
                attemptLogin();
                return true;
            }
        }
        return false;
    }
}
