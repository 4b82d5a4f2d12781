/*
 * Service category record with an id, a name and image URLs.
 */
package ua.com.calvino.model.json;

public class JsCategory {
    public int Id;
    public String Name;
    public String[] ImageUrls;
}
