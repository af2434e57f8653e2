/*
 * Shows a custom date picker in an alert dialog at the bottom of the screen, filled in from a
 * year, month and day passed through the arguments bundle. Tapping OK reports the picked date to
 * the listener and closes; Cancel only closes. `newInstance` puts the date in the bundle but the
 * listener only in a field. The picker's latest selectable date is the moment the dialog is built.
 */
package co.alreza.app.controller.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

import co.alreza.app.R;

public class DatePickerFragment extends DialogFragment
        implements DatePicker.OnDateChangedListener {

    private OnDateSetListener listener;
    private co.alreza.app.ui.custom.viewmodel.DatePicker picker;

    /**
     * The month follows Calendar's zero-based numbering, as the fallback in onCreateDialog shows:
     * January is 0 and December is 11.
     */
    public static DatePickerFragment newInstance(int year, int month, int
            day, OnDateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("argument_year", year);
        bundle.putInt("argument_month", month);
        bundle.putInt("argument_day", day);
        fragment.setArguments(bundle);
        fragment.setOnDateSetListener(listener);
        return fragment;
    }

    private void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Each change re-initialises the custom picker with the new date and registers this fragment
     * again as its change listener.
     */
    @Override
    public void onDateChanged(DatePicker datePicker, int year, int monthOfYear,
                              int dayOfMonth) {
        picker.init(year, monthOfYear, dayOfMonth, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        // Width fills the screen and height wraps the picker; set in onStart because the dialog
        // window exists by then.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        Bundle arguments = getArguments();
        // The current date is used only when a key is missing; newInstance always sets all three,
        // so these defaults apply only to arguments built another way.
        int year = arguments.getInt("argument_year", c.get(Calendar.YEAR));
        int month = arguments.getInt("argument_month", c.get(Calendar.MONTH));
        int day = arguments.getInt("argument_day", c
                .get(Calendar.DAY_OF_MONTH));

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_time_picker,
                null);
        picker = ((co.alreza.app.ui.custom.viewmodel.DatePicker) dialogView.findViewById(R.id
                .dialog_date_time_picker));

        dialogView.findViewById(R.id.ok_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a listener the OK button just closes the dialog; focus is
                        // cleared before the year, month and day are read.
                        if (listener != null) {
                            picker.clearFocus();
                            listener.onDateSet(picker.getYear(), picker.getMonth(),
                                    picker.getDayOfMonth());
                        }
                        dismiss();
                    }
                });

        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        picker.init(year, month, day, this);
        picker.setTextColor(getResources().getColor(android.R.color.black));
        picker.setDividerColor(R.color.app_primary);
        // Limits the picker to dates up to now, measured when the dialog is created rather than
        // when it is shown.
        picker.setMaxDate(System.currentTimeMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.CustomDialogStyle);
        builder.setView(dialogView);
        Dialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Combined with the full-width layout from onStart, this places the dialog along the
        // bottom edge.
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
