/*
 * Shows a paged list of feedback for a specialist details screen: the loaded rows plus one
 * trailing loader row while the host's hasMoreFeedback is true. Binding the loader row calls
 * host.loadMoreFeedback, so scrolling to the end requests the next page, and addFeedbacks appends
 * the results and refreshes. Each feedback row shows the name, a relative or formatted date and a
 * circle-cropped avatar loaded by Glide. The text is preceded by a star image rendered from an
 * off-screen RatingBar and cached per rating value.
 */
package ua.com.calvino.ui.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Feedback;
import ua.com.calvino.ui.SpecialistDetailsFragment;

public class FeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Feedback> feedbacks;
    private DateFormat dateFormat = SimpleDateFormat.getDateInstance();
    /**
     * One bitmap per rating value, shared by every row with that rating, so each star image is
     * rendered only once.
     */
    private Map<Integer, Bitmap> ratingBitmaps = new TreeMap<>();
    private int ratingPadding = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.details_feedback_rating_padding);
    private final SpecialistDetailsFragment host;

    public FeedbackAdapter(SpecialistDetailsFragment host) {
        this.host = host;
        feedbacks = new ArrayList<>();
    }

    private String formatDate(long milliseconds) {
        // Today's times show the "today" string. A time that becomes today when one day is added
        // shows "yesterday", e.g. a post from 20 hours ago made before midnight. Anything else
        // uses the default locale date format.
        return DateUtils.isToday(milliseconds) ? App.getInstance().getString(R.string.today) :
                DateUtils.isToday(milliseconds + DateUtils.DAY_IN_MILLIS) ?
                        App.getInstance().getString(R.string.yesterday) :
                        dateFormat.format(new Date(milliseconds));
    }

    @Override
    public int getItemCount() {
        // The extra row exists only while the host expects more feedback, so it disappears once
        // hasMoreFeedback is false and the list is refreshed.
        return feedbacks.size() + (host.hasMoreFeedback ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a feedback row; type 1 is the single loader row at the end.
        return position < feedbacks.size() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? new FeedbackHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback, parent, false)) :
                new LoaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loader, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < feedbacks.size()) {
            App app = App.getInstance();
            Feedback r = feedbacks.get(position);
            FeedbackHolder h = (FeedbackHolder) holder;
            h.nameView.setText(r.name);
            // The leading "*" is a placeholder character that the ImageSpan below covers, so the
            // stars sit inline before the text.
            SpannableString feedback = new SpannableString("*" + r.feedbackText);
            Bitmap ratingBitmap = ratingBitmaps.get(r.rating);
            if (ratingBitmap == null) {
                // The RatingBar is inflated without a parent, measured unconstrained, laid out by
                // hand with extra right spacing, and its drawing cache is taken as the bitmap.
                RatingBar stars = (RatingBar) LayoutInflater.from(app)
                        .inflate(R.layout.view_rating, null);
                stars.setRating(r.rating);
                stars.setDrawingCacheEnabled(true);
                stars.setPadding(0, 0, ratingPadding, 0);
                stars.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                stars.layout(0, 0, ratingPadding + stars.getMeasuredWidth(), stars.getMeasuredHeight());
                stars.buildDrawingCache();
                ratingBitmap = stars.getDrawingCache();
                ratingBitmaps.put(r.rating, ratingBitmap);
            }
            feedback.setSpan(new ImageSpan(app, ratingBitmap, ImageSpan.ALIGN_BASELINE),
                    0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.feedbackView.setText(feedback);
            h.whenView.setText(formatDate(r.timeMilliseconds));
            Glide
                    .with(app)
                    .load(r.avatarUrl)
                    .bitmapTransform(new CropCircleTransformation(app))
                    .into(h.avatarView);
        } else host.loadMoreFeedback();
    }

    public void addFeedbacks(Feedback[] feedbacks) {
        // A null page adds nothing but still refreshes, which also removes the loader row if
        // hasMoreFeedback has turned false.
        if (feedbacks != null) this.feedbacks.addAll(Arrays.asList(feedbacks));
        notifyDataSetChanged();
    }

    class FeedbackHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private final TextView whenView;
        private final TextView feedbackView;
        private final ImageView avatarView;

        public FeedbackHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.name);
            nameView.setTypeface(Fonts.primary);
            whenView = (TextView) itemView.findViewById(R.id.when);
            whenView.setTypeface(Fonts.accent);
            feedbackView = (TextView) itemView.findViewById(R.id.feedback);
            feedbackView.setTypeface(Fonts.primary);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        }

        @Override
        public void onClick(View v) {
        }
    }

    class LoaderHolder extends RecyclerView.ViewHolder {

        public LoaderHolder(View itemView) {
            super(itemView);
        }
    }
}
