/*
 * Draws clustered service markers on a Google map. Clusters get a count badge cached per count,
 * and single items get an avatar icon from MarkerIconLoader cached per id and selected state. The
 * ZoomClusterRenderer manager receives the map's camera and marker events and passes cluster and
 * item clicks back here; item clicks and map taps then go on to the fragment. A second,
 * pre-caching algorithm holds the same items so that a cluster click can test how clustering looks
 * at higher zooms. Items must come through addItem so that the manager, that algorithm and the
 * indexed list stay in step, because selectItem indexes the list.
 */
package ua.com.calvino.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ua.com.calvino.R;
import ua.com.calvino.ui.SpecialistsMapFragment;

public class ArtworkClusterRenderer extends DefaultClusterRenderer<ArtworkClusterItem> implements
        GoogleMap.CancelableCallback,
        GoogleMap.OnMapClickListener,
        ClusterManager.OnClusterClickListener<ArtworkClusterItem>,
        ClusterManager.OnClusterItemClickListener<ArtworkClusterItem>,
        MarkerCallback {
    private final Context context;
    /**
     * Only used to compute clusters at test zoom levels in onClusterClick; it is filled and
     * cleared together with the manager.
     */
    private final PreCachingAlgorithmDecorator<ArtworkClusterItem> algorithm;
    private final IconGenerator iconGenerator;

    private final ZoomClusterRenderer zoomRenderer;

    private SpecialistsMapFragment mapFragment;
    private GoogleMap map;
    /**
     * Avatar icons keyed by service id, one map for normal and one for selected, filled when Glide
     * delivers a bitmap.
     */
    private final Map<Long, Bitmap> normalIcons;
    private final Map<Long, Bitmap> selectedIcons;
    /**
     * Keyed by cluster size, so all clusters of, say, 12 items share one bitmap.
     */
    private final Map<Integer, Bitmap> clusterIcons;

    private final List<ArtworkClusterItem> items;
    /**
     * -1 means no selection; otherwise it is an index into items, matched by selectedItem.
     */
    private int selectedIndex;

    private ArtworkClusterItem selectedItem;

    private final ColorDrawable transparentDrawable;

    public ArtworkClusterRenderer(SpecialistsMapFragment fragment, GoogleMap map, ZoomClusterRenderer renderer) {
        super(fragment.getActivity(), map, renderer);

        algorithm = new PreCachingAlgorithmDecorator<>(new NonHierarchicalDistanceBasedAlgorithm<ArtworkClusterItem>());
        selectedIndex = -1;

        context = fragment.getActivity();

        this.mapFragment = fragment;
        this.map = map;

        zoomRenderer = renderer;
        normalIcons = new TreeMap<>();
        selectedIcons = new TreeMap<>();
        clusterIcons = new TreeMap<>();


        items = new ArrayList<>();

        // Camera changes go to the manager so it records the zoom read by shouldRenderAsCluster;
        // marker clicks go to the manager, which forwards them to the cluster and item listeners
        // set below.
        map.setOnCameraChangeListener(zoomRenderer);
        map.setOnMarkerClickListener(zoomRenderer);
        map.setOnMapClickListener(this);

        zoomRenderer.setOnClusterItemClickListener(this);
        zoomRenderer.setOnClusterClickListener(this);

        iconGenerator = new IconGenerator(context);
        transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    }

    /**
     * Builds a square text view of cluster_size pixels with the marker_cluster background, and has
     * IconGenerator draw it with the count text over a transparent frame.
     */
    private Bitmap createClusterIcon(String text) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.cluster_size);
        SquareTextView clusterView = createClusterView(size);

        iconGenerator.setContentView(clusterView);
        Drawable drawable;

        // Newer API levels take the theme-aware getDrawable; older ones use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            drawable = context.getResources().getDrawable(R.drawable.marker_cluster, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(R.drawable.marker_cluster);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            clusterView.setBackground(drawable);
        } else {
            clusterView.setBackgroundDrawable(drawable);
        }

        iconGenerator.setTextAppearance(R.style.ClusterIconStyle);
        iconGenerator.setBackground(transparentDrawable);

        return iconGenerator.makeIcon(text);
    }

    /**
     * On a cache miss this returns the layout as drawn at call time. When Glide delivers the
     * avatar, onBitmapReady updates the marker and fills the cache, so later calls get the loaded
     * icon.
     */
    private Bitmap getItemIcon(ArtworkClusterItem item, boolean selected) {
        Map<Long, Bitmap> targetMap = selected ? selectedIcons : normalIcons;
        Bitmap icon = targetMap.get(item.getId());
        if (icon == null) {
            MarkerIconLoader iconLoader = new MarkerIconLoader(context, this, item, selected);
            icon = iconLoader.getMarkerBitmap();
        }
        return icon;
    }

    private void animateCamera(LatLng position, float zoom) {
        // Animates over 500 ms with this object as the callback, whose finish and cancel handlers
        // do nothing.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom), 500, this);
    }

    /**
     * Two clusters count as the same when both position and size match, meaning the extra zoom did
     * not split the cluster.
     */
    private boolean isSameCluster(Cluster<ArtworkClusterItem> firstCluster, Cluster<ArtworkClusterItem> secondCluster) {
        return firstCluster.getPosition().equals(secondCluster.getPosition()) &&
                firstCluster.getSize() == secondCluster.getSize();
    }

    private SquareTextView createClusterView(int size) {
        SquareTextView result = new SquareTextView(context);
        result.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        result.setId(R.id.text);
        result.setGravity(Gravity.CENTER);
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.cluster_font_size));
        return result;
    }

    private Bitmap getClusterIcon(Cluster<ArtworkClusterItem> cluster) {
        int theCount = cluster.getSize();
        Bitmap bitmap = clusterIcons.get(theCount);
        if (bitmap == null) {
            bitmap = createClusterIcon(String.valueOf(theCount));
            clusterIcons.put(theCount, bitmap);
        }

        return bitmap;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes the fragment's details view.
        mapFragment.closeDetails();
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ArtworkClusterItem> cluster, MarkerOptions markerOptions) {
        // Cluster badges are centred on the cluster position.
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(getClusterIcon(cluster)))
                .anchor(.5f, .5f);
    }

    @Override
    public void onBitmapReady(ArtworkClusterItem item, Bitmap bitmap, boolean selected) {
        // The marker is null when the item is not drawn as its own marker, for example while it is
        // inside a cluster; the cache is still filled for later rendering.
        Marker marker = getMarker(item);
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        Map<Long, Bitmap> targetMap = selected ? selectedIcons : normalIcons;
        targetMap.put(item.getId(), bitmap);
    }

    @Override
    protected void onBeforeClusterItemRendered(ArtworkClusterItem item, MarkerOptions markerOptions) {
        // The selected item gets the selected icon and z-index 1 so it is drawn above neighbouring
        // markers.
        boolean selectedMarker = selectedItem != null && item.getId() == selectedItem.getId();
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(getItemIcon(item, selectedMarker)))
                .anchor(.5f, 1f)
                .zIndex(selectedMarker ? 1.0f : 0.0f);
    }

    // Zooms to the first level at which the clicked cluster no longer stays the same
    @Override
    public boolean onClusterClick(Cluster<ArtworkClusterItem> cluster) {

        // For example, at zoom 12 with a map maximum of 21, maxZoom is 17 and zooms 13 to 17 are
        // tried. The camera moves to the first zoom where no cluster of the same position and size
        // is left, or to 17 if the cluster never splits. 17 is also the level at which
        // shouldRenderAsCluster stops drawing clusters.
        float zoom = map.getCameraPosition().zoom;

        float maxZoom = Math.min(map.getMaxZoomLevel(), 17);
        for (float z = zoom + 1; z <= maxZoom; z += 1) {
            boolean isDifferentCluster = true;
            for (Cluster<ArtworkClusterItem> zoomedCluster : algorithm.getClusters(z)) {
                if (isSameCluster(cluster, zoomedCluster)) {
                    isDifferentCluster = false;
                    break;
                }
            }

            if (isDifferentCluster) {
                animateCamera(cluster.getPosition(), z);
                return true;
            }
        }

        animateCamera(cluster.getPosition(), maxZoom);

        return true;
    }

    @Override
    public boolean onClusterItemClick(ArtworkClusterItem artworkClusterItem) {
        // Returning true consumes the click, so the map's default marker behaviour does not run.
        mapFragment.selectMarker(artworkClusterItem);
        return true;
    }

    public void selectItem(int index) {
        // Selecting the current index again does nothing; any other index first restores the
        // previous marker.
        if (selectedIndex != index) {
            deselectItem();

            selectedIndex = index;
            // The index must be within items, or get throws.
            selectedItem = items.get(selectedIndex);
            Marker marker = getMarker(selectedItem);
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getItemIcon(selectedItem, true)));
                marker.setZIndex(1.0f);
            }
        }
    }

    public void addItem(ArtworkClusterItem item) {
        zoomRenderer.addItem(item);
        algorithm.addItem(item);
        items.add(item);
    }

    @Override
    public void onFinish() {
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ArtworkClusterItem> cluster) {
        // A group of two or more items is drawn as a cluster only below zoom 17; at 17 or above
        // every item is drawn on its own.
        return cluster.getSize() > 1 && zoomRenderer.getZoom() < 17;
    }

    @Override
    public void onCancel() {
    }



    public void deselectItem() {
        if (selectedIndex >= 0) {
            // The marker is looked up by the stored index, and its icon is taken from selectedItem
            // in the normal state with z-index 0.
            Marker marker = getMarker(items.get(selectedIndex));
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getItemIcon(selectedItem, false)));
                marker.setZIndex(0.0f);
            }
            selectedItem = null;
            selectedIndex = -1;
        }
    }

    /**
     * Clears the zoom renderer, the algorithm and the list together; cached icons and the
     * selection index are kept.
     */
    public void clearItems() {
        zoomRenderer.clearItems();
        algorithm.clearItems();
        items.clear();
    }


}
