/*
 * Pages through the specialists held in the shared AppState, one fragment per specialist, with an
 * optional trailing page that shows a loader. Each page receives only its index as an argument and
 * reads its specialist from AppState when its view is created. An index at or past the end of that
 * list yields the loader layout. Tapping a specialist page stores it in
 * AppState.selectedSpecialist and asks ActivityMain to open the details screen.
 */
package ua.com.calvino.ui.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import glide.transformations.CropCircleTransformation;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.ui.ActivityMain;
import ua.com.calvino.ui.UiHelper;

public class SpecialistPagerAdapter extends FragmentStatePagerAdapter {

    private boolean showExtra = false;

    public SpecialistPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so each page is rebuilt from the current AppState list.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return SpecialistFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Example: 10 specialists with the extra page on give 11 pages, and page index 10 is the
        // loader.
        return App.getAppState().specialists.size() + (showExtra ? 1 : 0);
    }

    public void setShowExtra(boolean showExtra) {
        // The page count follows this flag once notifyDataSetChanged is called on the pager
        // adapter.
        this.showExtra = showExtra;
    }

    public static class SpecialistFragment extends Fragment implements View.OnClickListener {

        /**
         * Set only for specialist pages in onCreateView; the loader page leaves it null and
         * registers no click listener.
         */
        private SpecialistServiceBase specialist;

        private TextView nameView;
        private TextView addressView;
        private TextView brandView;
        private RatingBar ratingBar;
        private ImageView avatarView;
        private ImageView image1View;
        private ImageView image2View;

        public static SpecialistFragment newInstance(int index) {
            SpecialistFragment f = new SpecialistFragment();

            // Supply index input as an argument.
            Bundle args = new Bundle(1);
            // Only the index is stored, so the page reads its data from AppState again each time
            // the fragment's view is recreated.
            args.putInt("Specialist", index);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onClick(View v) {
            // A new Specialist is built from the page's base object and stored as the current
            // selection before the screen opens.
            App.getAppState().selectedSpecialist = new Specialist(specialist);
            ActivityMain activityMain = (ActivityMain) getActivity();
            // getActivity is cast to ActivityMain, so these pages have to be hosted by that
            // activity.
            activityMain.openScreen(ActivityMain.Screen.SPECIALIST_DETAILS,
                    ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int index = getArguments().getInt("Specialist");
            View resultView;

            // An index equal to the list size is the extra page and gets the loader layout.
            if (index < App.getAppState().specialists.size()) {
                // Create spec view
                resultView = inflater.inflate(R.layout.item_specialist, container, false);
                resultView.setOnClickListener(this);

                specialist = App.getAppState().specialists.get(index);

                // Initialize components
                nameView = (TextView)resultView.findViewById(R.id.name);
                nameView.setTypeface(Fonts.primary);

                addressView = (TextView)resultView.findViewById(R.id.address);
                addressView.setTypeface(Fonts.primary);

                ratingBar = (RatingBar)resultView.findViewById(R.id.rating);
                brandView = (TextView)resultView.findViewById(R.id.brand);
                brandView.setTypeface(Fonts.primary);
                avatarView = (ImageView)resultView.findViewById(R.id.avatar);
                image1View = (ImageView)resultView.findViewById(R.id.image1);
                image2View = (ImageView)resultView.findViewById(R.id.image2);

                // Fill data
                Context c = App.getInstance();
                ratingBar.setRating(specialist.rating);
                nameView.setText(specialist.fullName());
                addressView.setText(specialist.fullAddress());
                // Entries that are not a Specialist are cast to Service and show their price
                // instead of brands.
                if (specialist instanceof Specialist) {
                    String[] brands = ((Specialist)specialist).brandsUsed;
                    brandView.setText(brands == null ? "" : TextUtils.join(", ", brands));
                } else {
                    brandView.setText(String.format(c.getString(R.string.price_format), ((Service)specialist).price));
                }
                avatarView = (ImageView)resultView.findViewById(R.id.avatar);
                // Without a URL the default avatar is loaded directly; with one, the default is
                // shown while loading and replaces a failed load.
                if (specialist.avatarUrl == null) {
                    Glide.with(c)
                            .load(R.drawable.avatar_default)
                            .bitmapTransform(new CropCircleTransformation(c))
                            .into(avatarView);
                } else {
                    Glide.with(c)
                            .load(UiHelper.resizeImageUrl(specialist.avatarUrl, UiHelper.ImageSize.SMALL))
                            .bitmapTransform(new CropCircleTransformation(c))
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default)
                            .into(avatarView);
                }

                // Up to two sample images are shown; unused slots become INVISIBLE.
                if (specialist.sampleImages != null && specialist.sampleImages.length > 0) {
                    image1View.setVisibility(View.VISIBLE);
                    Glide.with(App.getInstance())
                            .load(UiHelper.resizeImageUrl(specialist.sampleImages[0], UiHelper.ImageSize.MEDIUM))
                            .into(image1View);
                    if (specialist.sampleImages.length > 1) {
                        image2View.setVisibility(View.VISIBLE);
                        Glide.with(App.getInstance())
                                .load(UiHelper.resizeImageUrl(specialist.sampleImages[1], UiHelper.ImageSize.MEDIUM))
                                .into(image2View);
                    } else {
                        image2View.setVisibility(View.INVISIBLE);
                    }
                } else {
                    image1View.setVisibility(View.INVISIBLE);
                    image2View.setVisibility(View.INVISIBLE);
                }
            }
            else {
                resultView = inflater.inflate(R.layout.item_loader, container, false);
            }

            return resultView;
        }
    }
}
