/*
 * Bottom sheet that offers two trip-type options and a cancel button. Although the class extends
 * BottomSheetDialog, its content goes into a second, inner BottomSheetDialog built in the
 * constructor. show displays that inner sheet and dismiss closes both. Callers attach actions to
 * the two options with the chained setters before showing.
 */
package co.alreza.app.ui.custom.viewmodel.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;

import co.alreza.app.R;

public class SelectTripTypeDialog extends BottomSheetDialog {
    /**
     * The dialog the user actually sees; this instance itself is never given content.
     */
    private BottomSheetDialog sheet;
    private Context context;
    private View sheetView;
    private View firstOption;
    private View secondOption;

    public SelectTripTypeDialog(Context context) {
        super(context);
        this.context = context;
        initSheet();
        setupCancelButton();
    }

    private void initSheet() {
        sheet = new BottomSheetDialog(context);
        sheet.setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sheetView = inflater.inflate(R.layout.dialog_select_trip_type, null);
        firstOption = sheetView.findViewById(R.id.select_trip_type_first_option);
        secondOption = sheetView.findViewById(R.id.select_trip_type_second_option);
        sheet.setContentView(sheetView);
    }

    private void setupCancelButton() {
        // Runs after initSheet in the constructor, so sheetView is already inflated here.
        if (sheetView == null) return;
        sheetView.findViewById(R.id.select_trip_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls this class's dismiss, which also closes the inner sheet.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        if (sheet == null) {
            return;
        }
        // Dismissing first makes a repeated show call reopen the sheet rather than act on one
        // already open.
        if (sheet.isShowing()) {
            sheet.dismiss();
        }
        sheet.show();
        if (sheet.getWindow() != null) {
            // Set after show so the window exists; the transparent background lets the layout's
            // own background show through.
            sheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void dismiss() {
        // Dismisses the outer dialog, which was never shown; the visible sheet is closed by the
        // call below.
        super.dismiss();
        if (sheet != null) {
            sheet.dismiss();
        }
    }

    public SelectTripTypeDialog setSecondOptionListener(View.OnClickListener listener) {
        // Returns this so both option listeners can be set in one chained expression.
        secondOption.setOnClickListener(listener);
        return this;
    }

    public SelectTripTypeDialog setFirstOptionListener(View.OnClickListener listener) {
        firstOption.setOnClickListener(listener);
        return this;
    }

}
