package ua.com.calvino.model.json;

/**
 * Paging fields of an item in paged responses.
 */
public class JsPagedData {
    public int PageNumber;
    public int TotalPages;
    public int FilteredRecordsCount;
    public int TotalRecordsCount;
}
