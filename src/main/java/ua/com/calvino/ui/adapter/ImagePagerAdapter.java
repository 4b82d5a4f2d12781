/*
 * Pages through a set of images, one full-size ImageView per URL, with Glide loading each image
 * when its page is instantiated. All views are built up front in the constructor, so pages just
 * attach and detach the prebuilt view. A null URL array gives zero pages.
 */
package ua.com.calvino.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ua.com.calvino.application.App;

public class ImagePagerAdapter extends PagerAdapter {

    private String[] imageUrls;
    private ImageView[] imageViews;

    public ImagePagerAdapter(Context context, String[] imageUrls) {
        if (imageUrls == null) return;
        this.imageUrls = imageUrls;
        int imageViewCount = imageUrls.length;
        // An empty array leaves imageViews null; getCount then returns 0, so instantiateItem is
        // never reached.
        if (imageViewCount <= 0) return;
        imageViews = new ImageView[imageViewCount];
        for (int i = 0; i < imageViewCount; i++) {
            imageViews[i] = new ImageView(context);
            imageViews[i].setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews[position]);
        Glide
                .with(App.getInstance()).load(imageUrls[position]).into(imageViews[position]);
        return imageViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.length;
    }
}
