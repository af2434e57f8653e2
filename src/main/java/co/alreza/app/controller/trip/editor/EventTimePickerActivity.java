/*
 * Lets the user pick an event start date between now and one year ahead, plus a time of day in
 * five-minute steps, and returns the choice as a string extra. readStartTime runs first in
 * onCreate because the calendar selection and styleTimePicker read selectedDay, selectedHour and
 * selectedMinute. The two listeners keep those fields current, and the Done button turns them into
 * a DateTime, refusing past times. Cancel and back both finish with RESULT_CANCELED.
 */
package co.alreza.app.controller.trip.editor;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import co.alreza.app.R;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EventTimePickerActivity extends TwoButtonToolbarActivity {
    MaterialCalendarView calendarView;
    TimePicker timePicker;
    /**
     * selectedDay holds a zero-based month, as the -1 when reading and the +1 when building the
     * result show; selectedMinute is kept as a multiple of five.
     */
    private CalendarDay selectedDay;
    private int selectedHour;
    private int selectedMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_time_picker);
        setupToolbar();
        readStartTime();

        calendarView = (MaterialCalendarView) findViewById(R.id.calendar_view);
        // Selectable dates span from now to one year from now, shown in month view.
        calendarView.state().edit().setMinimumDate(DateTime.now().toDate())
                .setMaximumDate(DateTime.now().plusYears(1).toDate())
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .commit();

        calendarView.setDateSelected(selectedDay, true);
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget,
                                   @NonNull CalendarDay date, boolean selected) {
                selectedDay = date;
            }
        });

        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // styleTimePicker limits the minute spinner to indices 0 to 11 labelled 00 to 55,
                // so the reported minute is taken as a step index and multiplied by 5; index 7
                // gives 35.
                selectedHour = hourOfDay;
                selectedMinute = minute * 5;
            }
        });
        styleTimePicker();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setToolbarTitle(getString(R.string.time));
        getRightButton().setText(R.string.done);
        getRightButton().setVisibility(View.VISIBLE);
        getLeftButton().setText(R.string.cancel);
        getLeftButton().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onToolBarRightButtonClick() {
        // The month is shifted back to 1-based for Joda. A time earlier than now, even on today's
        // date, shows an error and keeps the screen open.
        DateTime dateTime = new DateTime(selectedDay.getYear(), selectedDay.getMonth() + 1,
                selectedDay.getDay(), selectedHour, selectedMinute);
        if (dateTime.isBeforeNow()) {
            ActivityUtils.showMessageDialog(this, "", getString(R.string.err_event_start_time_before_now));
        } else {
            Intent data = new Intent();
            // dateTime.toString() gives ISO 8601 text under the same key that readStartTime parses
            // with new DateTime(String), so the value can be passed back in to preset the picker.
            data.putExtra("co.alreza.app.EXTRA_SET_START_TIME", dateTime.toString());
            setResult(RESULT_OK, data);
            closeScreen();
        }
    }

    @Override
    protected void onToolBarLeftButtonClick() {
        setResult(RESULT_CANCELED);
        closeScreen();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        closeScreen();
    }

    private void readStartTime() {
        // Without a start time the default is tomorrow at 09:00. Otherwise the hour is kept and
        // the minutes round down to a multiple of five, so 10:47 becomes 10:45.
        String startTime = getIntent().getStringExtra("co.alreza.app.EXTRA_SET_START_TIME");
        DateTime dateTime = !TextUtils.isEmpty(startTime) ?
                new DateTime(startTime):
                DateTime.now().plusDays(1);
        selectedHour = TextUtils.isEmpty(startTime) ? 9 : dateTime.getHourOfDay();
        selectedMinute = TextUtils.isEmpty(startTime) ? 0 : dateTime.getMinuteOfHour() / 5 * 5;
        selectedDay = CalendarDay.from(
                dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
    }

    private void styleTimePicker() {
        // The hour, minute and amPm spinners are found inside the TimePicker by the platform's own
        // view ids, looked up from system resources, and are then recoloured and given accent
        // dividers.
        Resources system = Resources.getSystem();
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");

        NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
        NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);

        Utils.setPickerTextColor(hourNumberPicker, getResources().getColor(R.color.colorPrimary));
        hourNumberPicker.setValue(selectedHour);

        Utils.setPickerDivider(hourNumberPicker, R.color.colorAccent);

        Utils.setPickerTextColor(minuteNumberPicker, getResources().getColor(R.color.colorPrimary));
        // Index for the minute picker, which steps in 5 minutes
        minuteNumberPicker.setValue(selectedMinute / 5);
        minuteNumberPicker.setMinValue(0);
        minuteNumberPicker.setMaxValue(11);

        // Labels run 00, 05 and so on up to 55, twelve entries that match the 0 to 11 range.
        List<String> displayedValues = new ArrayList<String>();
        for(int i = 0; i < 60; i += 5){
            displayedValues.add(String.format("%02d", i));
        }
        minuteNumberPicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        Utils.setPickerDivider(minuteNumberPicker, R.color.colorAccent);

        if (!DateFormat.is24HourFormat(this)) {
            int amPmNumberPickerId = system.getIdentifier("amPm", "id", "android");
            NumberPicker amPmNumberPicker = (NumberPicker) timePicker.findViewById(amPmNumberPickerId);
            Utils.setPickerTextColor(amPmNumberPicker, getResources().getColor(R.color.colorPrimary));
            // Index 1 marks PM, so hour 14 selects PM and hour 9 selects AM.
            amPmNumberPicker.setValue(selectedHour >= 12 ? 1 : 0);
            Utils.setPickerDivider(amPmNumberPicker, R.color.colorAccent);
        }

    }

}
