/*
 * Lets the user rate a visit and leave a comment. newInstance puts the visit in the arguments
 * under the key "Visit", and createView reads it back and locks the drawer. Moving the rating bar
 * shows a matching label in the status view. Send submits the rating and comment with id 0 and
 * shows progress. On success the visit is marked as having feedback and the screen closes; on
 * failure an error dialog is shown.
 */
package ua.com.calvino.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Visit;
import ua.com.calvino.model.json.JsBodySendFeedback;

/**
 * Setup your feedback via this fragment.
 */
public class FeedbackFragment extends RequestFragment implements View.OnClickListener,
        RatingBar.OnRatingBarChangeListener {

    private RatingBar ratingBar;
    private TextView statusView;
    private Visit visit;
    private TextView commentView;

    /**
     * Returns the label for ratings 1 to 5 and null for any other value, such as 0.
     */
    private String ratingText(int rating) {
        String text = null;

        switch (rating) {
            case 1:
                text = getString(R.string.rating1);
                break;
            case 2:
                text = getString(R.string.rating2);
                break;
            case 3:
                text = getString(R.string.rating3);
                break;
            case 4:
                text = getString(R.string.rating4);
                break;
            case 5:
                text = getString(R.string.rating5);
                break;
        }

        return text;
    }

    /**
     * Creates new feedback fragment for the specified visit.
     * @param  visit visit to provide feedback for
     * @return created feedback fragment
     */
    public static FeedbackFragment newInstance(Visit visit) {
        Bundle args = new Bundle();
        // The key must match the one createView reads; a fragment made without this method has no
        // arguments to read.
        args.putSerializable("Visit", visit);
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // getArguments returns null when the fragment was not created through newInstance, which
        // would throw here.
        visit = (Visit) getArguments().getSerializable("Visit");
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        ImageButton btn = (ImageButton) rootView.findViewById(R.id.btnServTypeBack);
        btn.setOnClickListener(this);
        // The drawer is locked while feedback is being entered.
        getMainActivity().lockDrawer();

        TextView txt = (TextView) rootView.findViewById(R.id.lblSpecDetTitle);
        txt.setTypeface(Fonts.primary);

        TextView button = (TextView) rootView.findViewById(R.id.send);
        button.setTypeface(Fonts.primary);
        button.setOnClickListener(this);

        commentView = (TextView) rootView.findViewById(R.id.comment);
        commentView.setTypeface(Fonts.primary);

        statusView = (TextView) rootView.findViewById(R.id.feedback_status);
        statusView.setTypeface(Fonts.primary);

        ratingBar = (RatingBar) rootView.findViewById(R.id.rating);
        ratingBar.setOnRatingBarChangeListener(this);

        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "Feedback";
    }

    @Override
    public void onClick(View v) {
        ActivityMain parent = getMainActivity();
        switch (v.getId()) {
            case R.id.btnServTypeBack:
                parent.onBackPressed();
                break;

            case R.id.send:
                if (visit != null) {
                    // The float rating is truncated, so a half star is dropped: 3.5 is sent as 3.
                    int rating = (int) ratingBar.getRating();
                    // A zero rating means no stars were chosen, and send then does nothing and
                    // gives no message.
                    if (rating != 0) {
                        UiHelper.hideKeyboard(parent);
                        JsBodySendFeedback request = new JsBodySendFeedback(
                                visit.id, rating, commentView.getText().toString());
                        addPendingRequest(App.getApiClient().requestSendFeedback(request), 0);
                        // The progress dialog is closed in handleError or handleResult.
                        UiHelper.showProgressById(parent, R.string.pleaseWait);
                    }
                }
                break;
        }
    }

    /*
     * Handle all errors that can occur
     * @see
     * ua.com.calvino.ui.RequestFragment#handleError(int, ua.com.calvino.model.Error)
     */
    @Override
    public void handleError(int id, ua.com.calvino.model.Error error) {
        ActivityMain parent = getMainActivity();
        UiHelper.dismissProgress(parent);
        UiHelper.showErrorDialog(parent, error, null);
    }

    @Override
    public void handleResult(int id, Object... result) {
        // The flag is set on the visit read from the arguments before the screen closes.
        visit.hasFeedback = true;
        UiHelper.dismissProgress(getMainActivity());
        getMainActivity().onBackPressed();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser) {
            // Full opacity makes the status label fully visible from the first user change onward.
            statusView.setAlpha(1f);
            // Changes made in code, not by the user, leave the status text as it was.
            statusView.setText(ratingText((int) rating));
        }
    }
}
