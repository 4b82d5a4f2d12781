/*
 * Request body for creating a service. Every field is public and set by the caller, with no
 * conversion.
 */
package ua.com.calvino.model.json;

public class JsBodyCreateService {
    public int ServiceCategoryId;
    public String ProcedureName;
    public String ProcedureDescription;
    public String[] ServiceImages;
    public long SpecialistID;
    public int[] Tags;
    public int Duration;
    public float Price;
    public String BrandName;
}
