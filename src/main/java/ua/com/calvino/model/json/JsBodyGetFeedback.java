/*
 * Paged request body for one specialist's feedback. FilterData, SearchText and SortColumn are null
 * and SortOrderDesc is false. setPage lets the same body be reused to fetch another page.
 */
package ua.com.calvino.model.json;

public class JsBodyGetFeedback {
    private String FilterData;
    private long SpecialistId;
    private String SearchText;
    private String SortColumn;
    private boolean SortOrderDesc;
    private int PageIndex;
    private int PageSize;


    public JsBodyGetFeedback(long specId, int pageIndex, int pageSize) {
        FilterData =null;
        SearchText =null;
        SortColumn = null;
        SortOrderDesc = false;
        SpecialistId = specId;
        PageIndex = pageIndex;
        PageSize = pageSize;
    }

    public void setPage(int page) {
        PageIndex = page;
    }
}
