/*
 * Builds a RecyclerView list of specialists or service offers, with an optional header row
 * describing the searched procedure and an optional trailing loader row. The header exists
 * whenever the shared AppState search has a procedure. It shifts every later index by one, and
 * getItemCount, getItemViewType, onBindViewHolder and the click handler each undo that shift the
 * same way. Binding the loader row calls listener.onReload(). setSpecialists and setShowLoader
 * only store state and send no change notification.
 */
package ua.com.calvino.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.util.List;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppState;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.ui.UiHelper;

public class SpecialistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SpecialistServiceBase> specialists;
    private SpecialistListener listener;
    private boolean showLoader;
    /**
     * Shared search state that is read on every count, type lookup and bind, so a change to its
     * procedure changes the row layout.
     */
    private final AppState appState;

    public SpecialistListAdapter(SpecialistListener listener) {
        this.listener = listener;
        showLoader = false;
        appState = App.getAppState();
    }

    @Override
    public int getItemCount() {
        // Example: 3 specialists, loader on and a procedure set give 3 + 1 + 1 = 5 rows.
        return (specialists == null ? 0 : specialists.size()) + (showLoader ? 1 : 0) + (appState.search.procedure == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (appState.search != null && appState.search.procedure != null) {
            // The position is shifted past the header so it becomes an index into specialists; the
            // header itself lands at -1.
            position--;
        }

        // First item is procedure description
        if (position < 0) {
            return 1;
        }
        // Is specialist
        return null != specialists && position < specialists.size() ? 0 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These types match getItemViewType: 0 is a specialist card, 1 the procedure header, and
        // anything else the loader.
        switch (viewType) {
            case 0: {
                Context context = parent.getContext();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View uiView = layoutInflater.inflate(R.layout.item_specialist, parent, false);
                return new SpecialistViewHolder(uiView);
            }
            case 1: {
                Context context = parent.getContext();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View uiView = layoutInflater.inflate(R.layout.item_procedure, parent, false);

                return new ProcedureViewHolder(uiView);
            }

            default: {
                Context context = parent.getContext();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View uiView = layoutInflater.inflate(R.layout.item_loader, parent, false);

                return new LoaderViewHolder(uiView);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (appState.search.procedure != null) {
            position--;
        }
        // First item is procedure description
        if (position < 0) {
            ProcedureViewHolder viewHolder = (ProcedureViewHolder)holder;
            viewHolder.nameView.setText(appState.search.procedure.name);
            // A missing brand is shown as empty text, which also clears any value left in a
            // recycled header.
            viewHolder.brandView.setText(appState.search.brand == null ? "" : appState.search.brand.name);
            viewHolder.descriptionView.setText(appState.search.procedure.description);
        }
        // Otherwise this is specialist
        else {
            if (null != specialists && position < specialists.size()) {
                Context c = App.getInstance();
                SpecialistServiceBase specialist = specialists.get(position);
                SpecialistViewHolder spvh = (SpecialistViewHolder) holder;
                spvh.ratingBar.setRating(specialist.rating);
                spvh.nameView.setText(specialist.fullName());
                spvh.addressView.setText(specialist.fullAddress());
                // A Specialist lists its brands joined by commas; any other SpecialistServiceBase
                // is cast to Service, and its formatted price goes in the brand slot.
                if (specialist instanceof Specialist) {
                    String[] brands = ((Specialist) specialist).brandsUsed;
                    spvh.brandView.setText(brands == null ? "" : TextUtils.join(", ", brands));
                } else {
                    spvh.brandView.setText(String.format(c.getString(R.string.price_format), ((Service) specialist).price));
                }

                // The default avatar is loaded first so a recycled card never keeps the previous
                // specialist's picture; when a URL exists, a second load into the same view
                // replaces it.
                Glide.with(c)
                        .load(R.drawable.avatar_default)
                        .bitmapTransform(new CropCircleTransformation(c))
                        .into(spvh.avatarView);
                if (specialist.avatarUrl != null) {
                    Glide.with(c)
                            .load(UiHelper.resizeImageUrl(specialist.avatarUrl, UiHelper.ImageSize.SMALL))
                            .bitmapTransform(new CropCircleTransformation(c))
                            .into(spvh.avatarView);
                }

                // Up to two sample images are shown; unused slots are INVISIBLE, so they keep
                // their space.
                if (specialist.sampleImages != null && specialist.sampleImages.length > 0) {
                    spvh.image1View.setVisibility(View.VISIBLE);
                    Glide.with(App.getInstance())
                            .load(UiHelper.resizeImageUrl(specialist.sampleImages[0], UiHelper.ImageSize.MEDIUM))
                            .into(spvh.image1View);
                    if (specialist.sampleImages.length > 1) {
                        spvh.image2View.setVisibility(View.VISIBLE);
                        Glide.with(App.getInstance())
                                .load(UiHelper.resizeImageUrl(specialist.sampleImages[1], UiHelper.ImageSize.MEDIUM))
                                .into(spvh.image2View);
                    } else {
                        spvh.image2View.setVisibility(View.INVISIBLE);
                    }
                } else {
                    spvh.image1View.setVisibility(View.INVISIBLE);
                    spvh.image2View.setVisibility(View.INVISIBLE);
                }
            } else {
                // Only the loader row reaches this branch, so each bind of that row calls
                // onReload.
                listener.onReload();
            }
        }
    }

    public void setSpecialists(List<SpecialistServiceBase> specialists) {
        // Stores the list only; no change notification is sent here.
        this.specialists = specialists;
    }

    public void setShowLoader(boolean showLoader) {
        // Stores the flag only; getItemCount adds the loader row from it.
        this.showLoader = showLoader;
    }

    private class SpecialistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView addressView;
        private final TextView brandView;
        private final RatingBar ratingBar;
        private final ImageView avatarView;
        private final ImageView image1View;
        private final ImageView image2View;

        SpecialistViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            nameView = (TextView) itemView.findViewById(R.id.name);
            nameView.setTypeface(Fonts.primary);

            addressView = (TextView) itemView.findViewById(R.id.address);
            addressView.setTypeface(Fonts.primary);

            brandView = (TextView) itemView.findViewById(R.id.brand);
            brandView.setTypeface(Fonts.primary);

            ratingBar = (RatingBar) itemView.findViewById(R.id.rating);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            image1View = (ImageView) itemView.findViewById(R.id.image1);
            image2View = (ImageView) itemView.findViewById(R.id.image2);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may return NO_POSITION (-1) during a pending update; after the
            // header shift it stays negative, and the range check below drops the tap.
            int position = getAdapterPosition();
            // First item is procedure description
            if (appState.search.procedure != null) {
                position--;
            }
            if (position >= 0 && position < specialists.size()) {
                listener.onSelected(specialists.get(position));
            }
        }
    }

    /**
     * Holder for the loader row; it has no data to bind.
     */
    private class LoaderViewHolder extends RecyclerView.ViewHolder {
        LoaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ProcedureViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView brandView;
        private final TextView descriptionView;

        ProcedureViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            nameView.setTypeface(Fonts.primary);

            brandView = (TextView) itemView.findViewById(R.id.brand);
            brandView.setTypeface(Fonts.primary);

            descriptionView = (TextView) itemView.findViewById(R.id.description);
            descriptionView.setTypeface(Fonts.secondary);
        }
    }
}
