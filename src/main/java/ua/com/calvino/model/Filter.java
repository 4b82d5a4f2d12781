/*
 * Holds search criteria and paging for lists of customers, services or artworks. Unset criteria
 * are null, and getType chooses between customer and service searches by whether a procedure is
 * set.
 */
package ua.com.calvino.model;

public class Filter {
    public enum EType {
        CUSTOMER,
        SERVICE,
        ARTWORK
    }

    private EType mType;

    public Category category;
    public Entity tag;
    public Entity brand;
    public Entity procedure;
    public Boolean withOffers;
    public Integer sortOrder;
    public Double latitude;
    public Double longitude;
    public int pageIndex;
    public int pageSize;

    public Filter(EType type) {
        mType = type;
    }

    /**
     * Resets criteria and paging. sortOrder goes back to 1 rather than null, and coordinates are
     * kept unless asked, so a location survives a normal reset.
     */
    public void clear(boolean clearCoordinates) {
        category = null;
        tag = null;
        brand = null;
        procedure = null;
        withOffers = null;
        sortOrder = 1;
        if (clearCoordinates) {
            latitude = null;
            longitude = null;
        }
        pageIndex = 0;
        pageSize = 0;
    }

    /**
     * Copies fields one by one, so Category and Entity objects are shared, not cloned. The type is
     * read through getType, so the resolved type is what gets stored.
     */
    public Filter(Filter copy) {
        mType = copy.getType();
        category = copy.category;
        tag = copy.tag;
        brand = copy.brand;
        procedure = copy.procedure;
        withOffers = copy.withOffers;
        sortOrder = copy.sortOrder;
        latitude = copy.latitude;
        longitude = copy.longitude;
        pageIndex = copy.pageIndex;
        pageSize = copy.pageSize;
    }

    /**
     * Customer and service filters switch on procedure: with a procedure the type is SERVICE,
     * without one it is CUSTOMER. ARTWORK is returned unchanged.
     */
    public EType getType() {
        switch (mType) {
            case CUSTOMER:
            case SERVICE:
                return (null == procedure)
                        ? EType.CUSTOMER
                        : EType.SERVICE;
        }
        return mType;
    }
}
