/*
 * Tag record: id, name, and its category id and name.
 */
package ua.com.calvino.model.json;

public class JsDataTag {
    public String TagName;
    public int CategoryId;
    public int ID;
    public String CategoryName;
}
