/*
 * Simple name and value pair, used for request headers and query parameters.
 */
package ua.com.calvino.net;

public class NameValue {
    public String name;
    public String value;
    public NameValue() {}
    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
