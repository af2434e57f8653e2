package co.alreza.app.controller.base.numberPicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.model.container.PickerValues;

/**
 * Dialog with two number pickers side by side, each followed by the unit that the caller puts in
 * the arguments ("arg_lpicker_unit", "arg_rpicker_unit"; a missing unit shows nothing). OK reports
 * the two values as ints, or as one decimal number whose right picker is the digit after the point
 * (12 and 5 give 12.5).
 */
public class TwoPickersFragment extends DialogFragment {

    public interface OnIntValueSetListener {
        void onIntValuesSet(int left, int right);
    }

    public interface OnDoubleValueSetListener {
        void onDoubleValuesSet(double... values);
    }

    private PickerValues leftValues;
    private PickerValues rightValues;
    private OnIntValueSetListener intListener;
    private OnDoubleValueSetListener doubleListener;

    public TwoPickersFragment configure(PickerValues left, PickerValues right, OnIntValueSetListener listener) {
        leftValues = left;
        rightValues = right;
        intListener = listener;
        return this;
    }

    public TwoPickersFragment configure(PickerValues left, PickerValues right, OnDoubleValueSetListener listener) {
        leftValues = left;
        rightValues = right;
        doubleListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a rotation or a process restore, the fields are empty: the picker
        // closes instead of showing, and the user opens it again.
        if (leftValues == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_two_pickers, null);
        final NumberPicker leftPicker = setupPicker(dialogView, R.id.left_picker, leftValues);
        final NumberPicker rightPicker = setupPicker(dialogView, R.id.right_picker, rightValues);
        ((TextView) dialogView.findViewById(R.id.left_picker_unit)).setText(getArguments().getString("arg_lpicker_unit"));
        ((TextView) dialogView.findViewById(R.id.right_picker_unit)).setText(getArguments().getString("arg_rpicker_unit"));

        dialogView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftPicker.clearFocus();
                rightPicker.clearFocus();
                if (intListener != null) {
                    intListener.onIntValuesSet(leftPicker.getValue(), rightPicker.getValue());
                } else {
                    doubleListener.onDoubleValuesSet(Double.parseDouble(leftPicker.getValue() + "." + rightPicker.getValue()));
                }
                dismiss();
            }
        });
        dialogView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity(), R.style.CustomDialogStyle)
                .setView(dialogView)
                .create();
    }

    private NumberPicker setupPicker(View dialogView, int pickerId, PickerValues values) {
        NumberPicker picker = (NumberPicker) dialogView.findViewById(pickerId);
        picker.setMinValue(values.getMin());
        picker.setMaxValue(values.getMax());
        picker.setValue(values.getValue());
        return picker;
    }
}
