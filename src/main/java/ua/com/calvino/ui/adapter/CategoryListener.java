package ua.com.calvino.ui.adapter;

import ua.com.calvino.model.Category;

/**
 * Receives the category tapped in a CategoryAdapter list.
 */
public interface CategoryListener {
    void onCategorySelected(Category category);
}
