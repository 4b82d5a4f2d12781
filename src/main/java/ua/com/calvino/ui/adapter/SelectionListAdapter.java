/*
 * Shows a list of entities in a RecyclerView where a tap marks one row as selected and reports
 * that entity to a listener. The adapter keeps the single selected index. Each holder reads that
 * index while binding to choose the highlight and check mark, and writes it on click, after which
 * the old and new rows are redrawn through notifyItemChanged. A null list counts as empty, so no
 * rows appear until setEntities is called.
 */
package ua.com.calvino.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ua.com.calvino.R;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Entity;

public class SelectionListAdapter extends RecyclerView.Adapter {

    private List<Entity> entities;
    private OnEntitySelectedListener listener;
    /**
     * Index of the highlighted row, or NO_POSITION when there is none; at most one row is selected
     * at a time.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public SelectionListAdapter(OnEntitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list, before setEntities is first called, yields zero rows.
        return entities == null ? 0 : entities.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectionViewHolder)holder, position);
    }

    public void setEntities(List<Entity> entities) {
        // selectedPosition is left as it is, so after a swap the same index is highlighted in the
        // new list.
        this.entities = entities;
        notifyDataSetChanged();
    }

    public void bindItem(SelectionViewHolder holder, int position) {
        holder.bind(entities.get(position), position == selectedPosition);
    }

    public SelectionViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View uiView = layoutInflater.inflate(R.layout.item_single_selection, viewGroup, false);
        return new SelectionViewHolder(uiView);
    }

    public void clearSelection() {
        if (RecyclerView.NO_POSITION != selectedPosition) {
            int oldPosition = selectedPosition;
            selectedPosition = RecyclerView.NO_POSITION;
            // Only the previously selected row is redrawn, which drops its background and check
            // mark.
            notifyItemChanged(oldPosition);
        }
    }

    public interface OnEntitySelectedListener {
        void onEntitySelected(Entity entity);
    }

    class SelectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View rootView;
        private final TextView nameView;
        private final ImageView addIcon;
        private final ImageView checkIcon;

        SelectionViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            rootView.setOnClickListener(this);

            nameView = (TextView)itemView.findViewById(R.id.lblSelectionName);
            nameView.setTypeface(Fonts.primary);

            addIcon = (ImageView)itemView.findViewById(R.id.imgSelectionAdd);
            checkIcon = (ImageView)itemView.findViewById(R.id.imgSelection);
        }

        private void bind(Entity entity, boolean selected) {
            // Set name
            nameView.setText(entity.name);

            // Entry with id -256 shows the add icon, the others the check mark
            if (-256 == entity.id) {
                addIcon.setVisibility(View.VISIBLE);
                checkIcon.setVisibility(View.GONE);
            } else {
                addIcon.setVisibility(View.INVISIBLE);
                // INVISIBLE, unlike the GONE used above, keeps the icon's space in the layout
                // while it is hidden.
                checkIcon.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }

            // Set background for selected item
            rootView.setBackgroundResource(selected ? R.color.darkPeriwinkle : android.R.color.transparent);
        }

        @Override
        public void onClick(View v) {
            // A tap during a pending layout update has no position and is ignored.
            if (RecyclerView.NO_POSITION == getAdapterPosition())
                return;
            // Update adapter selection state
            int oldPosition = selectedPosition;
            selectedPosition = getAdapterPosition();
            // Both the new and the old row are redrawn so the highlight moves; tapping the row
            // that is already selected redraws that one row twice.
            SelectionListAdapter.this.notifyItemChanged(selectedPosition);
            if (RecyclerView.NO_POSITION != oldPosition) {
                SelectionListAdapter.this.notifyItemChanged(oldPosition);
            }

            // Fire callback
            if (listener != null) {
                // The entity is read at the position just stored, so the listener receives the row
                // that was tapped.
                listener.onEntitySelected(entities.get(selectedPosition));
            }
        }
    }
}
