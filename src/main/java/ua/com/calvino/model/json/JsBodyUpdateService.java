/*
 * Service update body with two modes. The id-only constructor sets IsDeleted to 1 with zero
 * duration and price and null images. The full constructor sends the given values with IsDeleted
 * 0.
 */
package ua.com.calvino.model.json;

public class JsBodyUpdateService {
    private int ID;
    private String[] ServiceImages;
    private int IsDeleted;
    private int Duration;
    private float Price;

    public JsBodyUpdateService(int id) {
        ID = id;
        IsDeleted = 1;
        Duration = 0;
        Price = 0.0f;
        ServiceImages = null;
    }

    public JsBodyUpdateService(int id, int duration, float price, String[] images)   {
        ID = id;
        IsDeleted = 0;
        Duration = duration;
        Price = price;
        // A null image list becomes an empty array, so this mode never sends null images.
        if (images == null)
            images = new String[0];
        ServiceImages = images;
    }
}
