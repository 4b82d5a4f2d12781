package ua.com.calvino.application;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen sizes, locale, formats and links, set by App.onCreate.
 */
public final class AppFormats {
    // Screen width in px; slide animations move views by fractions of it.
    public static float scale;
    public static int screenWidth;
    public static int screenHeight;
    // Height of one artwork row in px.
    public static int artworkHeight;
    public static Locale locale;
    // Birthdays as sent to and read from the server. They are set to 04:00 UTC, so the format is
    // in UTC too.
    public static DateFormat dateFormat;
    public static String licenseAgreementLink = "https://beautyapp.example/license";
    public static String confPolicyLink = "https://beautyapp.example/privacy";

    static void init(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        scale = screenWidth;
        artworkHeight = screenWidth * 3 / 4;
        locale = Locale.getDefault();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
