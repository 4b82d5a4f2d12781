/*
 * Builds a marker bitmap by inflating marker_layout, putting an avatar into its image view and
 * drawing the layout to a bitmap. getMarkerBitmap starts a Glide load into the target and returns
 * a bitmap of the layout as it is at that moment. When Glide delivers the drawable, the target
 * sets it on the avatar view, draws the layout again and passes the new bitmap to the callback
 * with the item and selection flag. Only the four-argument constructor sets item and selected; the
 * other leaves item null and selected false.
 */
package ua.com.calvino.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import glide.transformations.CropCircleTransformation;

import ua.com.calvino.R;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.ui.UiHelper;

public class MarkerIconLoader {

    private final Context context;
    private final MarkerCallback callback;
    private final SpecialistServiceBase service;

    private FrameLayout markerView;
    private ImageView avatarView;
    private boolean selected;
    private ArtworkClusterItem item;


    public MarkerIconLoader(Context context, MarkerCallback callback, ArtworkClusterItem item, boolean selected) {
        this(context, callback, item.getService());
        this.item = item;
        this.selected = selected;

        // The selected background is set after the delegated constructor has inflated markerView.
        if (selected)
            markerView.setBackgroundResource(R.drawable.label_selected);
    }

    public MarkerIconLoader(Context context, MarkerCallback callback, SpecialistServiceBase service) {
        this.context = context;
        this.callback = callback;
        this.service = service;

        // Inflated with no parent, so its size comes only from measuring with UNSPECIFIED in
        // renderBitmap.
        markerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.marker_layout, null);
        avatarView = (ImageView) markerView.findViewById(R.id.avatar);
    }

    /**
     * The target reads item and selected when the image arrives, so it sees the values the
     * four-argument constructor assigns after delegating.
     */
    SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
            avatarView.setImageDrawable(resource);
            callback.onBitmapReady(item, renderBitmap(), selected);
        }
    };

    // Draws the inflated marker layout into a bitmap of its natural size
    private Bitmap renderBitmap() {
        int measureSpec = FrameLayout.MeasureSpec.makeMeasureSpec(0, FrameLayout.MeasureSpec.UNSPECIFIED);
        markerView.measure(measureSpec, measureSpec);

        int measuredWidth = markerView.getMeasuredWidth();
        int measuredHeight = markerView.getMeasuredHeight();

        markerView.layout(0, 0, measuredWidth, measuredHeight);
        // ARGB_8888 cleared to transparent keeps the area outside the drawn views see-through on
        // the map.
        Bitmap result = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        result.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(result);
        markerView.draw(canvas);

        return result;
    }

    public Bitmap getMarkerBitmap() {
        // A null service or avatar URL loads the default avatar instead, still cropped to a
        // circle.
        if (service != null && service.avatarUrl != null) {
            Glide.with(context)
                    .load(UiHelper.resizeImageUrl(service.avatarUrl, UiHelper.ImageSize.SMALL))
                    .placeholder(R.drawable.avatar_default)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(target);
        } else {
            Glide.with(context)
                    .load(R.drawable.avatar_default)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(target);
        }

        return renderBitmap();
    }
}
