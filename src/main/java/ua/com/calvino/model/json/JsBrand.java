/*
 * Brand record with moderation status, creator and usage totals, as carried in JsFilter.Brands.
 */
package ua.com.calvino.model.json;

public class JsBrand {
    public long ID;
    public String BrandName;
    public boolean IsPromotional;
    public int ModerationStatus;
    public long CreatorId;
    public String CreatorName;
    public int TotalUsers;
    public int TotalServices;
}
