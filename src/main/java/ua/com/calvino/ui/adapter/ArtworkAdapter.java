/*
 * Shows a list of artworks in a RecyclerView and, while the loader flag is set, one extra loader
 * row after the last artwork. Binding that loader row calls the listener's onReload, so bringing
 * the end of the list into view asks for more data. addArtworks and setShowLoader only change
 * state; the view sees those changes after a notify call made elsewhere, while clear notifies by
 * itself. Each artwork row loads its images with Glide and sends clicks to the listener: taps on
 * the creator's name, avatar or rating go to onSpecialistSelected, and taps anywhere else on the
 * row go to onSelected.
 */
package ua.com.calvino.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ua.com.calvino.R;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.application.App;
import ua.com.calvino.model.Artwork;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.ui.UiHelper;

public class ArtworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter and only appended to or cleared; positions below its size are artwork
     * rows.
     */
    private List<Artwork> artworks;
    private SpecialistListener listener;
    /**
     * When true, getItemCount reports one position past the artworks for the loader row.
     */
    private boolean showLoader;

    public ArtworkAdapter(SpecialistListener listener) {
        this.listener = listener;
        artworks = new ArrayList<>();
        showLoader = false;
    }

    @Override
    public int getItemCount() {
        int size = artworks.size();
        // For example, 10 artworks with the loader shown give 11 items, and position 10 is the
        // loader.
        return showLoader ? size + 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is an artwork row; any position at or past the end of the list is the loader row,
        // type 1.
        return position < artworks.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any other type, but getItemViewType only produces 0 and 1.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                // Inflating with the parent but without attaching gives the view RecyclerView
                // layout params, which the ArtworkViewHolder constructor casts and resizes.
                holder = new ArtworkViewHolder(
                        LayoutInflater.from(
                                parent.getContext()).inflate(R.layout.item_artwork, parent, false));
                break;
            case 1:
                holder = new LoaderViewHolder(
                        LayoutInflater.from(
                                parent.getContext()).inflate(R.layout.item_loader, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loader row has nothing to bind, so binding it starts a reload instead, and this
        // happens again each time that row is bound.
        if (position < artworks.size())
            ((ArtworkViewHolder) holder).bind(artworks.get(position));
        else
            listener.onReload();
    }

    /**
     * Does not notify the view, so the loader row appears or disappears only after the next notify
     * call.
     */
    public void setShowLoader(boolean show) {
        this.showLoader = show;
    }

    /**
     * A null array is ignored; elements are appended in array order, and no notify call is made
     * here.
     */
    public void addArtworks(Artwork[] source) {
        if (source != null)
            artworks.addAll(Arrays.asList(source));
    }

    /**
     * The loader flag is left as it is, so after the notify the list may still show the loader row
     * alone.
     */
    public void clear() {
        artworks.clear();
        notifyDataSetChanged();
    }

    private class LoaderViewHolder extends RecyclerView.ViewHolder {

        private LoaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ArtworkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imgBackground;
        private final ImageView avatarImage;
        private final TextView serviceLabel;
        private final TextView brandLabel;
        private final TextView imageCountLabel;
        private final TextView nameLabel;
        private final RatingBar ratingBar;

        public ArtworkViewHolder(View itemView) {
            super(itemView);

            // Forces every artwork row to the shared artworkHeight, whatever height the layout
            // file gives.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.height = AppFormats.artworkHeight;
            // The whole row leads to onSelected; the avatar, name and rating below register their
            // own clicks so they can lead to the specialist instead.
            itemView.setOnClickListener(this);

            imgBackground = (ImageView) itemView.findViewById(R.id.imgArtworkBackground);

            avatarImage = (ImageView) itemView.findViewById(R.id.imgArtworkAvatar);
            avatarImage.setOnClickListener(this);

            serviceLabel = (TextView) itemView.findViewById(R.id.lblArtworkService);
            serviceLabel.setTypeface(Fonts.primary);

            brandLabel = (TextView) itemView.findViewById(R.id.lblArtworkBrand);
            brandLabel.setTypeface(Fonts.primary);

            imageCountLabel = (TextView) itemView.findViewById(R.id.lblArtworkImgLeft);
            imageCountLabel.setTypeface(Fonts.primary);
            
            nameLabel = (TextView) itemView.findViewById(R.id.lblArtworkName);
            nameLabel.setTypeface(Fonts.primary);
            nameLabel.setOnClickListener(this);

            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingArtwork);
            ratingBar.setOnClickListener(this);
        }

        public void bind(Artwork artwork) {
            App app = App.getInstance();
            // Stays 0 when images is null, so null and empty arrays are handled the same way
            // below.
            int imagesCount = 0;

            // The background is loaded only when there is at least one image; otherwise the
            // previous row's image is cleared from a recycled view.
            if (artwork.images != null) {
                imagesCount = artwork.images.length;
                if (imagesCount > 0)
                    Glide.with(app).load(UiHelper.resizeImageUrl(artwork.images[0], UiHelper.ImageSize.LARGE)).into(imgBackground);
            }
            if (0 == imagesCount) {
                Glide.clear(imgBackground);
                imgBackground.setImageDrawable(null);
            }

            // The avatar is reloaded on every bind in the small size and cropped to a circle.
            Glide.with(app)
                    .load(UiHelper.resizeImageUrl(artwork.creatorAvatar, UiHelper.ImageSize.SMALL))
                    .bitmapTransform(new CropCircleTransformation(app))
                    .into(avatarImage);

            serviceLabel.setText(artwork.serviceName);

            // A null brand is set to empty text so a recycled row does not keep the previous row's
            // brand.
            if (artwork.brand == null)
                brandLabel.setText("");
            else
                brandLabel.setText(artwork.brand);

            // The first image is the background, so the label counts the rest: 4 images show "+3".
            // With 0 or 1 image the label is hidden but still takes up its space.
            if (imagesCount > 1) {
                imageCountLabel.setText(String.format(Locale.getDefault(), "+%d", imagesCount - 1));
                imageCountLabel.setVisibility(View.VISIBLE);
            } else
                imageCountLabel.setVisibility(View.INVISIBLE);

            nameLabel.setText(artwork.creatorName);

            ratingBar.setRating(artwork.creatorRating);
        }

        @Override
        public void onClick(View view) {
            // Resolves the artwork by the holder's current adapter position at click time rather
            // than a value captured at bind; a tap during a pending layout update has none.
            if (RecyclerView.NO_POSITION == getAdapterPosition())
                return;
            // The position indexes the artworks list directly; only artwork rows use this holder,
            // so the loader position never reaches this line.
            Artwork artwork = artworks.get(getAdapterPosition());

            // The three creator views open the specialist; the row itself and any other view fall
            // to default and open the artwork.
            switch (view.getId()) {
                case R.id.lblArtworkName:
                case R.id.imgArtworkAvatar:
                case R.id.ratingArtwork:
                    listener.onSpecialistSelected(new Specialist(artwork));
                    break;
                default:
                    listener.onSelected(artwork);
                    break;
            }
        }
    }
}
