/*
 * Stores the login and password as strings in the app-private "credentials" SharedPreferences.
 * Each setter and clear writes with apply(), so the new value can be read back at once while the
 * disk write runs in the background.
 */
package ua.com.calvino.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login and password of the last successful login, kept across restarts. null when none is stored.
 */
public class CredentialStore {
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";

    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getLogin() {
        return prefs.getString(LOGIN, null);
    }

    public void setLogin(String login) {
        prefs.edit().putString(LOGIN, login).apply();
    }

    public String getPassword() {
        return prefs.getString(PASSWORD, null);
    }

    public void setPassword(String password) {
        prefs.edit().putString(PASSWORD, password).apply();
    }

    /**
     * Removes both keys at once, so each getter returns null afterwards.
     */
    public void clear() {
        prefs.edit().clear().apply();
    }
}
