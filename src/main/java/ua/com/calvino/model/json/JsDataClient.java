/*
 * Client account data. Birthday is a raw long, and the deleted, locked and confirmed flags are
 * ints.
 */
package ua.com.calvino.model.json;

public class JsDataClient {
    public int ID;
    public String Email;
    public String FirstName;
    public String LastName;
    public String Phone;
    public String City;
    public String AvatarPath;
    public long Birthday;
    public int Gender;
    public int IsDeleted;
    public int IsLocked;
    public int IsConfirmed;
}
