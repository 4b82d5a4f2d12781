/*
 * Client registration body that copies its arguments unchanged, except the birthday. The birthday
 * Calendar is formatted to a string with the shared AppFormats date format, or left null when none
 * is given.
 */
package ua.com.calvino.model.json;

import java.util.Calendar;

import ua.com.calvino.application.AppFormats;

public class JsBodyRegisterClient {
    public String Email;
    public String Password;
    public String FirstName;
    public String LastName;
    public String Phone;
    public String City;
    public int Gender;
    public String Birthday;


    public JsBodyRegisterClient(String email, String password, String fname, String lname, String phone, String city, int gender, Calendar birthday) {
        Email = email;
        Password = password;
        FirstName = fname;
        LastName = lname;
        Phone = phone;
        City = city;
        Gender = gender;
        if (birthday == null) {
            Birthday = null;
        } else {
            Birthday = AppFormats.dateFormat.format(birthday.getTime());
        }
    }
}
