package ua.com.calvino.model.json;

/**
 * Body of the login request.
 */
public class JsBodyLogin {
    public String Email;
    public String Password;

    public JsBodyLogin(String email, String password) {
        Email = email;
        Password = password;
    }
}
