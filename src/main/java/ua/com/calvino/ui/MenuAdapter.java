/*
 * Supplies the drawer menu rows. setMenuResource reads an array resource of menu item resource ids
 * into MenuItem objects, records which id is selected and sizes rows to fit the screen. getView
 * draws each row with its icon, its label in the primary font and an activated state for the
 * selected id. getItemId returns the menu item id, so click handlers can switch on it.
 */
package ua.com.calvino.ui;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.MenuItem;

public class MenuAdapter extends BaseAdapter
{
    private List<MenuItem> items;
    /**
     * -1 means no item is selected until a caller sets one.
     */
    private int selectedId = -1;
    private int rowHeight;

    public int getSelectedId()
    {
        return selectedId;
    }

    public void setSelectedId(int selectedId)
    {
        // Redraws only when the selection actually changes.
        if (selectedId != this.selectedId)
        {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }
    }

    public void setMenuResource(int menuResId, int newSelectedId)
    {
        TypedArray array = App.getAppResources().obtainTypedArray(menuResId);
        int count = array.length();
        items = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
        {
            int menuItemResId = array.getResourceId(i, 0);
            items.add(new MenuItem(menuItemResId));
        }
        array.recycle();
        selectedId = newSelectedId;
        // Rows shrink when the header plus rows at normal height would exceed the screen. Example:
        // screen 1280, menuWidth 600, itemHeight 96 and 8 items give 600 + 768 = 1368, which
        // exceeds 1280, so with dividerHeight 2 each row gets (1280 - 600 - 16) / 8 = 83.
        if (AppFormats.screenHeight < menuWidth + itemHeight * count)
            rowHeight = (AppFormats.screenHeight - menuWidth - dividerHeight * count) / count;
        else
            rowHeight = itemHeight;
        notifyDataSetChanged();
    }

    public MenuItem getMenuItem(int position)
    {
        // Null until a menu resource has been set.
        return items == null ? null : items.get(position);
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getMenuItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        return items == null ? 0 : items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_left, parent, false);

        // A recycled row may carry an older height, so its params are replaced only when they
        // differ from rowHeight.
        if (((AbsListView.LayoutParams)view.getLayoutParams()).height != rowHeight)
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

        MenuItem item = items.get(position);
        view.setActivated(item.id == selectedId);
        ((ImageView)view.findViewById(R.id.imgMenuItem)).setImageResource(item.iconResId);
        TextView lblMenuItem = (TextView)view.findViewById(R.id.lblMenuItem);
        lblMenuItem.setTypeface(Fonts.primary);
        lblMenuItem.setText(item.name);
        return view;
    }

    /**
     * Read from resources when the class is first loaded, so App resources must be available by
     * then.
     */
    public static final int menuWidth = App.getAppResources().getDimensionPixelSize(R.dimen.leftMenuWidth);
    public static final int dividerHeight = App.getAppResources().getDimensionPixelSize(R.dimen.leftMenuDividerHeight);
    public static final int itemHeight = App.getAppResources().getDimensionPixelSize(R.dimen.leftMenuItemHeight);
}
