package ua.com.calvino.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ua.com.calvino.R;
import ua.com.calvino.ui.SpecialistsMapFragment;

/**
 * Renders artwork items and clusters, caches marker and cluster icons, and tracks one selected
 * item.
 */
public class ArtworkClusterRenderer extends com.google.maps.android.a.b.b<ArtworkClusterItem> implements
        GoogleMap.CancelableCallback,
        GoogleMap.d,
        com.google.maps.android.a.c.b<ArtworkClusterItem>,
        com.google.maps.android.a.c.d<ArtworkClusterItem>,
        MarkerCallback {
    private final Context context;
    private final com.google.maps.android.a.a.c<ArtworkClusterItem> clusterManager;
    private final IconGenerator iconGenerator;

    private final ZoomClusterRenderer zoomRenderer;

    private SpecialistsMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Icons are cached per item id, separately for normal and selected states, so a state change
     * does not evict the other.
     */
    private final Map<Long, Bitmap> normalIcons;
    private final Map<Long, Bitmap> selectedIcons;
    /**
     * Cluster icons depend only on the count shown, so they are cached by count.
     */
    private final Map<Integer, Bitmap> clusterIcons;

    private final List<ArtworkClusterItem> items;
    private int selectedIndex;

    private ArtworkClusterItem selectedItem;

    private final ColorDrawable transparentDrawable;

    public ArtworkClusterRenderer(SpecialistsMapFragment fragment, GoogleMap map, ZoomClusterRenderer renderer) {
        super(fragment.getActivity(), map, renderer);

        clusterManager = new com.google.maps.android.a.a.c<>(new com.google.maps.android.a.a.b<ArtworkClusterItem>());
        // -1 means no item is selected.
        selectedIndex = -1;

        context = fragment.getActivity();

        this.mapFragment = fragment;
        this.map = map;

        zoomRenderer = renderer;
        normalIcons = new TreeMap<>();
        selectedIcons = new TreeMap<>();
        clusterIcons = new TreeMap<>();


        items = new ArrayList<>();

        // The zoom renderer receives camera and marker events from the map, which keeps its zoom
        // value current.
        map.a((GoogleMap.b) zoomRenderer);
        map.a((GoogleMap.e) zoomRenderer);
        map.a(this);

        zoomRenderer.a((com.google.maps.android.a.c.d) this);
        zoomRenderer.a((com.google.maps.android.a.c.b) this);

        iconGenerator = new IconGenerator(context);
        transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    }

    private Bitmap createClusterIcon(String text) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.cluster_size);
        SquareTextView mClusterSquareTextView = createClusterView(size);

        iconGenerator.setContentView(mClusterSquareTextView);
        Drawable drawable;

        // The themed getDrawable overload is used only from LOLLIPOP_MR1 on; older versions take
        // the unthemed call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawable = context.getResources().getDrawable(R.drawable.marker_cluster, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(R.drawable.marker_cluster);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mClusterSquareTextView.setBackground(drawable);
        } else {
            mClusterSquareTextView.setBackgroundDrawable(drawable);
        }

        iconGenerator.a(R.style.ClusterIconStyle);
        iconGenerator.setBackground(transparentDrawable);

        return iconGenerator.makeIcon(text);
    }

    private Bitmap getItemIcon(ArtworkClusterItem item, boolean selected) {
        // On a cache miss the returned bitmap is the placeholder render; the real one replaces it
        // in onBitmapReady.
        Map<Long, Bitmap> targetMap = selected ? selectedIcons : normalIcons;
        Bitmap icon = targetMap.get(item.getId());
        if (icon == null) {
            MarkerIconLoader iconLoader = new MarkerIconLoader(context, this, item, selected);
            icon = iconLoader.getMarkerBitmap();
        }
        return icon;
    }

    private void animateCamera(LatLng position, float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom), 500, this);
    }

    private boolean isSameCluster(com.google.maps.android.a.a_2<ArtworkClusterItem> firstCluster, com.google.maps.android.a.a_2<ArtworkClusterItem> secondCluster) {
        // Two clusters count as the same when their position and item count both match.
        return firstCluster.a().equals(secondCluster.a()) &&
                firstCluster.c() == secondCluster.c();
    }

    private SquareTextView createClusterView(int size) {
        SquareTextView result = new SquareTextView(context);
        result.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        result.setId(R.id.text);
        result.setGravity(Gravity.CENTER);
        result.setTextSize(context.getResources().getDimension(R.dimen.cluster_font_size));
        return result;
    }

    private Bitmap getClusterIcon(com.google.maps.android.a.a_2<ArtworkClusterItem> cluster) {
        int theCount = cluster.c();
        Bitmap bitmap = clusterIcons.get(theCount);
        if (bitmap == null) {
            bitmap = createClusterIcon(String.valueOf(theCount));
            clusterIcons.put(theCount, bitmap);
        }

        return bitmap;
    }

    @Override
    public void a(LatLng latLng) {
        mapFragment.closeDetails();
    }

    @Override
    protected void a(com.google.maps.android.a.a_2<ArtworkClusterItem> cluster, MarkerOptions markerOptions) {
        // The anchor centres the cluster icon on its position.
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(getClusterIcon(cluster)))
                .a(.5f, .5f);
    }

    @Override
    public void onBitmapReady(ArtworkClusterItem item, Bitmap bitmap, boolean selected) {
        // The marker may not exist if the item is currently inside a cluster; the bitmap is still
        // cached for later.
        Marker marker = b(item);
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        Map<Long, Bitmap> targetMap = selected ? selectedIcons : normalIcons;
        targetMap.put(item.getId(), bitmap);
    }

    @Override
    protected void a(ArtworkClusterItem item, MarkerOptions markerOptions) {
        // Items are pinned at bottom centre; the selected one is drawn above the others.
        boolean selectedMarker = selectedItem != null && item.getId() == selectedItem.getId();
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(getItemIcon(item, selectedMarker)))
                .a(.5f, 1f)
                .a(selectedMarker ? 1.0f : 0.0f);
    }

    // Zooms to the first level at which the clicked cluster no longer stays the same
    @Override
    public boolean a(com.google.maps.android.a.a_2<ArtworkClusterItem> cluster) {

        // Steps up one zoom level at a time, capped at 17 and at the map's maximum zoom.
        float zoom = map.getCameraPosition().b_3;

        float maxZoom = Math.min(map.b(), 17);
        for (float z = zoom + 1; z <= maxZoom; z += 1) {
            boolean isDifferentItem = true;
            for (com.google.maps.android.a.a_2<ArtworkClusterItem> item : clusterManager.a(z)) {
                if (isSameCluster(cluster, item)) {
                    isDifferentItem = false;
                    break;
                }
            }

            if (isDifferentItem) {
                animateCamera(cluster.a(), z);
                return true;
            }
        }

        // If the cluster stays unchanged up to the cap, the camera still zooms there.
        animateCamera(cluster.a(), maxZoom);

        return true;
    }

    @Override
    public boolean a(ArtworkClusterItem artworkClusterItem) {
        mapFragment.selectMarker(artworkClusterItem);
        return true;
    }

    public void selectItem(int index) {
        // Selecting the current index again does nothing; otherwise the previous selection is
        // cleared first.
        if (selectedIndex != index) {
            deselectItem();

            selectedIndex = index;
            // The index must be valid in items, the list filled through addItem.
            selectedItem = items.get(selectedIndex);
            Marker marker = b(selectedItem);
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getItemIcon(selectedItem, true)));
                marker.a(1.0f);
            }
        }
    }

    public void addItem(ArtworkClusterItem item) {
        zoomRenderer.a(item);
        clusterManager.a(item);
        items.add(item);
    }

    @Override
    public void b_() {
    }

    @Override
    protected boolean c(com.google.maps.android.a.a_2<ArtworkClusterItem> cluster) {
        // Clusters render only with more than one item and below zoom 17, so at 17 and above every
        // item is shown alone.
        return cluster.c() > 1 && zoomRenderer.getZoom() < 17;
    }

    @Override
    public void c_() {
    }



    /**
     * Restores the normal icon and z-index of the selected marker, if it is currently visible.
     */
    public void deselectItem() {
        if (selectedIndex >= 0) {
            Marker marker = b(items.get(selectedIndex));
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getItemIcon(selectedItem, false)));
                marker.a(0.0f);
            }
            selectedItem = null;
            selectedIndex = -1;
        }
    }

    /**
     * Clears the zoom renderer, the cluster manager and the list together; cached icons and the
     * selection index are kept.
     */
    public void clearItems() {
        zoomRenderer.d();
        clusterManager.a();
        items.clear();
    }


}
