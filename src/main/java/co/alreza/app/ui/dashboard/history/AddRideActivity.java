/*
 * Lets the user log a ride by hand. The date, duration and distance fields each open a picker
 * dialog, and each picker's listener writes the chosen value into the activity's fields and
 * updates the matching text. The toolbar's right button checks that a distance and a duration are
 * set. If they are, it saves a new Workout in one database transaction and posts a
 * WorkoutUpdateEvent so history screens can reload; if not, it shows an error dialog. Closing and
 * a successful save both go through finish, which plays the close animation.
 */
package co.alreza.app.ui.dashboard.history;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.ActivityUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.common.utils.WorkoutUtils;
import co.alreza.app.controller.base.DatePickerFragment;
import co.alreza.app.controller.base.TwoButtonToolbarActivity;
import co.alreza.app.controller.base.numberPicker.TwoPickersFragment;
import co.alreza.app.model.container.PickerValues;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.event.WorkoutUpdateEvent;
import co.alreza.bluetooth.types.UnitType;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class AddRideActivity extends TwoButtonToolbarActivity implements View.OnFocusChangeListener {

    private TextView dateView, durationView, distanceView;
    /**
     * year, month and day hold the ride date, with a 1-based month as Joda reports it (January is
     * 1). hours and minutes hold the last picked duration and only seed the duration picker.
     */
    private int year, month, day, hours, minutes;
    /**
     * Whole seconds of the ride, 0 until a duration is picked. isRideValid requires at least 1.
     */
    private int durationSeconds = 0;
    /**
     * Distance in the region's unit, miles or km, as picked. saveWorkout converts it to km before
     * storing.
     */
    private double distance = 0;

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        setToolbarTitle(getString(R.string.title_add_ride));
        getRightButton().setText(R.string.done_button);
        getRightButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setVisibility(View.VISIBLE);
        getLeftImageButton().setImageResource(R.drawable.ic_toolbar_close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_ride);

        setupToolbar();

        // Init views
        dateView = (TextView) findViewById(R.id.date);
        // The date text and fields start at today, so a save has a date even if the picker is
        // never opened.
        dateView.setText(DateTime.now().toString("yyyy/MM/dd"));
        year = DateTime.now().getYear();
        month = DateTime.now().getMonthOfYear();
        day = DateTime.now().getDayOfMonth();
        dateView.setOnFocusChangeListener(this);

        durationView = (TextView) findViewById(R.id.duration);
        durationView.setText(String.format("0 %1$s 0 %2$s",
                        getString(R.string.unit_hour),
                        getString(R.string.unit_minute))
        );
        durationView.setOnFocusChangeListener(this);

        distanceView = (TextView) findViewById(R.id.distance);
        distanceView.setText(String.format("%s %s", Utils.formatOneDecimal(0.0), Utils.getDistanceUnitShort()));
        distanceView.setOnFocusChangeListener(this);
    }

    public void onAddRideDateClick(View view) {
        showDatePicker();
    }

    public void onAddRideDurationClick(View view) {
        showDurationPicker();
    }

    public void onAddRideDistanceClick(View view) {
        showDistancePicker();
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Turning focus into a click lets a field reached by focus traversal open its picker the
        // same way a tap does. Losing focus does nothing.
        if (focused) {
            view.performClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any picker dialogs still attached under the three tags are removed in one transaction.
        // commitAllowingStateLoss is used because by onStop the state may already be saved, and a
        // plain commit would throw then.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (getFragmentManager().findFragmentByTag("add_ride_date") != null) {
            transaction.remove(getFragmentManager().findFragmentByTag("add_ride_date"));
        }
        if (getFragmentManager().findFragmentByTag("add_ride_duration") != null) {
            transaction.remove(getFragmentManager().findFragmentByTag("add_ride_duration"));
        }
        if (getFragmentManager().findFragmentByTag("add_ride_distance") != null) {
            transaction.remove(getFragmentManager().findFragmentByTag("add_ride_distance"));
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
    }

    @Override
    protected void onToolBarRightButtonClick() {
        // The activity closes only after a valid save. An invalid ride keeps the screen open with
        // the error dialog.
        if (isRideValid()) {
            saveWorkout();
            this.finish();
        } else {
            ActivityUtils.showMessageDialog(AddRideActivity.this, getString(R.string.add_ride_error_title), getString(R.string.add_ride_error_message));
        }
    }

    @Override
    protected void onToolBarLeftImageButtonClick() {
        this.finish();
    }

    private void saveWorkout() {
        VDDbHelper.getDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                Workout workout = Workout.newWorkout();
                workout.setName(workout.getNameReturnDefaultIfNameEqualsNull());
                // The end time is the chosen date at the current hour and minute, and the start is
                // the duration earlier: 1 h 30 min puts it 5,400,000 ms before. The largest
                // pickable duration, 399 h 59 min, is 1,439,940,000 ms, which still fits the int
                // product.
                workout.setEndDateTime(new DateTime(year, month, day, DateTime.now().getHourOfDay(), DateTime.now().getMinuteOfHour()));
                workout.setStartDateTime(new DateTime(workout.getEndDateTime().getMillis() - (1000 * durationSeconds)));
                // Distance is stored in kilometres, so a value picked in miles is converted first.
                workout.setDistance(Preferences.getUnitForRegion() == UnitType.IMPERIAL ? Utils.milesToKm(distance) : distance);
                workout.setDuration(durationSeconds);

                // Duration in hours: 5400 s gives 1.5, so 20 km averages about 13.3 km/h. A zero
                // duration leaves speed and calories at 0 instead of dividing by zero.
                double duration = ((double) workout.getDuration()) / (1.0 * 3600);
                workout.setAverageSpeed(duration > 0 ? workout.getDistance() / duration : 0);
                workout.setCalories(workout.getAverageSpeed() > 0 ? WorkoutUtils.calcCaloriesFromSpeed(workout.getAverageSpeed(), workout.getDuration()) : 0);
                workout.setLocationUploaded(true);
                workout.setChartDataUploaded(true);

                workout.saveAndUpdateSummary();

                // Posted inside the transaction runnable after saveAndUpdateSummary, so
                // subscribers reload only once the workout and summary are written.
                EventBus.getDefault().post(new WorkoutUpdateEvent());
            }
        });
    }

    private DatePickerFragment.OnDateSetListener dateListener = new DatePickerFragment.OnDateSetListener() {
        @Override
        public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear arrives 0-based, as Calendar uses it. Going through Calendar and
            // DateTime yields the 1-based month kept in the month field, so 0 becomes 1 for
            // January.
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            DateTime dateTime = new DateTime(c.getTimeInMillis());
            dateView.setText(dateTime.toString("yyyy/MM/dd"));
            AddRideActivity.this.year = year;
            month = dateTime.getMonthOfYear();
            day = dayOfMonth;
        }
    };

    private TwoPickersFragment.OnIntValueSetListener durationListener = new TwoPickersFragment.OnIntValueSetListener() {
        @Override
        public void onIntValuesSet(int hours, int minutes) {
            AddRideActivity.this.hours = hours;
            AddRideActivity.this.minutes = minutes;
            // 1 h 30 min gives 3600 + 1800 = 5400 seconds.
            AddRideActivity.this.durationSeconds = (AddRideActivity.this.hours * 3600) + (AddRideActivity.this.minutes * 60);
            String hourStr = String.valueOf(AddRideActivity.this.hours);
            String minuteStr = String.valueOf(AddRideActivity.this.minutes);

            durationView.setText(String.format("%1$s %2$s %3$s %4$s",
                            hourStr, getString(R.string.unit_hour), minuteStr, getString(R.string.unit_minute))
            );
        }
    };

    private TwoPickersFragment.OnDoubleValueSetListener distanceListener = new TwoPickersFragment.OnDoubleValueSetListener() {
        @Override
        public void onDoubleValuesSet(double... values) {
            // Only the first value is read as the distance. The text shows it with one decimal and
            // the short unit label.
            AddRideActivity.this.distance = values[0];
            distanceView.setText(String.format("%s %s", Utils.formatOneDecimal(AddRideActivity.this.distance), Utils.getDistanceUnitShort()));
        }
    };

    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        // Fields still at 0 fall back to today. The stored month is 1-based, so it is lowered by
        // one for the picker's 0-based month.
        int y = year == 0 ? c.get(Calendar.YEAR) : year;
        int m = month == 0 ? c.get(Calendar.MONTH) : month;
        m = m > 0 ? m - 1 : m;
        int d = day == 0 ? c.get(Calendar.DAY_OF_MONTH) : day;

        DatePickerFragment.newInstance(y, m, d, dateListener).show(getSupportFragmentManager(), "add_ride_date");
    }

    private void showDurationPicker() {
        // The hours picker starts at 1 while no duration has been chosen, otherwise at the last
        // picked hours. The minutes picker starts at the last picked minutes.
        PickerValues lPickerValues = new PickerValues(
                durationSeconds == 0 ? 1 : hours,
                399,
                0,
                R.string.unit_hour
        );
        PickerValues rPickerValues = new PickerValues(
                minutes,
                59,
                0,
                R.string.unit_minute
        );

        DialogFragment fragment = new TwoPickersFragment().configure(
                lPickerValues,
                rPickerValues,
                durationListener
        );
        Bundle args = new Bundle();
        args.putString("arg_rpicker_unit", getString(R.string.unit_minute));
        args.putString("arg_lpicker_unit", getString(R.string.unit_hour));
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "add_ride_duration");
    }

    private void showDistancePicker() {
        // A distance under 0.01 opens the picker at 10.0. The number's text is split at the
        // decimal point into whole and fraction digits, so 12.5 starts the left picker at 12 and
        // the right at 5.
        double dst = this.distance < 0.01 ? 10.0 : this.distance;
        String d = String.valueOf(dst);

        String[] parts = d.split("\\.");
        PickerValues lPickerValues = new PickerValues(Integer.parseInt(parts[0]), 1000, 0, 0);
        PickerValues rPickerValues = new PickerValues(Integer.parseInt(parts[1]), 9, 0, 0);

        DialogFragment fragment = new TwoPickersFragment().configure(
                lPickerValues,
                rPickerValues,
                distanceListener
        );
        Bundle args = new Bundle();
        args.putString("arg_rpicker_unit", Utils.getDistanceUnitShort());
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "add_ride_distance");
    }

    private boolean isRideValid() {
        // The defaults of 0 fail both checks, so a ride needs at least 0.01 distance units and at
        // least one second.
        if (distance < 0.01) {
            return false;
        }
        if (durationSeconds < 1) {
            return false;
        }
        return true;
    }

}
