/*
 * Shows services in a RecyclerView with name, brand, price, duration, an optional description and
 * a horizontal strip of sample images, and reports taps to a ServiceSelectListener. Selection is
 * kept two ways: selectedPosition drives the selected state when rows are bound, while
 * selectedView is the view toggled directly on a click without asking the list to rebind. One
 * onClick per holder serves both the card and its gallery images, which are told apart by view id;
 * images carry their service and index as tags. Image sizes come from dimension resources read
 * once when the adapter is built.
 */
package ua.com.calvino.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Service;
import ua.com.calvino.ui.UiHelper;

public class ServiceListAdapter extends RecyclerView.Adapter {

    private final ArrayList<Service> services;
    private final ServiceSelectListener listener;
    private final int imageWidth;
    private final int imageHeight;
    private final int imageMargin;

    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * The item view currently drawn as selected; it is switched off when another card is tapped
     * and may be null.
     */
    private View selectedView;

    public ServiceListAdapter(ServiceSelectListener listener) {
        this.listener = listener;
        this.services = new ArrayList<>();
        Resources resources = App.getInstance().getResources();
        // Pixel sizes are read once here because the gallery ImageViews are built in code, with
        // these values as their layout params.
        this.imageWidth = resources.getDimensionPixelOffset(R.dimen.details_image_width);
        this.imageHeight = resources.getDimensionPixelOffset(R.dimen.details_image_height);
        this.imageMargin = resources.getDimensionPixelOffset(R.dimen.details_image_margin);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ServiceViewHolder)holder, position);
    }

    public void bindItem(ServiceViewHolder holder, int position) {
        holder.bind(services.get(position), position == selectedPosition);
        // The selected row may come back in another view, which the next selection clears.
        if (position == selectedPosition)
            selectedView = holder.itemView;
    }

    public void setServices(Service[] services) {
        if (services != null) {
            // Services are appended to those already held rather than replacing them; a null array
            // leaves both the list and the display unchanged.
            this.services.addAll(Arrays.asList(services));
            notifyDataSetChanged();
        }
    }

    public ServiceViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View uiView = layoutInflater.inflate(R.layout.item_service, viewGroup, false);
        return new ServiceViewHolder(uiView);
    }

    public void clearSelection() {
        // Only the index is reset and no row is notified, so a highlighted view keeps its state
        // until it is rebound or another card is tapped.
        selectedPosition = RecyclerView.NO_POSITION;
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View rootView;
        private final TextView nameView;
        private final TextView brandView;
        private final TextView priceView;
        private final TextView durationView;
        private final TextView descriptionView;
        private final LinearLayout galleryLayout;
        private final View galleryScrollView;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            // A fixed id on the card lets onClick tell a card tap apart from a gallery image tap.
            itemView.setId(R.id.viewService);
            itemView.setOnClickListener(this);
            rootView = itemView;

            nameView = (TextView)itemView.findViewById(R.id.name);
            nameView.setTypeface(Fonts.primary);

            brandView = (TextView)itemView.findViewById(R.id.brand);
            brandView.setTypeface(Fonts.primary);

            priceView = (TextView)itemView.findViewById(R.id.price);
            priceView.setTypeface(Fonts.secondary);

            durationView = (TextView)itemView.findViewById(R.id.duration);
            durationView.setTypeface(Fonts.accent);

            descriptionView = (TextView)itemView.findViewById(R.id.description);
            descriptionView.setTypeface(Fonts.secondary);

            galleryLayout = (LinearLayout)itemView.findViewById(R.id.gallery);
            galleryScrollView = itemView.findViewById(R.id.galleryScroll);
        }

        public void bind(Service service, boolean selected) {
            App app = App.getInstance();

            // The selected state comes from the adapter's index, so a recycled view drops or gains
            // the highlight to match its new position.
            rootView.setSelected(selected);

            nameView.setText(service.procedureName);
            brandView.setText(service.brandName);
            priceView.setText(String.format(app.getString(R.string.price_format), service.price));
            // Duration is taken as milliseconds and split into whole hours and the remaining
            // minutes; 5,400,000 gives 1 and 30.
            durationView.setText(String.format(app.getString(R.string.duration_format), service.duration / 3600 / 1000, service.duration / 60 / 1000 % 60));

            // Description
            if (service.procedureDescription != null && service.procedureDescription.length() > 0) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(service.procedureDescription);
            }
            else {
                descriptionView.setVisibility(View.GONE);
            }

            // Gallery
            if (service.sampleImages != null && service.sampleImages.length > 0) {
                galleryScrollView.setVisibility(View.VISIBLE);

                // Add gallery images
                galleryLayout.removeAllViews();
                for (int i=0; i<service.sampleImages.length; i++) {
                    String sampleImage = service.sampleImages[i];
                    ImageView image = new ImageView(app);
                    // Every gallery image shares this id, which routes its click; the tags record
                    // which service and which image index were tapped.
                    image.setId(R.id.imgServiceArtwork);
                    image.setTag(R.id.tagService, service);
                    image.setTag(R.id.tagServiceImgIndex, i);
                    image.setClickable(true);
                    image.setOnClickListener(this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                    // Only images after the first get a left margin, which spaces them apart
                    // without an offset before the first one.
                    if (i > 0) {
                        params.setMargins(imageMargin, 0, 0, 0);
                    }
                    galleryLayout.addView(image, params);
                    // Glide loads, asynchronously, the URL that UiHelper.resizeImageUrl returns
                    // for the MEDIUM size.
                    Glide.with(app).load(UiHelper.resizeImageUrl(sampleImage, UiHelper.ImageSize.MEDIUM)).into(image);
                }
            }
            else {
                galleryScrollView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.viewService:
                    // A tap while the list waits for its next layout has no position.
                    if (RecyclerView.NO_POSITION == getAdapterPosition())
                        break;

                    // Update selection
                    selectedPosition = getAdapterPosition();
                    // The earlier selected view is cleared directly instead of through
                    // notifyItemChanged, so no rebind happens on a tap.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    selectedView = v;
                    selectedView.setSelected(true);

                    // Callback
                    listener.onServiceSelected(services.get(selectedPosition));
                    break;

                case R.id.imgServiceArtwork:
                    // The index comes back from the tag as an Integer and is unboxed for the
                    // listener.
                    listener.onServiceArtworkClicked((Service)v.getTag(R.id.tagService), (Integer)v.getTag(R.id.tagServiceImgIndex));
                    break;
            }
        }
    }

    public interface ServiceSelectListener {
        void onServiceSelected(Service service);
        void onServiceArtworkClicked(Service service, int index);
    }
}
