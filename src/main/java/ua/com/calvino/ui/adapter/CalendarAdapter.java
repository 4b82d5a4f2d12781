/*
 * Shows a scrollable calendar with one item per month between minDate and maxDate, each a title
 * followed by CalendarWeek rows of day cells. The constructor precomputes a MonthInfo per month
 * and renders the today and selected backgrounds into bitmaps once. setSchedule stores the working
 * schedule, and setOrders then walks the schedule days from today, collecting free half-hour slots
 * per day into slotsByDay and skipping booked orders. While binding, a day in range is bright when
 * its schedule day is working and has slots, and dimmer otherwise. setOrders returns early without
 * a schedule, so setSchedule must come first, and it reads the current service from app state.
 */
package ua.com.calvino.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ua.com.calvino.R;
import ua.com.calvino.application.App;
import ua.com.calvino.application.Fonts;
import ua.com.calvino.model.Day;
import ua.com.calvino.model.Order;
import ua.com.calvino.model.Schedule;
import ua.com.calvino.model.Service;
import ua.com.calvino.ui.UiHelper;
import ua.com.calvino.ui.view.CalendarWeek;

public class CalendarAdapter extends RecyclerView.Adapter {

    /**
     * Height of a week row in pixels, also used as the side of the two square background bitmaps.
     */
    private static final int weekDaysHeight =
            App.getAppResources().getDimensionPixelOffset(R.dimen.week_days_height);
    private static final int weekMargin =
            App.getAppResources().getDimensionPixelOffset(R.dimen.week_margin);
    private final BitmapDrawable selectedBackground;
    private final BitmapDrawable todayBackground;
    /**
     * A cell whose date equals minDate gets todayBackground, so minDate also marks today's cell.
     */
    private long minDate, maxDate;
    private View.OnClickListener dayClickListener;
    /**
     * -1 means nothing is selected; a cell is highlighted only when its computed date equals this
     * value exactly.
     */
    private long selectedDate = -1L;
    /**
     * Keys are normalized day starts and values are slot start times in milliseconds; a day with
     * no free slot has no entry, and bind shows it dimmed.
     */
    private LongSparseArray<List<Long>> slotsByDay = new LongSparseArray<>();
    private List<MonthInfo> months;
    private Schedule schedule;
    /**
     * Cursor into orders shared across successive fillSlots calls; it only moves forward, so
     * orders are expected in ascending time.
     */
    private int orderIndex;
    private Order[] orders;

    public CalendarAdapter(long minDate, long maxDate, View.OnClickListener dayClickListener) {
        Context context = App.getInstance();
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.dayClickListener = dayClickListener;
        Calendar minDateCal = new GregorianCalendar(), maxDateCal = new GregorianCalendar();
        minDateCal.setTimeInMillis(minDate);
        maxDateCal.setTimeInMillis(maxDate);
        // Months counted inclusively: with minDate in November and maxDate in February of the next
        // year, 12*1 + 1 - 10 + 1 = 4 items.
        int monthCount = 12 * (maxDateCal.get(Calendar.YEAR) - minDateCal.get(Calendar.YEAR)) +
                maxDateCal.get(Calendar.MONTH) - minDateCal.get(Calendar.MONTH) + 1;
        String[] names = App.getAppResources().getStringArray(R.array.monthsNames);
        months = new ArrayList<>(monthCount);
        // cal starts from the current time, not from minDate, and the loop below moves it forward
        // one month per step.
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        // Any first days of a month make a week row of their own, whatever the locale.
        cal.setMinimalDaysInFirstWeek(1);
        UiHelper.normalizeToUtc(cal);
        int dayOffset = 0;
        for (int i = 0; i < monthCount; i++) {
            // MonthInfo leaves cal on the month's last day; adding a month clamps, e.g. the 31st
            // of January moves to February's last day, and MonthInfo then resets it to day 1, so
            // no month is skipped.
            cal.add(Calendar.MONTH, i == 0 ? 0 : 1);
            MonthInfo mi = new MonthInfo(cal, names[cal.get(Calendar.MONTH)], dayOffset);
            // dayOffset is the schedule index of each month's first day, with schedule day 0 being
            // minDate. In the first month the days from minDate to the month end number lastDay -
            // minDay + 2; e.g. a 30-day month (lastDay 29) from the 12th gives 19, and each later
            // month adds its own day count, lastDay + 1.
            if (i == 0) dayOffset = mi.lastDay - minDateCal.get(Calendar.DATE) + 2;
            else dayOffset += mi.lastDay + 1;
            months.add(mi);
        }
        // Each drawable is drawn once into a weekDaysHeight-square bitmap and wrapped with centre
        // gravity, so every cell shares one drawable per kind; the one canvas is retargeted with
        // setBitmap.
        Canvas canvas = new Canvas();
        Drawable currentDay = ContextCompat.getDrawable(context, R.drawable.current_day);
        Bitmap currentDayB =
                Bitmap.createBitmap(weekDaysHeight, weekDaysHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(currentDayB);
        currentDay.setBounds(0, 0, weekDaysHeight, weekDaysHeight);
        currentDay.draw(canvas);
        todayBackground = new BitmapDrawable(context.getResources(), currentDayB);
        todayBackground.setGravity(Gravity.CENTER);
        Drawable selectedDay = ContextCompat.getDrawable(context, R.drawable.selected_day);
        Bitmap selectedDayB =
                Bitmap.createBitmap(weekDaysHeight, weekDaysHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(selectedDayB);
        selectedDay.setBounds(0, 0, weekDaysHeight, weekDaysHeight);
        selectedDay.draw(canvas);
        selectedBackground = new BitmapDrawable(context.getResources(), selectedDayB);
        selectedBackground.setGravity(Gravity.CENTER);
    }

    @Override
    public int getItemCount() {
        return months.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMonth((MonthHolder) holder, position);
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
        notifyDataSetChanged();
    }

    // Collects free half-hour slots of a working day, skipping times taken by orders
    private void fillSlots(Day day, Calendar cal, boolean cutCurrent) {
        // Non-working days add nothing, though the caller still advances cal past them.
        if (!day.isWorking) return;
        if (cutCurrent) {
            long date = cal.getTimeInMillis();
            // For today the start is rounded up to the next half hour, e.g. 10:12 becomes 10:30,
            // and the day start moves to that time if it is later.
            long remainder = date % (60 * 60 * 1000 / 2);
            // cal itself stays on today, so the next days keep their own dates.
            if (remainder != 0) date += 60 * 60 * 1000 / 2 - remainder;
            if (date > day.startTime.getTimeInMillis())
                day.startTime.setTimeInMillis(date);
        }
        long startInMillis = day.startTime.getTimeInMillis();
        long endInMillis = day.endTime.getTimeInMillis();
        long slotTime;
        boolean created = false;
        List<Long> daySlots = null;
        // currentService must be set before setOrders; its duration is added straight to slot
        // times in milliseconds.
        Service serv = App.getAppState().currentService;
        // The loop steps in half hours and ends once a service would run past the day's end. A
        // slot collides when its service end reaches the current order's start: it is skipped, or
        // the cursor moves on once the slot is past that order. E.g. a day 9:00–13:00, a 60-minute
        // service and an order 11:00–12:00 give slots 9:00, 9:30 and 12:00; 10:00 is dropped
        // because its end touches 11:00.
        for (slotTime = startInMillis; ; ) {
            if (orders != null && orderIndex < orders.length
                    && slotTime + serv.duration >= orders[orderIndex].time) {
                if (slotTime >= orders[orderIndex].time + orders[orderIndex].duration)
                    ++orderIndex;
                else slotTime += 60 * 60 * 1000 / 2;
            } else if (slotTime + serv.duration <= endInMillis) {
                if (!created) {
                    daySlots = new ArrayList<>();
                    // The map entry is made only once a first free slot is found; its key is cal
                    // normalized the same way the month starts are, so bind can look it up by cell
                    // date.
                    UiHelper.normalizeToUtc(cal);
                    slotsByDay.put(cal.getTimeInMillis(), daySlots);
                    created = true;
                }
                daySlots.add(slotTime);
                slotTime += 60 * 60 * 1000 / 2;
            } else break;
        }
    }

    public void setOrders(Order[] orders) {
        this.orders = orders;
        // Without a schedule the orders are only stored and no slots are built.
        if (schedule == null || schedule.days == null || schedule.days.length == 0) return;
        // schedule.days[0] is taken as today; only that first day is cut to the current time, and
        // each later day advances cal by one.
        Calendar cal = Calendar.getInstance();
        boolean cut = true;
        for (Day d : schedule.days) {
            fillSlots(d, cal, cut);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            cut = false;
        }
        notifyDataSetChanged();
    }

    public MonthHolder createHolder(ViewGroup parent, int viewType) {
        return new MonthHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_calendar_month, parent, false));
    }

    public long getMinDate() {
        return minDate;
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    public LongSparseArray<List<Long>> getSlots() {
        return slotsByDay;
    }

    public BitmapDrawable getTodayBackground() {
        return todayBackground;
    }

    public BitmapDrawable getSelectedBackground() {
        return selectedBackground;
    }

    public void bindMonth(MonthHolder holder, int position) {
        holder.bind(months.get(position));
    }

    private class MonthInfo {
        int dayOffset;
        long startMillis;
        int firstWeekday, dayOfYear, weekCount, lastDay;
        String title;

        MonthInfo(Calendar cal, String title, int dayOffset) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            this.startMillis = cal.getTimeInMillis();
            this.dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
            // DAY_OF_WEEK runs Sunday=1 to Saturday=7; (x + 5) % 7 maps Monday to 0 and Sunday to
            // 6, the column of the first day.
            this.firstWeekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            // With Monday first and a minimal first week of one day, WEEK_OF_MONTH of the last day
            // is the row count; e.g. a 31-day month starting on a Sunday needs 6 rows.
            this.weekCount = cal.get(Calendar.WEEK_OF_MONTH);
            // Zero-based index of the last day, e.g. 30 for a 31-day month.
            this.lastDay = cal.get(Calendar.DAY_OF_MONTH) - 1;
            this.title = title;
            this.dayOffset = dayOffset;
        }
    }

    /**
     * Holds the rows it has built across recycling and only adds or removes the difference for the
     * next month.
     */
    class MonthHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final LinearLayout weeksContainer;
        private int renderedWeeks = 0;

        MonthHolder(View v) {
            super(v);
            weeksContainer = (LinearLayout) v;
            titleView = (TextView) v.findViewById(R.id.name);
            titleView.setTypeface(Fonts.primary);
        }

        void bind(MonthInfo month) {
            titleView.setText(month.title);
            int theDay = 0;
            int startPos = month.firstWeekday;
            // Child 0 is the title, so week i sits at child i + 1; this removes rows above
            // weekCount when a recycled holder shows a shorter month.
            for (int e = renderedWeeks; e > month.weekCount; --e)
                weeksContainer.removeViewAt(e);
            CalendarWeek cw;
            App app = App.getInstance();
            // One LayoutParams instance is shared by all rows added in this bind.
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            weekDaysHeight);
            lp.setMargins(0, weekMargin, 0, weekMargin);
            for (int e = renderedWeeks; e < month.weekCount; ++e) {
                cw = new CalendarWeek(app);
                cw.initDayViews(Fonts.primary);
                cw.setLayoutParams(lp);
                weeksContainer.addView(cw);
            }
            renderedWeeks = month.weekCount;
            // Advances only on in-range days, so it stays aligned with schedule indices counted
            // from minDate.
            int scheduleDay = month.dayOffset;
            for (int i = 0; i < month.weekCount; ++i) {
                int color;
                cw = (CalendarWeek) weeksContainer.getChildAt(i + 1);
                for (int j = 0; j < 7; ++j) {
                    // Blank cells fill the columns before the first weekday in the first row and
                    // every column after the last day.
                    if (j < startPos || theDay > month.lastDay) {
                        cw.setDayText(j, "");
                        continue;
                    }
                    long date = month.startMillis + theDay * DateUtils.DAY_IN_MILLIS;
                    // Dates outside the range get white10; dates in range get white only when
                    // their schedule day is working and has free slots, and white50 otherwise.
                    if (date >= minDate && date <= maxDate) {
                        if (schedule != null && schedule.days != null &&
                                scheduleDay < schedule.days.length) {
                            if (schedule.days[scheduleDay].isWorking && slotsByDay.get(date) != null)
                                color = android.R.color.white;
                            else color = R.color.white50;
                            ++scheduleDay;
                        } else color = R.color.white50;
                    } else {
                        color = R.color.white10;
                    }
                    cw.setDayDetails(j, String.valueOf(theDay + 1),
                            ContextCompat.getColor(app, color), date,
                            date == selectedDate ? selectedBackground :
                                    date == minDate ? todayBackground : null, dayClickListener);
                    ++theDay;
                }
                // Only the first row starts at an offset; every later row starts at column 0.
                startPos = 0;
            }
        }
    }
}
