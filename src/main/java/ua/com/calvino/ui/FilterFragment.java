/*
 * Shows and edits the shared filter in App.getAppState().filterWithResults: the category, offers,
 * type, brand and procedure sections, a sort choice, and an apply bar with the result count.
 * refreshFilterViews copies that state into the views and, when a list holds exactly one option,
 * writes that option into the filter. loadResults disables the sections, shows progress and sends
 * the whole filter through the API client; handleResult and handleError both call
 * refreshFilterViews again to bring the sections back. Section taps open other screens with
 * request codes 1 to 4, and their replies in onActivityResult redraw one section and reload. Apply
 * passes request code 258 to this fragment's target and goes back.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Filter;
import ua.com.calvino.model.FilterWithResults;

public class FilterFragment extends RequestFragment implements View.OnClickListener {

    private ImageView categoryImage;
    private TextView categoryTitle;
    private TextView categoryLabel;
    private View offersSection;
    /**
     * Looked up only for non-ARTWORK types in createView, so it stays null for ARTWORK filters.
     */
    private ImageView offersIcon;
    private View typeSection;
    private TextView typeTitle;
    private TextView typeLabel;
    private View brandSection;
    private TextView brandTitle;
    private TextView brandLabel;
    private View procedureSection;
    private TextView procedureTitle;
    private TextView procedureLabel;
    private TextView distanceLabel;
    private TextView priceLabel;
    private TextView ratingLabel;
    /**
     * R.id of the highlighted sort label, or -1 when none is highlighted.
     */
    private int selectedSortId;
    private TextView countLabel;
    /**
     * applyLayout and progressView swap places: loadResults shows progress and hides the apply
     * bar, and the non-loading path of refreshFilterViews does the reverse.
     */
    private View applyLayout;
    private View progressView;

    /**
     * Moves the highlight from the current sort label to id, and through applySortStyle writes the
     * matching sortOrder into the shared filter. Passing the current id does nothing. When
     * selectedSortId is -1, the unselect call hits the default case and returns.
     */
    private void selectSort(int id) {
        if (selectedSortId != id) {
            applySortStyle(selectedSortId, false);
            applySortStyle(id, true);
            selectedSortId = id;
        }
    }

    // Sort order values: 0 - rating, 1 - distance, 2 - price
    private void applySortStyle(int id, boolean selected) {
        TextView label;
        int icon;
        int sortOrder;

        switch (id) {
        case R.id.lblFilterByDistance:
            label = distanceLabel;
            icon = selected ? R.drawable.ic_sort_location_selected : R.drawable.ic_sort_location;
            sortOrder = 1;
            break;
        case R.id.lblFilterByPrice:
            label = priceLabel;
            icon = selected ? R.drawable.ic_sort_price_selected : R.drawable.ic_sort_price;
            sortOrder = 2;
            break;
        case R.id.lblFilterByRating:
            label = ratingLabel;
            icon = selected ? R.drawable.ic_sort_rating_selected : R.drawable.ic_sort_rating;
            sortOrder = 0;
            break;
        // Unknown ids, including -1, return before any view or state is touched.
        default:
            return;
        }

        // Only selecting writes sortOrder; unselecting leaves the stored value untouched.
        if (selected) {
            App.getAppState().filterWithResults.sortOrder = sortOrder;
        }
        // Unselected labels are dimmed to 30% opacity and get the plain icon drawn on top.
        label.setAlpha(selected ? 1f : .3f);
        label.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
    }

    /**
     * Rebuilds every section from the shared filter. The local flag selected ends up true only
     * when this pass writes a lone option into an empty field, and then a new load starts instead
     * of the count being shown. The picked field is no longer null, so the next refresh takes the
     * else branches and does not load again for that reason.
     */
    private void refreshFilterViews() {
        boolean selected;
        FilterWithResults filter = App.getAppState().filterWithResults;

        // Example: with no category chosen and categories holding one entry, category becomes that
        // entry, it is shown, and the image is disabled because there is nothing else to pick.
        if (null == filter.category) {
            categoryTitle.setVisibility(View.INVISIBLE);
            categoryLabel.setText(R.string.selectCategory);
            categoryImage.setImageDrawable(null);
            if (null != filter.categories) {
                selected = 1 == filter.categories.length;
                if (selected) {
                    filter.category = filter.categories[0];
                    showCategory();
                }
                categoryImage.setEnabled(filter.categories.length > 1);
            } else {
                selected = false;
            }
        } else {
            selected = false;
            showCategory();
            // With a category already chosen, the picker stays enabled when the list is null or
            // has more than one entry.
            categoryImage.setEnabled(null == filter.categories || filter.categories.length > 1);
        }

        // The offers part is skipped for ARTWORK because offersIcon is never assigned for that
        // type.
        if (Filter.EType.ARTWORK != filter.getType()) {
            if (null == filter.withOffers) {
                offersIcon.setImageResource(R.drawable.ic_unchecked);
                // When servicesHaveOffers is null, the enabled state stays as loadResults or an
                // earlier pass left it.
                if (null != filter.servicesHaveOffers) {
                    offersSection.setEnabled(filter.servicesHaveOffers.booleanValue());
                }
            } else {
                offersIcon.setImageResource(R.drawable.ic_check_white);
                offersSection.setEnabled(true);
            }
        }

        // Type, brand and procedure follow one pattern: an empty field shows the placeholder, a
        // single option is picked automatically and flags a reload, and the section is clickable
        // only when there is a choice.
        if (null == filter.tag) {
            typeTitle.setVisibility(View.INVISIBLE);
            typeLabel.setText(R.string.procedure_type);
            if (null != filter.tags) {
                if (1 == filter.tags.length) {
                    filter.tag = filter.tags[0];
                    typeTitle.setVisibility(View.VISIBLE);
                    typeLabel.setText(filter.tag.name);
                    selected = true;
                }
                typeSection.setEnabled(filter.tags.length > 1);
            }
        } else {
            typeTitle.setVisibility(View.VISIBLE);
            typeLabel.setText(filter.tag.name);
            typeSection.setEnabled(null == filter.tags || filter.tags.length > 1);
        }

        if (null == filter.brand) {
            brandTitle.setVisibility(View.INVISIBLE);
            brandLabel.setText(R.string.brand);
            if (null != filter.brands) {
                if (1 == filter.brands.length) {
                    filter.brand = filter.brands[0];
                    brandTitle.setVisibility(View.VISIBLE);
                    brandLabel.setText(filter.brand.name);
                    selected = true;
                }
                brandSection.setEnabled(filter.brands.length > 1);
            }
        } else {
            brandTitle.setVisibility(View.VISIBLE);
            brandLabel.setText(filter.brand.name);
            brandSection.setEnabled(null == filter.brands || filter.brands.length > 1);
        }

        if (null == filter.procedure) {
            procedureTitle.setVisibility(View.INVISIBLE);
            procedureLabel.setText(R.string.procedure);
            if (null != filter.procedures) {
                if (1 == filter.procedures.length) {
                    filter.procedure = filter.procedures[0];
                    procedureTitle.setVisibility(View.VISIBLE);
                    procedureLabel.setText(filter.procedure.name);
                    selected = true;
                }
                procedureSection.setEnabled(filter.procedures.length > 1);
            }
        } else {
            procedureTitle.setVisibility(View.VISIBLE);
            procedureLabel.setText(filter.procedure.name);
            procedureSection.setEnabled(null == filter.procedures || filter.procedures.length > 1);
        }

        // A null sortOrder clears any highlight without writing sortOrder. A value outside 0 to 2
        // matches no case and changes nothing.
        if (null == filter.sortOrder) {
            if (-1 != selectedSortId) {
                applySortStyle(selectedSortId, false);
                selectedSortId = -1;
            }
        } else {
            switch (filter.sortOrder) {
            case 1:
                selectSort(R.id.lblFilterByDistance);
                break;
            case 2:
                selectSort(R.id.lblFilterByPrice);
                break;
            case 0:
                selectSort(R.id.lblFilterByRating);
                break;
            }

        }

        // With no automatic pick, the count comes from resNumber in plural form and the apply bar
        // replaces the progress view. Types other than ARTWORK, CUSTOMER and SERVICE keep the old
        // count text.
        if (selected) {
            loadResults();
        } else {
            switch (filter.getType()) {
            case ARTWORK:
                countLabel.setText(getResources().getQuantityString(R.plurals.foundArtworks, filter.resNumber, filter.resNumber));
                break;
            case CUSTOMER:
            case SERVICE:
                countLabel.setText(getResources().getQuantityString(R.plurals.foundSpecialists, filter.resNumber, filter.resNumber));
                break;
            default:
            }
            progressView.setVisibility(View.GONE);
            applyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables every section so none can be tapped while the request is pending, swaps the apply
     * bar for the progress view, and queues the request under id 0. Only refreshFilterViews
     * enables the sections again, and both handleResult and handleError call it. The sort labels
     * are not disabled here.
     */
    private void loadResults() {
        categoryImage.setEnabled(false);
        offersSection.setEnabled(false);
        typeSection.setEnabled(false);
        brandSection.setEnabled(false);
        procedureSection.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        applyLayout.setVisibility(View.GONE);

        // Request id 0 is the only one this fragment sends, so the handlers ignore id.
        addPendingRequest(App.getApiClient().requestApplyFilter(App.getAppState().filterWithResults), 0);
    }

    /**
     * Needs filter.category to be non-null. Picasso loads the image into categoryImage
     * asynchronously.
     */
    private void showCategory() {
        FilterWithResults filter = App.getAppState().filterWithResults;

        Picasso.with(getMainActivity()).load(filter.category.imageUrl).into(categoryImage);
        categoryLabel.setText(filter.category.name);
        categoryTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset before refreshFilterViews, so the sort highlight is synced from sortOrder and not
        // from an id left from an earlier view.
        selectedSortId = -1;
        Filter.EType type = App.getAppState().filterWithResults.getType();

        View view = inflater.inflate(R.layout.fragment_filter, container, false);

        ((TextView) view.findViewById(R.id.lblSpecDetTitle)).setTypeface(Fonts.primary);

        TextView clear = (TextView) view.findViewById(R.id.lblFilterReset);
        clear.setTypeface(Fonts.primary);
        clear.setOnClickListener(this);

        view.findViewById(R.id.btnServTypeBack).setOnClickListener(this);

        view.findViewById(R.id.filterApply).setOnClickListener(this);

        categoryImage = (ImageView) view.findViewById(R.id.filterSectionCategory);
        categoryImage.setOnClickListener(this);

        categoryTitle = (TextView) view.findViewById(R.id.lblFilterCategoryTitle);
        categoryTitle.setTypeface(Fonts.primary);

        categoryLabel = (TextView) view.findViewById(R.id.lblFilterCategory);
        categoryLabel.setTypeface(Fonts.primary);

        offersSection = view.findViewById(R.id.filterSectionOffers);
        // ARTWORK filters hide the offers row and its divider and never look up offersIcon;
        // refreshFilterViews checks the same type before touching it.
        if (Filter.EType.ARTWORK == type) {
            offersSection.setVisibility(View.GONE);
            view.findViewById(R.id.filterOffersDivider).setVisibility(View.GONE);
        } else {
            offersSection.setOnClickListener(this);
            ((TextView) offersSection.findViewById(R.id.lblFilterOffers)).setTypeface(Fonts.primary);
            offersIcon = (ImageView) offersSection.findViewById(R.id.imgFilterOffers);
        }

        typeSection = view.findViewById(R.id.filterSectionType);
        typeSection.setOnClickListener(this);

        typeTitle = (TextView) typeSection.findViewById(R.id.lblFilterTypeTitle);
        typeTitle.setTypeface(Fonts.primary);

        typeLabel = (TextView) typeSection.findViewById(R.id.lblFilterType);
        typeLabel.setTypeface(Fonts.primary);

        brandSection = view.findViewById(R.id.filterSectionBrand);
        brandSection.setOnClickListener(this);

        brandTitle = (TextView) brandSection.findViewById(R.id.lblFilterBrandTitle);
        brandTitle.setTypeface(Fonts.primary);

        brandLabel = (TextView) brandSection.findViewById(R.id.lblFilterBrand);
        brandLabel.setTypeface(Fonts.primary);

        procedureSection = view.findViewById(R.id.filterSectionProcedure);
        procedureSection.setOnClickListener(this);

        procedureTitle = (TextView) procedureSection.findViewById(R.id.lblFilterProcedureTitle);
        procedureTitle.setTypeface(Fonts.primary);

        procedureLabel = (TextView) procedureSection.findViewById(R.id.lblFilterProcedure);
        procedureLabel.setTypeface(Fonts.primary);

        distanceLabel = (TextView) view.findViewById(R.id.lblFilterByDistance);
        distanceLabel.setOnClickListener(this);
        distanceLabel.setTypeface(Fonts.primary);

        priceLabel = (TextView) view.findViewById(R.id.lblFilterByPrice);
        // Price sort is hidden for ARTWORK and gets no click listener there.
        if (Filter.EType.ARTWORK == type) {
            priceLabel.setVisibility(View.GONE);
        } else {
            priceLabel.setOnClickListener(this);
            priceLabel.setTypeface(Fonts.primary);
        }

        ratingLabel = (TextView) view.findViewById(R.id.lblFilterByRating);
        ratingLabel.setOnClickListener(this);
        ratingLabel.setTypeface(Fonts.primary);

        ((TextView) view.findViewById(R.id.lblFilterSortBy)).setTypeface(Fonts.primary);

        ((TextView) view.findViewById(R.id.lblFilterApply)).setTypeface(Fonts.primary);

        countLabel = (TextView) view.findViewById(R.id.lblFilterCount);
        countLabel.setTypeface(Fonts.primary);

        applyLayout = view.findViewById(R.id.layoutFilterApply);
        progressView = view.findViewById(R.id.progressFilter);

        // Every view field must be assigned before this call, since refreshFilterViews writes to
        // them; a result request then starts each time the view is created.
        refreshFilterViews();
        loadResults();

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Filter";
    }

    @Override
    public void handleError(int id, ua.com.calvino.model.Error error) {
        UiHelper.showErrorDialog(getActivity(), error, null);
        // The sections and the apply button come back with the last count.
        refreshFilterViews();
    }

    @Override
    public void handleResult(int id, Object... results) {
        // Ignores id and results and rebuilds from the shared filter. This restores the sections
        // and the count or, after an automatic pick, loads again.
        refreshFilterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 to 4 are the ones set on the target screens in onClick. Only the matching
        // section is redrawn, but any RESULT_OK reply, whatever its code, reloads results. Other
        // result codes change nothing.
        if (Activity.RESULT_OK == resultCode) {

            FilterWithResults filter = App.getAppState().filterWithResults;

            switch (requestCode) {
            case 1:

                if (null == filter.category) {
                    categoryTitle.setVisibility(View.INVISIBLE);
                    categoryImage.setImageDrawable(null);
                } else {
                    showCategory();
                }

                break;
            case 2:

                if (null == filter.tag) {
                    typeTitle.setVisibility(View.INVISIBLE);
                    typeLabel.setText(R.string.procedure_type);
                } else {
                    typeTitle.setVisibility(View.VISIBLE);
                    typeLabel.setText(filter.tag.name);
                }
                break;
            case 3:

                if (null == filter.brand) {
                    brandTitle.setVisibility(View.INVISIBLE);
                    brandLabel.setText(R.string.brand);
                } else {
                    brandTitle.setVisibility(View.VISIBLE);
                    brandLabel.setText(filter.brand.name);
                }

                break;
            case 4:

                if (null == filter.procedure) {
                    procedureTitle.setVisibility(View.INVISIBLE);
                    procedureLabel.setText(R.string.procedure);
                } else {
                    procedureTitle.setVisibility(View.VISIBLE);
                    procedureLabel.setText(filter.procedure.name);
                }
            }
            loadResults();
        }
    }

    @Override
    public void onClick(View v) {
        FilterWithResults filter = App.getAppState().filterWithResults;

        switch (v.getId()) {
        case R.id.btnServTypeBack:
            getMainActivity().onBackPressed();
            break;
        case R.id.lblFilterReset:
            // Clears the filter with clear(false). ARTWORK filters also lose their sort order. The
            // views are then rebuilt and results reloaded.
            filter.clear(false);
            if (Filter.EType.ARTWORK == filter.getType()) {
                filter.sortOrder = null;
            }
            refreshFilterViews();
            loadResults();
            break;
        case R.id.filterSectionCategory:
            // Request code 1 brings the category screen's reply to case 1 of onActivityResult.
            // Type, brand and procedure below use 2, 3 and 4, the same numbers as the last
            // navigate argument.
            navigate(ActivityMain.Screen.SELECT_CATEGORY, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.SLIDE_LEFT).setTargetFragment(this, 1);
            break;
        case R.id.filterSectionOffers:

            // Toggles between null and Boolean.TRUE; FALSE is never stored here.
            if (null == filter.withOffers) {
                offersIcon.setImageResource(R.drawable.ic_check_white);
                filter.withOffers = Boolean.TRUE;
            } else {
                filter.withOffers = null;
                offersIcon.setImageResource(R.drawable.ic_unchecked);
            }

            loadResults();
            break;
        case R.id.filterSectionType:
            navigate(ActivityMain.Screen.FILTER_SELECTOR, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.SLIDE_LEFT, 2).setTargetFragment(this, 2);
            break;
        case R.id.filterSectionBrand:
            navigate(ActivityMain.Screen.FILTER_SELECTOR, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.SLIDE_LEFT, 3).setTargetFragment(this, 3);
            break;
        case R.id.filterSectionProcedure:
            navigate(ActivityMain.Screen.FILTER_SELECTOR, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.SLIDE_LEFT, 4).setTargetFragment(this, 4);
            break;
        case R.id.lblFilterByDistance:

            // Distance sort needs a known last location; otherwise a toast is shown and the sort
            // is left unchanged. Sort taps only update sortOrder and do not reload.
            if (null == getMainActivity().getLastLocation()) {
                Toast.makeText(getActivity(), getText(R.string.locationUnavailable), Toast.LENGTH_LONG).show();
            } else {
                selectSort(R.id.lblFilterByDistance);
            }
            break;
        case R.id.lblFilterByPrice:

            // Price sort needs a chosen procedure.
            if (null == filter.procedure) {
                Toast.makeText(getActivity(), getText(R.string.procedureNotSelected), Toast.LENGTH_LONG).show();
            } else {
                selectSort(R.id.lblFilterByPrice);
            }
            break;
        case R.id.lblFilterByRating:
            selectSort(R.id.lblFilterByRating);
            break;
        case R.id.filterApply:

            // Does nothing while resNumber is zero or negative. Otherwise the target fragment is
            // told before this screen is popped.
            if (filter.resNumber > 0) {
                // request code 258 tells the target fragment that the filter was applied
                getTargetFragment().onActivityResult(258, Activity.RESULT_OK, new Intent());
                getMainActivity().onBackPressed();
            }
        }
    }
}
