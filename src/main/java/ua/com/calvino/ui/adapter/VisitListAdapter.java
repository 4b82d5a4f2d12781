/*
 * Lists visits in a RecyclerView, each row showing date, time, duration, the specialist's avatar,
 * name, address and rating, the service, the price and a status label. bindStatus maps a visit
 * status to a background color and a label; it is static and public, so it can style any views
 * passed to it without an adapter instance. A tap on a row opens the visit screen. A tap on the
 * feedback button, shown only for status 5 visits without feedback, opens the feedback screen.
 * Both go through the owning BaseFragment with the visit passed along.
 */
package ua.com.calvino.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import glide.transformations.CropCircleTransformation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Visit;
import ua.com.calvino.ui.ActivityMain;
import ua.com.calvino.ui.BaseFragment;
import ua.com.calvino.ui.UiHelper;

public class VisitListAdapter extends RecyclerView.Adapter {

    private final List<Visit> visits;
    /**
     * Fragment used to navigate when a row or its feedback button is tapped.
     */
    private final BaseFragment fragment;

    public VisitListAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        this.visits = new ArrayList<>();
    }

    /**
     * Returns whether the status counts as active, which is every value except 5. stHideMode is
     * the visibility applied to bgView and stView for an inactive status, and defaultBgColor is a
     * color resource id. Example: status 1 gives the darkPeriwinkle background, the confirmed
     * text, both views visible and true; status 5 keeps defaultBgColor, hides both views with
     * stHideMode and returns false.
     */
    public static boolean bindStatus(int status, View itemView, View bgView, TextView stView,
                                     int stHideMode, int defaultBgColor) {
        boolean isActiveStatus = status != 5;

        // Unknown statuses keep the passed color as background
        int bgColor = defaultBgColor;
        int strid = 0;
        switch (status) {
            case 0:
                bgColor = R.color.darkPeriwinkle30;
                strid = R.string.visit_status_created;
                break;

            case 1:
                bgColor = R.color.darkPeriwinkle;
                strid = R.string.visit_status_confirmed;
                break;

            case 2:
            // Statuses 2 and 3 share the cancelled color and label.
            case 3:
                bgColor = R.color.tomato70;
                strid = R.string.visit_status_cancelled;
                break;

            case 4:
                bgColor = R.color.status_ignored_color70;
                strid = R.string.visit_status_client_ignored;
                break;
        }

        itemView.setBackgroundResource(bgColor);
        bgView.setVisibility(isActiveStatus ? View.VISIBLE : stHideMode);
        stView.setVisibility(!isActiveStatus ? stHideMode : View.VISIBLE);
        if (isActiveStatus) {
            // The label is set only for active statuses; inactive ones hide the text view instead.
            stView.setText(strid);
        }

        return isActiveStatus;
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VisitViewHolder)holder, position);
    }

    public void clearVisits() {
        // The list object is final, so it is emptied in place before the redraw.
        visits.clear();
        notifyDataSetChanged();
    }

    public void bindItem(VisitViewHolder holder, int position) {
        Context context = App.getInstance();
        Visit visit = visits.get(position);

        // Avatar
        Glide.with(context)
                .load(UiHelper.resizeImageUrl(visit.specAvatarUrl, UiHelper.ImageSize.SMALL))
                .bitmapTransform(new CropCircleTransformation(context))
                .into(holder.avatarView);

        // Main fields
        holder.dateView.setText(UiHelper.formatDayMonthShort(visit.time));
        holder.timeView.setText(UiHelper.formatTime(visit.time));
        holder.durationView.setText(UiHelper.formatDuration(visit.duration));
        holder.ratingBar.setRating(visit.rating);
        holder.nameView.setText(visit.specName);
        holder.addressView.setText(visit.address);
        holder.serviceView.setText(visit.service);
        // The price is cast to int before formatting, so any fraction is dropped.
        holder.priceView.setText(String.format(context.getString(R.string.price_format), (int)visit.price));

        // Rows use GONE as the hide mode, and charcoalGrey for statuses that have no color of
        // their own.
        boolean isActiveStatus = bindStatus(visit.orderStatus, holder.rootView, holder.statusDelimitedView, holder.statusTextView,
                View.GONE, R.color.charcoalGrey);

        // Feedback is offered only for inactive (status 5) visits that have none yet, while the
        // delimiter shows for every inactive visit.
        boolean doSendFeedback = !isActiveStatus && !visit.hasFeedback;
        holder.delimiterView.setVisibility(isActiveStatus ? View.GONE : View.VISIBLE);
        holder.feedbackButton.setVisibility(doSendFeedback ? View.VISIBLE : View.GONE);
    }

    public void setVisits(Visit[] visits) {
        this.visits.clear();
        // The contents are replaced rather than appended to; the array must not be null, since
        // Arrays.asList would throw.
        this.visits.addAll(Arrays.asList(visits));
        notifyDataSetChanged();
    }

    public VisitViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View uiView = layoutInflater.inflate(R.layout.item_visit, viewGroup, false);
        return new VisitViewHolder(uiView);
    }

    class VisitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View rootView;
        private final TextView dateView;
        private final TextView timeView;
        private final TextView durationView;
        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView addressView;
        private final RatingBar ratingBar;
        private final TextView serviceView;
        private final TextView priceView;
        private final View statusDelimitedView;
        private final View delimiterView;
        private final TextView statusTextView;
        private final View feedbackButton;

        public VisitViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            rootView.setOnClickListener(this);

            dateView = (TextView)itemView.findViewById(R.id.date);
            dateView.setTypeface(Fonts.accent);

            timeView = (TextView)itemView.findViewById(R.id.time);
            timeView.setTypeface(Fonts.primary);

            durationView = (TextView)itemView.findViewById(R.id.duration);
            durationView.setTypeface(Fonts.accent);

            avatarView = (ImageView)itemView.findViewById(R.id.avatar);

            nameView = (TextView)itemView.findViewById(R.id.name);
            nameView.setTypeface(Fonts.primary);

            addressView = (TextView)itemView.findViewById(R.id.address);
            addressView.setTypeface(Fonts.primary);

            ratingBar = (RatingBar)itemView.findViewById(R.id.rating);

            serviceView = (TextView)itemView.findViewById(R.id.service);
            serviceView.setTypeface(Fonts.secondary);

            priceView = (TextView)itemView.findViewById(R.id.price);
            priceView.setTypeface(Fonts.secondary);

            statusDelimitedView = itemView.findViewById(R.id.statusDelimited);
            delimiterView = itemView.findViewById(R.id.delimiter);
            statusTextView = (TextView)itemView.findViewById(R.id.statusText);
            statusTextView.setTypeface(Fonts.primary);

            feedbackButton = itemView.findViewById(R.id.send_feedback);
            // The row and the button share one handler, which picks the screen by the id of the
            // tapped view.
            feedbackButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap during a pending layout update has no position and is ignored.
            if (RecyclerView.NO_POSITION == getAdapterPosition())
                return;
            Visit visit = visits.get(getAdapterPosition());
            // A tap on the feedback button opens FEEDBACK; any other tap on the row opens VISIT.
            fragment.navigate(view.getId() == R.id.send_feedback ? ActivityMain.Screen.FEEDBACK : ActivityMain.Screen.VISIT,
                    ActivityMain.TransitionMode.ADD, null, ActivityMain.Animation.FADE, visit);
        }
    }
}
