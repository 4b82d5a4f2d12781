/*
 * Base for the app's screens: onCreateView skips work when there is no container, otherwise logs
 * the screen name, lets the subclass inflate through createView and pads the top for the status
 * bar. It tracks pause state from onPause and onResume, and gives defaults for back handling,
 * transitions and reset that subclasses override. navigate opens other screens through the host
 * ActivityMain.
 */
package ua.com.calvino.ui;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ua.com.calvino.application.App;

public abstract class BaseFragment extends Fragment {
    /**
     * Starts true, so the fragment counts as paused until its first onResume.
     */
    private boolean paused = true;

    public Fragment navigate(ActivityMain.Screen screen, ActivityMain.TransitionMode mode, ActivityMain.Screen parent,
            ActivityMain.Animation animation, Object... arguments) {
        return getMainActivity().openScreen(screen, mode, parent, animation, arguments);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract String getScreenName();

    public ActivityMain.Animation getTransition() {
        return null;
    }

    /**
     * The cast assumes the host activity is an ActivityMain; any other host throws
     * ClassCastException.
     */
    public ActivityMain getMainActivity() {
        return ((ActivityMain) getActivity());
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean handlesBack() {
        return false;
    }

    public void onReset() {
        // Nothing here
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is made, createView is not called and the screen is not
        // tracked.
        if (container == null) {
            return null;
        } else {
            App.trackScreen(getScreenName());
            View view = createView(inflater, container, savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On API 19 and later the top padding equals the status bar height, and setPadding
                // also sets left, right and bottom to zero, overriding any padding from the
                // layout.
                view.setPadding(0, App.getStatusBarHeight(), 0, 0);
            }

            return view;
        }
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
}
