/*
 * Shows the selected specialist's profile and binds the cached copy at once. In parallel it
 * requests fresh details (skipped by SpecialistProfileFragment), the first feedback page, the
 * services and today's schedule. handleResult fills each part as its answer arrives, keyed by
 * request ids 1 to 5. The collapsing app bar moves the header, fades in the title and decides
 * whether counts sit in their own views or are merged into the tab labels. One RecyclerView
 * switches between the service and feedback adapters. Picking a service can show an order bar. The
 * favorite button stays disabled from a click until request 5 answers or fails.
 */
package ua.com.calvino.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.text.MessageFormat;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Account;
import ua.com.calvino.model.Artwork;
import ua.com.calvino.model.Day;
import ua.com.calvino.model.Feedback;
import ua.com.calvino.model.Service;
import ua.com.calvino.model.Specialist;
import ua.com.calvino.model.SpecialistServiceBase;
import ua.com.calvino.model.json.JsBodyGetFeedback;
import ua.com.calvino.ui.adapter.FeedbackAdapter;
import ua.com.calvino.ui.adapter.ServiceListAdapter;
import ua.com.calvino.ui.utils.DelimiterItemDecoration;

public class SpecialistDetailsFragment extends RequestFragment
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener,
        ServiceListAdapter.ServiceSelectListener {

    /**
     * These static values are read from resources through App when the class loads, so App's
     * resources must be ready before this class is first used.
     */
    private final static int descriptionDefaultMaxLines = App.getAppResources().getInteger(R.integer.SpecDetDescrDefaultMaxLines);
    private final static int descriptionExpandedMaxLines = App.getAppResources().getInteger(R.integer.SpecDetDescrExpandedMaxLines);
    /**
     * Used as the list's bottom padding while the order bar is shown, so the last row is not
     * hidden behind it.
     */
    private final static int orderHeight = App.getAppContext().getResources().getDimensionPixelOffset(R.dimen.order_height);

    private ImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView timeView;
    private ImageView expandIcon;
    private TextView descriptionView;
    private View serviceTab;
    private TextView serviceCountView;
    private TextView serviceCountNameView;
    private View feedbackTab;
    private TextView feedbackCountView;
    private TextView feedbackCountNameView;
    private RatingBar ratingBar;

    private RecyclerView listView;
    private FeedbackAdapter feedbackAdapter;
    private ServiceListAdapter serviceAdapter;
    private View orderLayout;
    private TextView orderDescription;
    protected ImageButton backButton;
    protected ImageButton favoriteButton;

    private TextView titleView;
    private View headerView;
    private AppBarLayout appBar;
    private int titleCollapseOffset;
    /**
     * true: each count sits in its own view. false: counts are merged into the name labels. It
     * starts true to match the expanded bar.
     */
    private boolean countLabelsShort = true;
    private int twoLineOffset;
    private boolean descriptionExpanded;
    /**
     * Both counts are kept here so showCount can redraw them whenever the layout mode flips.
     */
    private int feedbackCount = 0;
    private int serviceCount = 0;
    /**
     * Reused for every feedback page; loadMoreFeedback only changes its page before sending it
     * again.
     */
    private JsBodyGetFeedback feedbackRequest;
    private int feedbackPage = 0;
    /**
     * Becomes false once the answer for the last feedback page has arrived.
     */
    public boolean hasMoreFeedback = true;
    /**
     * Set while a feedback page request is in flight, so loadMoreFeedback does not send
     * overlapping pages.
     */
    private boolean loadingFeedback;

    private void bindSpecialist(Specialist specialist) {
        favoriteButton.setSelected(specialist.isFavorite());
        Activity activity = getActivity();
        // The default avatar is loaded first; a non-null URL then replaces it, and with no URL the
        // placeholder stays.
        Glide.with(activity).load(R.drawable.avatar_big).bitmapTransform(new CropCircleTransformation(activity)).into(avatarView);
        if (specialist.avatarUrl != null) {
            Glide.with(activity).load(UiHelper.resizeImageUrl(specialist.avatarUrl, UiHelper.ImageSize.MEDIUM)).
                    bitmapTransform(new CropCircleTransformation(activity)).into(avatarView);
        }
        String fullName = specialist.fullName();
        titleView.setText(fullName);
        nameView.setText(fullName);
        phoneView.setText(specialist.phone);
        addressView.setText(specialist.fullAddress());
        descriptionView.setText(specialist.additionalInfo);

        ratingBar.setRating(specialist.rating);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_specialist_details, container, false);
        Specialist specialist = getSpecialist();
        // Without a selected specialist, no requests are sent and null is returned instead of the
        // inflated view.
        if (specialist == null)
            return null;

        // One progress dialog covers all requests; only the services answer or its error (id 2)
        // dismisses it.
        UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
        // The profile subclass skips the fresh-details request (id 1) and, below, the tap-to-dial
        // on the phone.
        if (!(this instanceof SpecialistProfileFragment))
            addPendingRequest(App.getApiClient().requestSpecialist(specialist.id), 1);
        // Feedback starts at page 0; loadMoreFeedback moves the same body forward one page at a
        // time.
        feedbackRequest = new JsBodyGetFeedback(specialist.id, 0, 10);
        addPendingRequest(App.getApiClient().requestFeedbacks(feedbackRequest), 3);
        addPendingRequest(App.getApiClient().requestServicesForSpecialist(specialist.id), 2);
        addPendingRequest(App.getApiClient().requestTodaySchedule(specialist.id), 4);

        backButton = (ImageButton) view.findViewById(R.id.btnSpecDetBack);
        backButton.setOnClickListener(this);
        favoriteButton = (ImageButton) view.findViewById(R.id.btnSpecDetFavorite);
        favoriteButton.setOnClickListener(this);
        // Favorite is hidden for anonymous users and for role 1.
        if (App.getAppState().account == null || 1 == App.getAppState().account.role) {
            favoriteButton.setVisibility(View.GONE);
        }

        avatarView = (ImageView) view.findViewById(R.id.imgSpecDetAvatar);

        View descriptionLayout = view.findViewById(R.id.layoutSpecDetDescription);
        descriptionLayout.setOnClickListener(this);
        descriptionView = (TextView) descriptionLayout.findViewById(R.id.lblSpecDetDescription);
        descriptionView.setTypeface(Fonts.secondary);
        expandIcon = (ImageView) descriptionLayout.findViewById(R.id.imgSpecDetExpand);
        descriptionExpanded = false;

        nameView = (TextView) view.findViewById(R.id.lblSpecDetName);
        nameView.setTypeface(Fonts.primary);
        phoneView = (TextView) view.findViewById(R.id.lblSpecDetPhone);
        phoneView.setTypeface(Fonts.accent);
        if (!(this instanceof SpecialistProfileFragment)) {
            phoneView.setOnClickListener(this);
        }

        addressView = (TextView) view.findViewById(R.id.lblSpecDetAddress);
        addressView.setTypeface(Fonts.primary);
        addressView.setOnClickListener(this);
        timeView = (TextView) view.findViewById(R.id.lblSpecDetTime);
        timeView.setTypeface(Fonts.primary);

        serviceTab = view.findViewById(R.id.tabSpecDetServiceNum);
        serviceTab.setOnClickListener(this);
        serviceCountView = (TextView) serviceTab.findViewById(R.id.lblSpecDetServiceNum);
        serviceCountView.setTypeface(Fonts.accent);
        serviceCountView.setText(String.valueOf(serviceCount));
        serviceCountNameView = (TextView) serviceTab.findViewById(R.id.lblSpecDetServiceNumName);
        serviceCountNameView.setTypeface(Fonts.primary);
        // The services tab starts selected, matching serviceAdapter being set on the list below.
        serviceTab.setSelected(true);

        feedbackTab = view.findViewById(R.id.tabSpecDetFeedbackNum);
        feedbackTab.setOnClickListener(this);
        feedbackCountView = (TextView) feedbackTab.findViewById(R.id.lblSpecDetFeedbackNum);
        feedbackCountView.setTypeface(Fonts.accent);
        feedbackCountView.setText(String.valueOf(feedbackCount));
        feedbackCountNameView = (TextView) feedbackTab.findViewById(R.id.lblSpecDetFeedbackNumName);
        feedbackCountNameView.setTypeface(Fonts.primary);

        orderLayout = view.findViewById(R.id.order_layout);
        orderLayout.setOnClickListener(this);
        orderDescription = (TextView) view.findViewById(R.id.order_description);
        orderDescription.setTypeface(Fonts.primary);
        ((TextView) view.findViewById(R.id.order_label)).setTypeface(Fonts.primary);
        ratingBar = (RatingBar) view.findViewById(R.id.rateBarSpecDet);

        getMainActivity().lockDrawer();
        ((AppBarLayout) view.findViewById(R.id.appBar)).addOnOffsetChangedListener(this);
        headerView = view.findViewById(R.id.header);
        // The header is drawn above the scrolling content, because onOffsetChanged moves it while
        // the bar collapses.
        headerView.bringToFront();
        titleView = (TextView) view.findViewById(R.id.lblSpecDetTitle);
        titleView.setTypeface(Fonts.primary);
        titleView.setOnClickListener(this);
        appBar = (AppBarLayout) view.findViewById(R.id.appBar);

        listView = (RecyclerView) view.findViewById(R.id.listSpecDet);
        listView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        int delimiterMargin = getResources().getDimensionPixelOffset(R.dimen.delimiter_feedback_left_offset);
        listView.addItemDecoration(new DelimiterItemDecoration(delimiterMargin));
        feedbackAdapter = new FeedbackAdapter(this);
        serviceAdapter = new ServiceListAdapter(this);
        listView.setAdapter(serviceAdapter);

        // The title becomes fully opaque after scrolling half the name layout height.
        titleCollapseOffset = getResources().getDimensionPixelOffset(R.dimen.specProfDetNameLayoutHeight) / 2;
        twoLineOffset = getResources().getDimensionPixelOffset(R.dimen.details_two_line_offset);

        // Shows the cached specialist now; request 1 rebinds it with fresh data when its answer
        // arrives.
        bindSpecialist(specialist);
        return view;
    }

    /** Writes a count where it stands now: in its own view, or in its name label while the bar is collapsed. */
    private void showCount(TextView countView, TextView countNameView, int nameRes, int count) {
        // The count is built with String.valueOf rather than a {0} number argument, so
        // MessageFormat applies no grouping: 1200 stays "1200" instead of "1,200".
        if (countLabelsShort)
            countView.setText(String.valueOf(count));
        else
            countNameView.setText(MessageFormat.format("{0} {1}", getString(nameRes), String.valueOf(count)));
    }

    protected Specialist getSpecialist() {
        return App.getAppState().selectedSpecialist;
    }


    @Override
    protected String getScreenName() {
        return "Specialist details";
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses.
        // Setting the top to -offset keeps the header pinned. With titleCollapseOffset 60, an
        // offset of -30 gives alpha 0.5 and -90 is clamped to 1.
        headerView.setTop(-verticalOffset);
        titleView.setAlpha(Math.min(1f, -verticalOffset / (float) titleCollapseOffset));
        // Counts merge into the labels once the bar's bottom edge rises above twoLineOffset.
        boolean joinCounts = twoLineOffset > appBarLayout.getBottom();
        // Text is rewritten only when the mode flips, not on every scroll step.
        if (countLabelsShort && joinCounts) {
            countLabelsShort = false;
            // The number views are blanked first, because in merged mode showCount writes only to
            // the name labels.
            serviceCountView.setText(null);
            feedbackCountView.setText(null);
            showCount(serviceCountView, serviceCountNameView, R.string.services, serviceCount);
            showCount(feedbackCountView, feedbackCountNameView, R.string.feedback, feedbackCount);
        } else if (!countLabelsShort && !joinCounts) {
            countLabelsShort = true;
            // Back in short mode, the numbers return to their own views and the labels get their
            // plain names again.
            showCount(serviceCountView, serviceCountNameView, R.string.services, serviceCount);
            showCount(feedbackCountView, feedbackCountNameView, R.string.feedback, feedbackCount);
            serviceCountNameView.setText(R.string.services);
            feedbackCountNameView.setText(R.string.feedback);
        }
    }

    @Override
    public void onServiceSelected(Service service) {
        Account account = App.getAppState().account;
        // Anonymous users and any role except 1 can order. The service is stored as current and
        // the order bar is shown, with padding so it does not cover the list.
        if (account == null || 1 != account.role) {
            App.getAppState().currentService = service;
            orderLayout.setVisibility(View.VISIBLE);
            listView.setPadding(0, 0, 0, orderHeight);
            orderDescription.setText(String.format(App.getAppContext().getString(R.string.for_service_format), service.procedureName));
        }
    }

    @Override
    public void onServiceArtworkClicked(Service service, int position) {
        Artwork artwork = new Artwork(service, position);
        navigate(ActivityMain.Screen.ARTWORK_COLLECTION, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE, artwork);
    }

    @Override
    public void handleResult(int reqId, Object... params) {
        switch (reqId) {
            case 2: {
                // A null answer skips the update but still dismisses the shared progress dialog.
                Service[] services = (Service[]) params;
                if (services != null) {
                    serviceAdapter.setServices(services);
                    serviceCount = services.length;
                    showCount(serviceCountView, serviceCountNameView, R.string.services, serviceCount);
                }
                UiHelper.dismissProgress(getMainActivity());
                break;
            }
            case 3: {
                // params holds [0] the feedback page, [1] the total count, [2] the page count and
                // [3] the page index. With 3 pages, index 1 leaves more (2 < 3) and index 2 ends
                // them (3 < 3 is false).
                Feedback[] feedbacks = (Feedback[]) params[0];
                int pageCount = (Integer) params[2];
                feedbackPage = (Integer) params[3];
                // more pages remain while the current page is not the last one
                hasMoreFeedback = feedbackPage + 1 < pageCount;
                // Each page is appended, so the feedback list grows as more pages load.
                feedbackAdapter.addFeedbacks(feedbacks);
                feedbackCount = (Integer) params[1];
                showCount(feedbackCountView, feedbackCountNameView, R.string.feedback, feedbackCount);
                // Clearing the flag lets loadMoreFeedback request the next page.
                loadingFeedback = false;
                break;
            }
            case 1:
                // The fresh specialist replaces the shared one, so getSpecialist and later screens
                // see the updated data.
                App.getAppState().selectedSpecialist = (Specialist) params[0];
                bindSpecialist(App.getAppState().selectedSpecialist);
                break;
            case 4:
                Day today = (Day) params[0];
                // A null day means the specialist does not work today.
                if (today == null) {
                    timeView.setText(R.string.day_off);
                    break;
                }
                timeView.setText(today.workingPeriod());
                break;
            case 5: {
                // Reads the favorite state back from the selected specialist and re-enables the
                // button that was disabled on click.
                favoriteButton.setSelected(getSpecialist().isFavorite());
                favoriteButton.setClickable(true);
                break;
            }
        }
    }

    @Override
    public void handleError(int reqId, ua.com.calvino.model.Error error) {
        // Errors for ids 1 and 4 are ignored. A services error still dismisses the progress
        // dialog, and a feedback error clears the loading flag so a later call can retry.
        switch (reqId) {
            case 2:
                UiHelper.dismissProgress(getMainActivity());
                break;
            case 3:
                loadingFeedback = false;
                break;
            case 5: {
                favoriteButton.setClickable(true);
                UiHelper.showErrorDialog(getActivity(), error, null);
                break;
            }
        }
    }

    @Override
    public void onReset() {
        // After a reset, favorite is shown only for role 2 and hidden for everyone else, including
        // anonymous users.
        if (App.getAppState().account != null && 2 == App.getAppState().account.role) {
            favoriteButton.setVisibility(View.VISIBLE);
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    public void loadMoreFeedback() {
        // Calls made while a page is loading are dropped. Otherwise the next page is requested;
        // after page 0 has arrived this asks for page 1. hasMoreFeedback is not checked here.
        if (!loadingFeedback) {
            feedbackRequest.setPage(feedbackPage + 1);
            addPendingRequest(App.getApiClient().requestFeedbacks(feedbackRequest), 3);
            loadingFeedback = true;
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lblSpecDetPhone:
                // Dials the number currently shown in the phone view; this listener is set only
                // outside the profile subclass.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneView.getText().toString(), null)));
                break;
            case R.id.lblSpecDetTitle:
                // Tapping the title expands the bar again, with animation.
                appBar.setExpanded(true, true);
                break;
            case R.id.btnSpecDetBack:
                getActivity().onBackPressed();
                break;
            case R.id.tabSpecDetServiceNum:
                serviceTab.setSelected(true);
                feedbackTab.setSelected(false);
                listView.setAdapter(serviceAdapter);
                break;
            case R.id.tabSpecDetFeedbackNum:
                serviceTab.setSelected(false);
                feedbackTab.setSelected(true);
                listView.setAdapter(feedbackAdapter);
                // Moving to feedback hides the order bar, drops its padding and clears the service
                // highlight. The current service in app state is not cleared here.
                orderLayout.setVisibility(View.GONE);
                listView.setPadding(0, 0, 0, 0);
                serviceAdapter.clearSelection();
                break;
            case R.id.layoutSpecDetDescription:
                // Toggles between the default and expanded line limits and flips the arrow icon to
                // match.
                if (descriptionExpanded) {
                    descriptionView.setMaxLines(descriptionDefaultMaxLines);
                    expandIcon.setImageResource(R.drawable.ic_more_down);
                    descriptionExpanded = false;
                } else {
                    descriptionView.setMaxLines(descriptionExpandedMaxLines);
                    expandIcon.setImageResource(R.drawable.ic_more_up);
                    descriptionExpanded = true;
                }
                break;
            case R.id.lblSpecDetAddress:
                navigate(ActivityMain.Screen.SPECIALIST_LOCATION, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE);
                break;
            case R.id.btnSpecDetFavorite:
                favoriteButton.setClickable(false);
                SpecialistServiceBase specialist = getSpecialist();
                // A null isFavorite means the flag was never set, so an add request is sent;
                // otherwise the stored value is inverted and sent as an update.
                if (specialist.isFavorite == null)
                    addPendingRequest(App.getApiClient().requestAddToFavorite(specialist), 5);
                else
                    addPendingRequest(App.getApiClient().requestUpdateFavorite(specialist, !specialist.isFavorite()), 5);
                break;
            case R.id.order_layout:
                // Anonymous users are sent to the start screen before ordering; signed-in users go
                // straight to the calendar.
                if (App.getAppState().account == null) {
                    navigate(ActivityMain.Screen.START_FROM_SPEC, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE);
                } else {
                    navigate(ActivityMain.Screen.ORDER_CALENDAR, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE);
                }
                break;
        }
    }
}
