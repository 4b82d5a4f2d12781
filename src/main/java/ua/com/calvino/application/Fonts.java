package ua.com.calvino.application;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's typefaces, by role. Three faces back them: Segoe UI regular, semibold and light
 * (assets/fonts).
 */
public final class Fonts {
    // Regular
    public static Typeface primary;
    // Semibold
    public static Typeface secondary;
    // Light
    public static Typeface accent;

    static void init(AssetManager assets) {
        primary = Typeface.createFromAsset(assets, "fonts/SegoeUI.ttf");
        secondary = Typeface.createFromAsset(assets, "fonts/SegoeUI-Semibold.ttf");
        accent = Typeface.createFromAsset(assets, "fonts/SegoeUI-Light.ttf");
    }
}
