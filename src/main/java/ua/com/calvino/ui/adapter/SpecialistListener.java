package ua.com.calvino.ui.adapter;

import ua.com.calvino.model.Specialist;

/**
 * Lets a specialist list report picks of items or specialists and ask for a reload.
 */
public interface SpecialistListener {
    void onSelected(Object item);

    void onSpecialistSelected(Specialist item);

    void onReload();
}
