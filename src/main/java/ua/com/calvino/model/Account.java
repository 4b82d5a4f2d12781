/*
 * Holds a user's profile built from either of two server payloads, plus a display name. The client
 * payload fills every field, while the login payload fills only identity and contact fields and
 * marks the rest as absent.
 */
package ua.com.calvino.model;

import java.util.Calendar;
import java.util.GregorianCalendar;

import ua.com.calvino.model.json.JsDataClient;
import ua.com.calvino.model.json.JsDataLogin;

public class Account {
    public int id;
    public int role;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String avatarUrl;

    //Might be null
    public String city;
    public Calendar birthday;
    public int genderId;

    public Account() {}

    /**
     * Client records always get role 2, since this payload carries no role. Birthday arrives in
     * seconds and is multiplied by 1000L, so the product is computed in long arithmetic.
     */
    public Account(JsDataClient jsClient) {
        id = jsClient.ID;
        role = 2;
        firstName = jsClient.FirstName;
        lastName = jsClient.LastName;
        email = jsClient.Email;
        phone = jsClient.Phone;
        avatarUrl = jsClient.AvatarPath;
        city = jsClient.City;
        birthday = new GregorianCalendar();
        birthday.setTimeInMillis(jsClient.Birthday * 1000L);
        genderId = jsClient.Gender;
    }

    public Account(JsDataLogin jsLoginData) {
        id = jsLoginData.ID;
        role = jsLoginData.RoleId;
        firstName = jsLoginData.FirstName;
        lastName = jsLoginData.LastName;
        email = jsLoginData.Email;
        phone = jsLoginData.Phone;
        avatarUrl = jsLoginData.AvatarPath;
        // Login data carries no city, birthday or gender, so these are null and -1 here; callers
        // must check before use.
        city = null;
        birthday = null;
        genderId = -1;
    }

    /**
     * Joins the non-null names with one space: only a last name "B" gives "B", both names give "A
     * B", and neither gives an empty string, never null.
     */
    public String fullName() {
        String str = null;
        if (null != firstName) {
            str = firstName;
        }
        if (null != lastName) {
            if (null == str) {
                str = lastName;
            }
            else {
                str += " " + lastName;
            }
        }
        return (null != str) ? str : "";
    }
}
