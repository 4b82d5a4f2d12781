/*
 * Request body for a filter search, built either empty or from a native Filter. Boxed fields let
 * any criterion go as null. Each selected category, tag, brand or procedure is reduced to its id,
 * and paging values are copied only when the caller asks for paging.
 */
package ua.com.calvino.model.json;

import ua.com.calvino.model.Filter;

/**
 * Body for a filter (search) request.
 */
public class JsBodyFilter {

    public Integer CategoryId;
    public Integer TagId;
    public Integer BrandId;
    public Integer ProcedureId;
    public Double Latitude;
    public Double Longitude;
    public Boolean HasServiceOffers;
    public Integer SortOrder;
    public String SortToken;
    public Integer PageIndex;
    public Integer PageSize;


    /**
     * Leaves every criterion, sort and page field unset.
     */
    public JsBodyFilter() {
        this.CategoryId = null;
        this.TagId = null;
        this.BrandId = null;
        this.ProcedureId = null;
        this.Latitude = null;
        this.Longitude = null;
        this.HasServiceOffers = null;
        this.SortOrder = null;
        this.SortToken = null;
        this.PageIndex = null;
        this.PageSize = null;
    }

    public JsBodyFilter(Filter fromNative, String token, boolean withPaging) {
        // Each selection object may be null. Only its id is sent, so a chosen brand with id 7
        // gives BrandId 7.
        if (fromNative.category == null) {
            CategoryId = null;
        } else {
            CategoryId = fromNative.category.id;
        }
        if (fromNative.tag == null) {
            TagId = null;
        } else {
            TagId = fromNative.tag.id;
        }
        if (fromNative.brand == null) {
            BrandId = null;
        } else {
            BrandId = fromNative.brand.id;
        }
        if (fromNative.procedure == null) {
            ProcedureId = null;
        } else {
            ProcedureId = fromNative.procedure.id;
        }
        this.HasServiceOffers = fromNative.withOffers;
        this.Latitude = fromNative.latitude;
        this.Longitude = fromNative.longitude;
        this.SortOrder = fromNative.sortOrder;
        // The sort token comes from the caller rather than from the Filter.
        this.SortToken = token;
        // Page index and size are sent only with paging; otherwise they go as null.
        if (withPaging) {
                PageIndex = fromNative.pageIndex;
                this.PageSize = fromNative.pageSize;
        } else {
            PageIndex = null;
            this.PageSize = null;
        }
    }
}
