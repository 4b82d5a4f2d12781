/*
 * Shows one artwork's image gallery and details from the Artwork that newInstance puts in the
 * arguments. createView fills the pager, the counter, the text labels and the creator avatar and
 * rating. onPageSelected keeps the "n/total" counter in step with the pager. onClick handles back
 * and opens the creator's specialist screen. counterLabel and imageCount are set only in
 * createView after the artwork null check; the pager listener that reads them is registered only
 * on that same path.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.util.Locale;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Artwork;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.ui.adapter.ImagePagerAdapter;

public class ArtworkFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Artwork artwork;
    private TextView counterLabel;

    private int imageCount;

    /**
     * The artwork is stored under the key "artwork", which createView reads back, so the fragment
     * must be built here for createView to find it.
     */
    public static ArtworkFragment newInstance(Artwork artwork) {
        ArtworkFragment fragment = new ArtworkFragment();
        Bundle args = new Bundle(1);
        args.putParcelable("artwork", artwork);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_artwork_collection, container, false);

        ((ImageButton) contentView.findViewById(R.id.btnArtworkBack)).setOnClickListener(this);

        // With no artwork, only the back button is wired. The pager gets no adapter and no
        // listener, so onPageSelected never runs against an unset counterLabel.
        artwork = getArguments().getParcelable("artwork");
        if (artwork == null) {
            return contentView;
        }

        // Set-up image pager
        ViewPager pager = (ViewPager) contentView.findViewById(R.id.pagerArtwork);
        pager.setAdapter(new ImagePagerAdapter(getActivity(), artwork.images));
        pager.addOnPageChangeListener(this);

        // Null images count as zero, so the label reads "1/0"; with three images it starts at
        // "1/3".
        imageCount = (artwork.images == null) ? 0 : artwork.images.length;
        counterLabel = (TextView) contentView.findViewById(R.id.lblArtworkImgNum);
        counterLabel.setTypeface(Fonts.primary);
        // The counter always starts at page 1. The listener is added before setCurrentItem below,
        // so a jump to imageIndex can refresh this text through onPageSelected.
        counterLabel.setText(String.format(Locale.getDefault(), "%d/%d", 1, imageCount));
        TextView textView = (TextView) contentView.findViewById(R.id.lblArtworkService);
        // A missing value hides its label with GONE rather than showing empty text; the brand
        // label is also set VISIBLE explicitly when present.
        if (artwork.serviceName == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setTypeface(Fonts.primary);
            textView.setText(artwork.serviceName);
        }

        textView = (TextView) contentView.findViewById(R.id.lblArtworkBrand);
        if (artwork.brand == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setTypeface(Fonts.primary);
            textView.setText(artwork.brand);
            textView.setVisibility(View.VISIBLE);
        }

        textView = (TextView) contentView.findViewById(R.id.lblArtworkName);
        if (artwork.creatorName == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setTypeface(Fonts.primary);
            textView.setText(artwork.creatorName);
            // The name is clickable only when creatorName is present, and it leads to the same
            // specialist screen as the avatar and rating.
            textView.setOnClickListener(this);
        }

        ImageView imageView = (ImageView) contentView.findViewById(R.id.imgArtworkAvatar);
        RatingBar ratingBar = (RatingBar) contentView.findViewById(R.id.ratingArtwork);
        // A creatorId of -1 hides the avatar and rating and leaves them without click handling;
        // the name label follows its own null check above.
        if (-1 == artwork.creatorId) {
            imageView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        } else {
            // The avatar is fetched at the small size, cropped to a circle and loaded with the
            // application context.
            Glide.with(App.getAppContext()).load(UiHelper.resizeImageUrl(artwork.creatorAvatar, UiHelper.ImageSize.SMALL)).bitmapTransform(new CropCircleTransformation(App.getAppContext())).into(imageView);
            ratingBar.setRating(artwork.creatorRating);

            imageView.setOnClickListener(this);
            ratingBar.setOnClickListener(this);
        }

        // An imageIndex of -1 leaves the pager on the first image.
        if (-1 != artwork.imageIndex) {
            pager.setCurrentItem(artwork.imageIndex);
        }

        return contentView;
    }

    @Override
    protected String getScreenName() {
        return "Artwork details";
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing to do here
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to do here
    }

    @Override
    public void onPageSelected(int position) {
        // The position is zero-based, so position 2 of 5 images shows "3/5".
        counterLabel.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, imageCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnArtworkBack: {
                getMainActivity().onBackPressed();
                break;
            }
            case R.id.imgArtworkAvatar:
            case R.id.lblArtworkName:
            case R.id.ratingArtwork: {
                // A Specialist built from this artwork goes into shared app state, then the
                // specialist details screen is added with a fade and no parent screen.
                App.getAppState().selectedSpecialist = new Specialist(artwork);
                navigate(ActivityMain.Screen.SPECIALIST_DETAILS, ActivityMain.TransitionMode.ADD, null,
                        ActivityMain.Animation.FADE);
                break;
            }
        }
    }
}
