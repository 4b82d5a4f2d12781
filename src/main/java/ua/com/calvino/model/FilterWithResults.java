/*
 * Extends a filter with the option lists and result count returned for it, and clears them
 * together with the criteria.
 */
package ua.com.calvino.model;

public class FilterWithResults extends Filter {
    public Category[] categories = null;
    public Entity[] tags = null;
    public Entity[] brands = null;
    public Entity[] procedures = null;
    public Boolean servicesHaveOffers = null;
    public int resNumber = 0;

    public FilterWithResults(Filter copy) {
        super(copy);
    }

    @Override
    public void clear(boolean clearCoordinates) {
        // Base criteria are reset first, then all result data, which leaves resNumber at zero.
        super.clear(clearCoordinates);

        categories = null;
        tags = null;
        brands = null;
        procedures = null;
        servicesHaveOffers = null;
        resNumber = 0;
    }
}
