/*
 * Procedure record holding category, both tag ids and tag names, brand and creator. TotalUsers and
 * the price range are boxed, so they may be null.
 */
package ua.com.calvino.model.json;

public class JsDataProcedure {
    public int ID;
    public String ProcedureName;
    public String Description;
    public int CategoryId;
    public String CategoryName;
    public int[] TagIds;
    public String[] Tags;
    public int BrandId;
    public String Brand;
    public int CreatorId;
    public String CreatorName;
    public int ModerationStatusId;
    public Integer TotalUsers;
    public Float PriceMin;
    public Float PriceMax;

}
