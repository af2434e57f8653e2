package co.alreza.app.controller.base.numberPicker;

import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.NumberPicker;

import co.alreza.app.R;
import co.alreza.app.model.container.PickerValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TwoPickersFragmentTest {

    @Test
    public void distancePickersReturnTheChosenDecimalNumber() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final double[][] chosen = new double[1][];
        // As AddRideActivity opens it for 12.5 km: whole part and one decimal digit.
        TwoPickersFragment fragment = new TwoPickersFragment().configure(
                new PickerValues(12, 1000, 0, 0), new PickerValues(5, 9, 0, 0),
                new TwoPickersFragment.OnDoubleValueSetListener() {
                    @Override
                    public void onDoubleValuesSet(double... values) {
                        chosen[0] = values;
                    }
                });
        Bundle args = new Bundle();
        args.putString("arg_rpicker_unit", "km");
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "distance");
        ShadowLooper.idleMainLooper();

        Dialog dialog = fragment.getDialog();
        ((NumberPicker) dialog.findViewById(R.id.left_picker)).setValue(42);
        ((NumberPicker) dialog.findViewById(R.id.right_picker)).setValue(7);
        dialog.findViewById(R.id.ok_btn).performClick();

        assertArrayEquals(new double[]{42.7}, chosen[0], 0);
    }
}
