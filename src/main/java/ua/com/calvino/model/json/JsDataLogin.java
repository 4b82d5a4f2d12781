/*
 * Login result data: identity fields, role id, integer status flags and a Token string.
 */
package ua.com.calvino.model.json;

public class JsDataLogin {
    public int ID;
    public String Email;
    public String FirstName;
    public String LastName;
    public String Phone;
    public String AvatarPath;
    public int RoleId;
    public int IsDeleted;
    public int IsLocked;
    public String Token;
    public int IsConfirmed;

}
