/*
 * Holds a single numeric value read under the variablevalue key.
 */
package ua.com.calvino.model.json;

public class JsDataVersion {
    public double variablevalue;
}
