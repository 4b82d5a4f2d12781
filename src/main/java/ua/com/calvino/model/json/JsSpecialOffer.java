/*
 * Links a Price to a ServiceId, with a StartTime and an EndTime, all ids and times held as longs.
 */
package ua.com.calvino.model.json;

public class JsSpecialOffer
{
    public long ID;
    public float Price;
    public long ServiceId;
    public long StartTime;
    public long EndTime;
}
