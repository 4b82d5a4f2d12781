/*
 * Shows one visit passed in through the fragment arguments: specialist details, service, brand,
 * price, duration, date and a status header. At most one action button is shown. The feedback
 * button opens the feedback screen over this one. The cancel button sends a cancel request with a
 * progress dialog; on success it sets the visit's order status to 3 and goes back. On error it
 * dismisses the progress and shows an error dialog.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import glide.transformations.CropCircleTransformation;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Visit;
import ua.com.calvino.model.json.JsBodyCancelOrder;
import ua.com.calvino.ui.adapter.VisitListAdapter;

public class VisitFragment extends RequestFragment implements View.OnClickListener {

    private static final String ArgVisit = "VisitArgument";

    /**
     * Stores the visit as a Serializable under ArgVisit so createView can read it back from the
     * arguments.
     */
    public static VisitFragment newInstance(Visit visit) {
        Bundle arg = new Bundle();
        arg.putSerializable(ArgVisit, visit);

        VisitFragment fragment = new VisitFragment();
        fragment.setArguments(arg);

        return fragment;
    }

    private Visit visit;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        visit = (Visit)getArguments().getSerializable(ArgVisit);
        // Without a visit in the arguments, no view is created.
        if(null == visit) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_visit, container, false);

        ((ImageButton)view.findViewById(R.id.btnServTypeBack)).setOnClickListener(this);
        getMainActivity().lockDrawer();

        // The avatar URL is resized to the medium size before loading and then cropped to a
        // circle.
        Glide.with(this)
            .load(UiHelper.resizeImageUrl(visit.specAvatarUrl, UiHelper.ImageSize.MEDIUM))
            .bitmapTransform(new CropCircleTransformation(getMainActivity()))
            .into((ImageView)view.findViewById(R.id.avatar));

        TextView name = (TextView)view.findViewById(R.id.name);
        name.setTypeface(Fonts.primary);
        name.setText(visit.specName);

        TextView address = (TextView)view.findViewById(R.id.address);
        address.setTypeface(Fonts.primary);
        address.setText(visit.address);

        RatingBar rate = (RatingBar)view.findViewById(R.id.rating);
        rate.setRating(visit.rating);

        TextView phone = (TextView)view.findViewById(R.id.phone);
        phone.setTypeface(Fonts.accent);
        phone.setText(visit.phone);

        TextView status = (TextView) view.findViewById(R.id.statusText);
        status.setTypeface(Fonts.primary);
        // Feedback is possible only when bindStatus returns false for this order status and the
        // visit has no feedback yet. The same call also styles the header, delimiter and status
        // text.
        boolean canSendFeedback = !VisitListAdapter.bindStatus(visit.orderStatus, view.findViewById(R.id.header_bg), view.findViewById(R.id.statusDelimited), status, View.INVISIBLE,  R.color.dark80)
                && !visit.hasFeedback;

        TextView serviceTitle = (TextView)view.findViewById(R.id.service_name);
        serviceTitle.setTypeface(Fonts.primary);
        serviceTitle.setText(visit.service);

        TextView cosmetics = (TextView)view.findViewById(R.id.brand);
        cosmetics.setTypeface(Fonts.primary);
        cosmetics.setText(visit.brand);

        TextView price = (TextView)view.findViewById(R.id.price);
        price.setTypeface(Fonts.secondary);
        // The price is truncated to an int before formatting, so 349.9 shows as 349.
        price.setText(String.format(getString(R.string.price_format), (int)visit.price));

        TextView duration = (TextView)view.findViewById(R.id.duration);
        duration.setTypeface(Fonts.accent);
        duration.setText(UiHelper.formatDuration(visit.duration));

        TextView visitDateTitle = (TextView)view.findViewById(R.id.date_title);
        visitDateTitle.setTypeface(Fonts.primary);

        TextView visitDate = (TextView)view.findViewById(R.id.visit_date);
        visitDate.setTypeface(Fonts.primary);
        visitDate.setText(UiHelper.formatDateTime(visit.time));

        // The action area appears when feedback is possible or the order status is 0 or 1. When
        // feedback is possible, the feedback button is shown instead of the cancel button.
        if(canSendFeedback || 0 == visit.orderStatus || 1 == visit.orderStatus) {
            view.findViewById(R.id.action_area).setVisibility(View.VISIBLE);
            TextView btnAction = (TextView)view.findViewById(canSendFeedback ? R.id.send_feedback : R.id.cancel);
            btnAction.setTypeface(Fonts.primary);
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(this);
        }

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Visit details";
    }

    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
        ActivityMain mainActivity = getMainActivity();
        UiHelper.dismissProgress(mainActivity);
        UiHelper.showErrorDialog(mainActivity, error, null);
    }

    @Override
    public void handleResult(int requestCode, Object... args) {
        // The cancel request is the only one this screen sends, so any result is taken as a
        // successful cancel. Neither the request code nor the arguments are read.
        visit.orderStatus = 3;
        UiHelper.dismissProgress(getMainActivity());
        getMainActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnServTypeBack:
                getActivity().onBackPressed();
                break;
            case R.id.cancel:
                JsBodyCancelOrder body = new JsBodyCancelOrder(visit.id);
                addPendingRequest(App.getApiClient().requestCancelOrder(body), 0);
                UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
                break;
            case R.id.send_feedback:
                // The visit is passed to the feedback screen, which is added over this one so that
                // back returns here.
                navigate(ActivityMain.Screen.FEEDBACK, ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE, visit);
                break;
        }
    }
}
