/*
 * Books a visit with the viewed specialist through three chained requests. createView reads the
 * specialist and the service from the app state and asks for the month schedule. That result
 * builds the CalendarAdapter from today to the last schedule day and asks for the orders in that
 * span. The orders result fills the adapter and selects the first day. Tapping a day lists its
 * slots, tapping a slot enables the order button, and the order request sends that slot's time and
 * then opens the visit list.
 */
package ua.com.calvino.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.AppFormats;
import ua.com.calvino.application.AppState;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Order;
import ua.com.calvino.model.Schedule;
import ua.com.calvino.model.json.JsBodyCreateOrder;
import ua.com.calvino.model.json.JsBodyGetOrdersForSpecialist;
import ua.com.calvino.ui.adapter.CalendarAdapter;
import ua.com.calvino.ui.view.CalendarWeek;

/**
 * Month calendar of the viewed specialist with the free slots for the chosen service; a chosen
 * slot is booked for the logged-in account.
 */
public class VisitCalendarFragment extends RequestFragment implements View.OnClickListener {

    private RecyclerView list;
    /**
     * Built only when the schedule result arrives; the orders result, selectDay and selectSlot all
     * use it.
     */
    private CalendarAdapter adapter;
    private TextView dayView;
    private LinearLayout slotsView;
    private Button orderButton;
    /**
     * The highlighted slot view; its tag holds the slot time in ms. The order button is enabled
     * only while this is set.
     */
    private TextView selectedSlot;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visit_calendar, container, false);
        AppState appState = App.getAppState();

        view.findViewById(R.id.btnCalendarBack).setOnClickListener(this);
        getMainActivity().lockDrawer();

        TextView title = (TextView) view.findViewById(R.id.lblCalendarTitle);
        title.setTypeface(Fonts.primary);
        // selectedSpecialist and currentService must be set before this screen opens; either one
        // being null throws here.
        title.setText(appState.selectedSpecialist.fullName());

        TextView service = (TextView) view.findViewById(R.id.lblCalendarService);
        service.setTypeface(Fonts.primary);
        service.setText(appState.currentService.procedureName + ", "
                + String.format(getString(R.string.price_format), appState.currentService.price));

        // Weekday names, Monday first as in the month rows.
        String[] names = DateFormatSymbols.getInstance(AppFormats.locale).getShortWeekdays();
        String[] weekDays = new String[7];
        // Index 0 of the symbols array is unused, and Calendar numbers Sunday 1 to Saturday 7. For
        // example, i=0 gives 1%7+1=2 (Monday), i=5 gives 7 (Saturday) and i=6 gives 7%7+1=1
        // (Sunday).
        for (int i = 0; i < 7; i++)
            weekDays[i] = names[(i + 1) % 7 + 1];
        CalendarWeek week = (CalendarWeek) view.findViewById(R.id.weekCalendar);
        week.initDayViews(Fonts.primary);
        week.setWeekDaysText(weekDays);

        list = (RecyclerView) view.findViewById(R.id.listCalendar);
        list.setLayoutManager(new LinearLayoutManager(App.getAppContext()));

        dayView = (TextView) view.findViewById(R.id.lblCalendarDay);
        dayView.setTypeface(Fonts.primary);
        slotsView = (LinearLayout) view.findViewById(R.id.slotsCalendar);

        orderButton = (Button) view.findViewById(R.id.btnCalendarOrder);
        orderButton.setTypeface(Fonts.primary);
        // Stays disabled until a slot is chosen.
        orderButton.setEnabled(false);
        orderButton.setOnClickListener(this);

        // Request codes: 0 schedule, 1 orders, 2 new order. The orders are asked for only once
        // the schedule is known.
        addPendingRequest(App.getApiClient().requestMonthSchedule(appState.selectedSpecialist.id), 0);
        // The dialog stays up through both the schedule and the orders requests; it is dismissed
        // by the orders result, the order result or an error.
        UiHelper.showProgressById(getActivity(), R.string.pleaseWait);

        return view;
    }

    @Override
    protected String getScreenName() {
        return "Order calendar";
    }

    // Shows the free slots of a day; day keys are the base times the adapter uses
    private void selectDay(long date) {
        // The date must match one of the adapter's day keys exactly, because the slot lookup below
        // uses that exact value.
        adapter.setSelectedDate(date);
        adapter.notifyDataSetChanged();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        dayView.setText(UiHelper.formatDayMonth(cal));

        // Choosing a day drops any earlier slot choice, so the button cannot book a slot from
        // another day.
        selectedSlot = null;
        orderButton.setEnabled(false);
        slotsView.removeAllViews();
        List<Long> slots = adapter.getSlots().get(date);
        // A day with no entry shows an empty slot row.
        if (slots != null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.calendarSlotPadding);
            for (Long slot : slots) {
                TextView slotView = new TextView(getActivity());
                slotView.setPadding(padding, padding, padding, padding);
                slotView.setTypeface(Fonts.primary);
                slotView.setTextColor(Color.WHITE);
                slotView.setText(UiHelper.formatTime(new Date(slot)));
                // The slot time read back later by selectSlot and the order request.
                slotView.setTag(slot);
                slotView.setOnClickListener(this);
                slotsView.addView(slotView);
            }
        }
    }

    private void selectSlot(TextView slotView) {
        // Only one slot is highlighted at a time, so the earlier one loses its background first.
        if (selectedSlot != null)
            UiHelper.setBackgroundCompat(selectedSlot, null);
        selectedSlot = slotView;
        UiHelper.setBackgroundCompat(slotView, adapter.getSelectedBackground());

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis((Long) slotView.getTag());
        // The label now shows the slot's time as well as its day.
        dayView.setText(UiHelper.formatDayMonthTime(cal));
        orderButton.setEnabled(true);
    }

    @Override
    public void handleError(int requestCode, ua.com.calvino.model.Error error) {
        ActivityMain mainActivity = getMainActivity();
        UiHelper.dismissProgress(mainActivity);
        UiHelper.showErrorDialog(mainActivity, error, null);
    }

    @Override
    public void handleResult(int requestCode, Object... args) {
        AppState appState = App.getAppState();
        switch (requestCode) {
            case 0:
                Schedule schedule = (Schedule) args[0];
                // Schedule day i is today plus i days, so the calendar runs from today's base time
                // to the last schedule day.
                Calendar cal = Calendar.getInstance();
                UiHelper.normalizeToUtc(cal);
                long minDate = cal.getTimeInMillis();
                // With 30 schedule days, for example, maxDate is minDate plus 29 days, which is
                // the base time of the last day.
                long maxDate = minDate + (schedule.days.length - 1) * DateUtils.DAY_IN_MILLIS;

                adapter = new CalendarAdapter(minDate, maxDate, this);
                adapter.setSchedule(schedule);
                list.setAdapter(adapter);

                // The orders span ends one day past maxDate, so it covers the whole last day.
                addPendingRequest(App.getApiClient().requestOrdersForSpecialist(new JsBodyGetOrdersForSpecialist(
                        appState.selectedSpecialist.id, minDate, maxDate + DateUtils.DAY_IN_MILLIS)), 1);
                break;
            case 1:
                // The orders come as the result array itself, or null when there are none; the
                // adapter needs them sorted by time.
                Order[] orders = (Order[]) args;
                if (orders != null)
                    Arrays.sort(orders, new Comparator<Order>() {
                        @Override
                        public int compare(Order a, Order b) {
                            // Long.compare orders the times ascending without the overflow that
                            // subtracting two longs could hit.
                            return Long.compare(a.time, b.time);
                        }
                    });
                adapter.setOrders(orders);
                // Today, the first day, is selected only once the orders are in, so its slots are
                // shown straight away.
                selectDay(adapter.getMinDate());
                UiHelper.dismissProgress(getMainActivity());
                break;
            case 2:
                // The new visit is shown in the visit list.
                UiHelper.dismissProgress(getMainActivity());
                // The drawer selection moves to the visits item to match the screen that opens
                // next.
                getMainActivity().setSelectedMenuItem(R.id.menuItemMyVisits);
                navigate(ActivityMain.Screen.VISIT_LIST, ActivityMain.TransitionMode.REPLACE, ActivityMain.Screen.POP_ALL,
                        ActivityMain.Animation.FADE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCalendarBack:
                getMainActivity().onBackPressed();
                break;
            case R.id.btnCalendarOrder:
                AppState appState = App.getAppState();
                // Booked for the logged-in account, so the account must be non-null. selectedSlot
                // is non-null here, because the button is enabled only after selectSlot has set
                // it.
                JsBodyCreateOrder body = new JsBodyCreateOrder(appState.selectedSpecialist.id,
                        appState.currentService.serviceId, appState.account.id, (Long) selectedSlot.getTag(),
                        appState.currentService.duration, appState.currentService.price);
                // The order result goes to the code 2 branch of handleResult.
                addPendingRequest(App.getApiClient().requestCreateOrder(body), 2);
                UiHelper.showProgressById(getActivity(), R.string.pleaseWait);
                break;
            default:
                // Day cells and slot views both carry their time in the tag.
                if (v.getParent() == slotsView)
                    selectSlot((TextView) v);
                else
                    selectDay((Long) v.getTag());
        }
    }
}
