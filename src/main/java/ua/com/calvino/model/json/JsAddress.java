/*
 * Address nested in specialist records. fullAddress formats city, street type, street and house
 * through UiHelper, leaving out apartment and the nullable coordinates.
 */
package ua.com.calvino.model.json;

import ua.com.calvino.ui.UiHelper;

/**
 * Address structure nested in JSON objects.
 */
public class JsAddress {
    public String SpecCity;
    public int SpecStreetType;
    public String SpecStreet;
    public String SpecHome;
    public String SpecApartment;
    public Double Latitude;
    public Double Longitude;

    public String fullAddress() {
        return UiHelper.formatAddress(SpecCity, SpecStreetType, SpecStreet, SpecHome);
    }
}
