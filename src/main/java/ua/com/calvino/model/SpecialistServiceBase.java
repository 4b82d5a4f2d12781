/*
 * Holds the address, coordinates, rating, sample images, extra info and tri-state favourite flag
 * that Specialist and Service share on top of Account. fullAddress formats city, street type,
 * street and house through UiHelper.
 */
package ua.com.calvino.model;

import ua.com.calvino.ui.UiHelper;

/**
 * Stores common fields of the Specialist and Service models.
 */
public abstract class SpecialistServiceBase extends Account {

    public String house;
    public String street;
    public int streetType;
    public double lat;
    public double lng;

    public float rating;
    public String[] sampleImages;
    public String additionalInfo;

    public Boolean isFavorite;


    public SpecialistServiceBase() {
        // empty
    }

    /**
     * Null keeps the favourite state unknown, 0 means false and any other value, such as 2, means
     * true.
     */
    public SpecialistServiceBase(Integer isFeatured) {
        if (isFeatured == null)
            this.isFavorite = null;
        else
            this.isFavorite = isFeatured != 0;
    }

    public String fullAddress() {
        return UiHelper.formatAddress(this.city, this.streetType, this.street, this.house);
    }

    /**
     * Collapses the tri-state flag, so null counts as false.
     */
    public boolean isFavorite() {
        return ((this.isFavorite != null) && this.isFavorite);
    }
}
