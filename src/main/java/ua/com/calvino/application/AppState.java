package ua.com.calvino.application;

import java.util.ArrayList;
import java.util.List;

import ua.com.calvino.model.Account;
import ua.com.calvino.model.Category;
import ua.com.calvino.model.Filter;
import ua.com.calvino.model.FilterWithResults;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.SpecialistServiceBase;

/**
 * State shared by the screens. There is one instance per process; it is reset in place, never
 * replaced.
 */
public class AppState {
    // The logged-in account (a Specialist for role 1); null for a guest.
    public Account account;
    // The specialist whose details screen is open.
    public Specialist selectedSpecialist;
    // The service picked for an order or for editing.
    public Service currentService;
    // The works gallery filter.
    public Filter filter = new Filter(Filter.EType.ARTWORK);
    // The specialists map and list search.
    public Filter search = new Filter(Filter.EType.CUSTOMER);
    // The copy the filter screens edit.
    public FilterWithResults filterWithResults;
    // null until loaded.
    public Category[] categories;
    public List<SpecialistServiceBase> specialists = new ArrayList<>();

    /**
     * Drops only what can be loaded again, so screens restored after a rotation still find the
     * account, the selections and the filters. Calling it twice does no harm.
     */
    public void release() {
        categories = null;
        specialists.clear();
    }

    /**
     * Logout: drops the account, the selections and the filter copy, and the stored credentials so
     * the next start does not log in again.
     */
    public void clear() {
        account = null;
        selectedSpecialist = null;
        currentService = null;
        filterWithResults = null;
        App.getCredentialStore().clear();
    }
}
