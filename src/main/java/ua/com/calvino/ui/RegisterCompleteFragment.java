/*
 * Shows the screen that follows a successful registration: the e-mail of the account held in the
 * app state, a subtitle chosen by that account's role, and buttons to go back, resend the
 * verification letter or log in. Each request is queued through addPendingRequest with an id, 2
 * for resend and 1 for login. handleResult and handleError route each reply by that id, and both
 * close the progress dialog that onClick opened first.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Account;

public class RegisterCompleteFragment extends RequestFragment implements View.OnClickListener {

    /**
     * The credentials are kept in the fragment arguments, which Android restores with the
     * fragment, so the login button can still send them after the fragment is recreated.
     */
    public static RegisterCompleteFragment newInstance(String username, String password) {
        RegisterCompleteFragment fragment = new RegisterCompleteFragment();

        Bundle args = new Bundle(2);
        args.putString("username", username);
        args.putString("password", password);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getScreenName() {
        return "Register complete";
    }

    @Override
    public void handleResult(int requestId, Object... result) {
        // Both branches begin by closing the progress dialog that onClick showed before queuing
        // the request.
        ActivityMain main = getMainActivity();
        UiHelper.dismissProgress(main);

        switch (requestId) {
            case 1:
                // log in after succeeded registration
                Account account = (Account) result[0];
                // Request 1 is the login sent from onClick, and its first result is taken as the
                // logged-in Account that opens the main screen.
                UiHelper.showMainScreen(main, account);
                break;
            case 2: // send letter again
                // The resend reply carries nothing used here, so the user is only told to check
                // the mailbox.
                UiHelper.showAlertByIds(main, R.string.attention, R.string.checkEmail, null);
        }
    }

    @Override
    public void handleError(int requestId, ua.com.calvino.model.Error error) {
        Activity activity = getActivity();
        // A failure of either request ends the same way: the dialog is closed and the error shown,
        // so the user can retry from the same screen.
        UiHelper.dismissProgress(activity);
        UiHelper.showErrorDialog(activity, error, null);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_complete, container, false);

        // The account comes from the app state, not the arguments, and its email and role are read
        // without a null check, so it must be set before this view is built.
        Account account = App.getAppState().account;

        ((TextView) view.findViewById(R.id.lblRegisterComplTitle)).setTypeface(Fonts.primary);
        TextView titleType = (TextView) view.findViewById(R.id.lblRegisterComplTitleType);
        titleType.setTypeface(Fonts.secondary);
        ((TextView) view.findViewById(R.id.lblRegisterComplThanks)).setTypeface(Fonts.primary);
        ((TextView) view.findViewById(R.id.lblRegisterComplLetterSent)).setTypeface(Fonts.primary);
        ((TextView) view.findViewById(R.id.lblRegisterComplNotReceive)).setTypeface(Fonts.primary);
        ((TextView) view.findViewById(R.id.lblRegisterComplMailHeader)).setTypeface(Fonts.primary);
        TextView mail = (TextView) view.findViewById(R.id.lblRegisterComplMail);
        mail.setTypeface(Fonts.primary);
        mail.setText(account.email);
        view.findViewById(R.id.btnRegisterComplBack).setOnClickListener(this);
        Button sendAgain = (Button) view.findViewById(R.id.btnRegisterComplSendAgain);
        sendAgain.setTypeface(Fonts.primary);
        sendAgain.setOnClickListener(this);

        Button login = (Button) view.findViewById(R.id.btnRegisterComplLogin);
        login.setTypeface(Fonts.primary);
        login.setOnClickListener(this);

        // Role 1 picks the specialist subtitle, and any other value picks the client one.
        if (1 == account.role) {
            titleType.setText(R.string.forSpecialist);
        } else {
            titleType.setText(R.string.forClient);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegisterComplBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnRegisterComplSendAgain:
                UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
                // Id 2 sends the reply to the resend branch of handleResult.
                addPendingRequest(App.getApiClient().requestResendVerification(), 2);
                break;
            case R.id.btnRegisterComplLogin: {
                UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
                Bundle args = getArguments();
                // Id 1 sends the reply to the login branch, using the username and password stored
                // by newInstance.
                addPendingRequest(App.getApiClient().requestLogin(args.getString("username"), args.getString("password")), 1);
                break;
            }
        }
    }

}
