/*
 * Acts as the launch screen. On its first resume it asks the server for the required client
 * version. If this build is new enough and stored credentials exist, it logs in, and it opens the
 * main screen no sooner than two seconds after that first resume. An outdated build or a failed
 * request gets a dialog, and the flags below decide what the dialog's click does.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.Account;

public class SplashFragment extends RequestFragment implements DialogInterface.OnClickListener {

    /**
     * -1 means onResume has not run yet. After that it holds the wall-clock time the version
     * request was sent, which starts the two-second minimum.
     */
    private long startTime = -1;
    private Handler handler;
    private DelayedLogin delayedLogin;
    private boolean newVersionRequired = false;
    private boolean retryRequested = false;

    /**
     * Opens the main screen with the account captured at creation. onResume reads that account to
     * post it again after a pause.
     */
    private class DelayedLogin implements Runnable {
        private Account account;

        DelayedLogin(Account account) {
            this.account = account;
        }

        @Override
        public void run() {
            // Cleared first so that a later onResume does not post the login again once it has
            // run.
            delayedLogin = null;
            UiHelper.showMainScreen(getMainActivity(), account);
        }
    }

    private void proceedWithAccount(Account account) {
        long now = Calendar.getInstance().getTimeInMillis();
        // Remaining part of the two-second minimum. If the version request was sent at 10000 ms
        // and the login finished at 10500, the delay is 1500 and the hand-off is posted. At 12500
        // the delay is -500 and the main screen opens at once.
        long delay = (2000) - (now - startTime);
        if (delay > 0) {
            // Kept in fields so onPause can drop the pending DelayedLogin and onResume post it again.
            handler = new Handler();
            delayedLogin = new DelayedLogin(account);
            handler.postDelayed(delayedLogin, delay);
        }
        else {
            UiHelper.showMainScreen(getMainActivity(), account);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMainActivity().lockDrawer();
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    protected String getScreenName() {
        return "Splash";
    }

    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
        // The dialog reports back to onClick, which picks the action from the flags. An error on
        // the version request leaves both flags false, so the click closes the activity.
        UiHelper.showErrorDialog(getActivity(), error, this);
        // A failed cached login offers a retry from the start screen
        if(2 == requestCode)
            retryRequested = true;
    }

    @Override
    public void handleResult(int requestCode, Object... args) {
        switch (requestCode) {
            case 1:
                // Request 1 is the version check. Its first argument is the minimum version as a
                // double, compared against App.getVersion().
                double versionRequired = (double)args[0];
                if(App.getVersion() < versionRequired) {
                    newVersionRequired = true;
                    UiHelper.showAlertByIds(getActivity(), R.string.newVerTitle, R.string.newVerMessage, this);
                }
                else {
                    String login = App.getCredentialStore().getLogin();
                    String pwd = App.getCredentialStore().getPassword();
                    // Both stored values are needed to log in automatically as request 2;
                    // otherwise the main screen opens with no account.
                    if(login != null && pwd != null)
                        addPendingRequest(App.getApiClient().requestLogin(login, pwd), 2);
                    else
                        proceedWithAccount(null);
                }
                break;
            case 2:
                Account account = (Account)args[0];
                proceedWithAccount(account);
                break;
            default:
                break;
        }//end switch
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = getActivity();

        // newVersionRequired is checked before retryRequested, so an outdated build always ends on
        // the store path.
        if(newVersionRequired) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            ActivityInfo activityInfo = intent.resolveActivityInfo(activity.getPackageManager(), intent.getFlags());
            // The store intent is started only when it resolves to an exported activity. The
            // activity is finished whether or not one was found.
            boolean exported = (activityInfo != null && activityInfo.exported);
            if (exported) {
                startActivity(intent);
            }
            activity.finish();
        }
        else if(retryRequested) {
            navigate(ActivityMain.Screen.START, ActivityMain.TransitionMode.REPLACE, null, ActivityMain.Animation.FADE);
        }
        else
            activity.finish();
    }

    @Override
    public void onPause() {
        if(null != handler) {
            // Drops a pending DelayedLogin so the main screen is not opened while paused; onResume
            // posts it again for the time left.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume sends the version request and starts the timer. Later resumes only
        // re-post a login that onPause cancelled, with whatever is left of the two seconds,
        // possibly nothing.
        if(-1 == startTime) {
            addPendingRequest(App.getApiClient().requestClientVersion(), 1);
            startTime = Calendar.getInstance().getTimeInMillis();
        }
        else if(null != delayedLogin)
            proceedWithAccount(delayedLogin.account);
    }
}
