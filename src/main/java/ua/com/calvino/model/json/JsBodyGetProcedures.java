/*
 * Procedure lookup body. Category and brand may be null, the single tag id is wrapped in a
 * one-element Tags array, and Name stays null.
 */
package ua.com.calvino.model.json;

public class JsBodyGetProcedures {
    public String Name = null;
    public int[] Tags;
    public Integer CategoryId;
    public Integer BrandId;
    public boolean CheckService;

    public JsBodyGetProcedures(Integer categoryId, Integer brandId, int tagId, boolean checkService) {
        CategoryId = categoryId;
        BrandId = brandId;
        Tags = new int[] {tagId};
        CheckService = checkService;
    }
}
