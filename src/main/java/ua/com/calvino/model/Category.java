/*
 * Turns a category payload into an id, a name and one image URL, chosen as the first listed URL
 * containing a suffix from string resources.
 */
package ua.com.calvino.model;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.model.json.JsCategory;

public class Category {
    /**
     * Read once at class load, so the application context must be ready before Category is first
     * used.
     */
    private static final String SCALE_SUFFIX = App.getAppContext().getString(R.string.scale_suffix);

    public int id;
    public String name;
    public String imageUrl;

    public Category(final JsCategory jsCategory) {
        id = jsCategory.Id;
        name = jsCategory.Name;
        // If no URL contains the suffix, imageUrl stays null.
        for (String image : jsCategory.ImageUrls) {
            if (image.contains(SCALE_SUFFIX)) {
                imageUrl = image;
                break;
            }
        }
    }
}
