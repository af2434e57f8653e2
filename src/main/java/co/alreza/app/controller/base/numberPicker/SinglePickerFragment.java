package co.alreza.app.controller.base.numberPicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.model.container.PickerValues;

/**
 * Dialog with a title and one number picker, with the picker's unit label beside it. OK reports
 * the chosen value to the listener.
 */
public class SinglePickerFragment extends DialogFragment {

    private PickerValues pickerValues;
    private OnValueSetListener listener;

    /**
     * The title travels in the arguments. The values and the listener are held in fields.
     */
    public static SinglePickerFragment newInstance(@StringRes int title, PickerValues pickerValues, OnValueSetListener listener) {
        SinglePickerFragment fragment = new SinglePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("argument_title", title);
        fragment.setArguments(bundle);
        fragment.pickerValues = pickerValues;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated after a rotation or a process restore, the fields are empty: the picker
        // closes instead of showing, and the user opens it again.
        if (pickerValues == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_single_picker, null);
        ((TextView) dialogView.findViewById(R.id.picker_title)).setText(getArguments().getInt("argument_title"));

        final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
        picker.setMinValue(pickerValues.getMin());
        picker.setMaxValue(pickerValues.getMax());
        picker.setValue(pickerValues.getValue());
        // A label of 0 means the value has no unit.
        if (pickerValues.getLabel() != 0) {
            ((TextView) dialogView.findViewById(R.id.picker_label)).setText(pickerValues.getLabel());
        }

        dialogView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits a value still being typed into the picker.
                picker.clearFocus();
                listener.onValueSet(picker.getValue());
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
}
