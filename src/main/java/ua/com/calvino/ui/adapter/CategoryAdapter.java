/*
 * Lists a fixed array of categories, each as a name over a background image that Picasso loads
 * from the category's URL. Tapping a row reports its category to the CategoryListener. Holders set
 * their font and click handler once at creation, and bindCategory fills the name and image for
 * each position. The array is kept as given and its length is the item count.
 */
package ua.com.calvino.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Category;

public class CategoryAdapter extends RecyclerView.Adapter {

    private final CategoryListener listener;
    private final Category[] categories;

    public CategoryAdapter(Category[] categories, CategoryListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryHolder) holder, position);
    }

    public void bindCategory(CategoryHolder holder, int position) {
        App app = App.getInstance();
        Category c = categories[position];
        holder.nameView.setText(c.name);
        // Picasso loads asynchronously into the recycled image view; a holder rebound to another
        // category gets the new URL loaded into it.
        Picasso.with(app).load(c.imageUrl).into(holder.backgroundView);
    }

    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category, parent, false));
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final ImageView backgroundView;

        CategoryHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            nameView = (TextView) v.findViewById(R.id.name);
            nameView.setTypeface(Fonts.primary);
            backgroundView = (ImageView) v.findViewById(R.id.background);
        }

        @Override
        public void onClick(View v) {
            // The holder's current adapter position picks the category, so the click follows
            // rebinding rather than the position at creation; a tap during a pending layout update
            // has none.
            if (RecyclerView.NO_POSITION != getAdapterPosition())
                listener.onCategorySelected(categories[getAdapterPosition()]);
        }
    }
}
