package ua.com.calvino.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.UUID;

import ua.com.calvino.api.ApiClient;

/**
 * The application: holds the one AppState, ApiClient and CredentialStore of the process. They,
 * AppFormats and Fonts are all set up in onCreate, before any activity runs.
 */
public class App extends Application {

    public static Logger logger = new Logger();

    private static final String artworkSortToken = UUID.randomUUID().toString();

    private static App instance;
    private static AppState appState;
    private static ApiClient apiClient;
    private static CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppFormats.init(getResources());
        Fonts.init(getAssets());
        // ApiClient keeps the state it finds when built, so the state comes first.
        appState = new AppState();
        credentialStore = new CredentialStore(this);
        apiClient = new ApiClient();
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static AppState getAppState() {
        return appState;
    }

    public static ApiClient getApiClient() {
        return apiClient;
    }

    public static CredentialStore getCredentialStore() {
        return credentialStore;
    }

    public static void trackScreen(String screenName) {
        logger.log(0, "Screen", "Shown: " + screenName);
    }

    public static int getStatusBarHeight() {
        int id = getAppResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getAppResources().getDimensionPixelSize(id) : 0;
    }

    public static int getVersion() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logger.logException(e);
            return 0;
        }
    }

    /**
     * Sort token of the artwork filter: made once per process, so the order of the pages stays the
     * same while the app runs.
     */
    public static String getArtworkSortToken() {
        return artworkSortToken;
    }
}
