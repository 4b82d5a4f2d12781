package ua.com.calvino.application;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's typefaces, by role. Three faces back them: Segoe UI regular, semibold and light
 * (assets/fonts).
 */
public final class Fonts {
    // Regular
    public static Typeface primary, main, regular, typeface, SegoeUI_Regular, defaultTypeface, text, body;
    // Semibold
    public static Typeface secondary, medium, SegoeUI_Semibold;
    // Light
    public static Typeface accent, light, SegoeUI, tertiary, date;

    static void init(AssetManager assets) {
        SegoeUI_Regular = Typeface.createFromAsset(assets, "fonts/SegoeUI.ttf");
        SegoeUI_Semibold = Typeface.createFromAsset(assets, "fonts/SegoeUI-Semibold.ttf");
        SegoeUI = Typeface.createFromAsset(assets, "fonts/SegoeUI-Light.ttf");
        primary = main = regular = typeface = defaultTypeface = text = body = SegoeUI_Regular;
        secondary = medium = SegoeUI_Semibold;
        accent = light = tertiary = date = SegoeUI;
    }
}
