/*
 * Brand data with int ids, moderation status, creator and usage totals.
 */
package ua.com.calvino.model.json;

public class JsDataBrand {
    public int ID;
    public String BrandName;
    public int ModerationStatus;
    public int CreatorId;
    public String CreatorName;
    public int TotalUsers;
    public int TotalServices;
}
