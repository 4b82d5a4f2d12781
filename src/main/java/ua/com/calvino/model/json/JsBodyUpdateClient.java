/*
 * Client profile update body that copies its arguments as given.
 */
package ua.com.calvino.model.json;

import java.util.Calendar;

import ua.com.calvino.application.AppFormats;

public class JsBodyUpdateClient {
    public long ID;
    public String FirstName;
    public String LastName;
    public String Phone;
    public String City;
    public String AvatarPath;
    public String Birthday;
    public int Gender;
    public int IsLocked;


    public JsBodyUpdateClient(long id,  String firstName, String lastName, String phone,
                              String city, String avatarPath,
                              Calendar birthday, int gender)   {
        ID = id;
        FirstName = firstName;
        LastName = lastName;
        Phone = phone;
        City = city;
        AvatarPath = avatarPath;
        // A null Calendar leaves Birthday null. Otherwise its Date is formatted with the shared
        // AppFormats date format.
        if (birthday == null) {
            Birthday = null;
        } else {
            Birthday = AppFormats.dateFormat.format(birthday.getTime());
        }
        Gender = gender;
        // IsLocked is fixed at 0, and no constructor argument sets it.
        IsLocked = 0;
    }
}
