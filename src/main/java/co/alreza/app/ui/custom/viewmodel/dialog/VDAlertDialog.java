/*
 * Wraps an AlertDialog with a custom layout that holds an icon, title, message, close button and
 * up to two buttons. The constructor inflates the layout, builds the dialog around it and caches
 * its views, so the chained setters can be called at any point before show. The has* flags record
 * which setters were called. show reads them in updateButtons to decide which views and which
 * background to use, then displays the dialog in a transparent window. The context must be an
 * Activity, since show casts it.
 */
package co.alreza.app.ui.custom.viewmodel.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.alreza.app.R;
import co.alreza.app.ui.custom.imageView.RecyclerImageView;

public class VDAlertDialog {

    private Context context;
    private AlertDialog alertDialog;
    private AlertDialog.Builder dialogBuilder;
    private View contentView;

    private RecyclerImageView iconView;
    private ImageView closeButton;
    private TextView titleView;
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;
    private View buttonBar;

    /**
     * These flags are set only by their matching setters and never reset; updateButtons reads
     * them.
     */
    private boolean hasIcon = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    /**
     * Builds the dialog with the given context, which must be an Activity.
     */
    public VDAlertDialog(Context context) {
        // Order matters: createDialog needs contentView, and bindViews looks up views inside it.
        this.context = context;
        inflateContent();
        createDialog();
        bindViews();
    }

    private void inflateContent() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_vd_alert, null);
    }

    private void createDialog() {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(contentView);
        alertDialog = dialogBuilder.create();
    }

    private void bindViews() {
        iconView = (RecyclerImageView) contentView.findViewById(R.id.image_view);
        titleView = (TextView) contentView.findViewById(R.id.title_not_scrolling);
        messageView = (TextView) contentView.findViewById(R.id.message);
        negativeButton = (Button) contentView.findViewById(R.id.negative_button);
        positiveButton = (Button) contentView.findViewById(R.id.positive_button);
        closeButton = (ImageView) contentView.findViewById(R.id.close_button);
        buttonBar = contentView.findViewById(R.id.button_bar);
        // Default close action; setOnCancelListener replaces it with one that cancels, so the
        // cancel listener also runs.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Updates which views are showing, then shows the dialog.
     */
    public void show() {
        // The cast requires an Activity context; showing is skipped while that activity is
        // finishing.
        if (((Activity) context).isFinishing()) return;
        // Visibility is decided here at show time, so visibility changes from setters called later
        // apply only on the next show.
        updateButtons();
        // Dismissing first means a repeated show restarts the dialog rather than acting on one
        // already open.
        if(alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        alertDialog.show();
        if (alertDialog.getWindow() != null) {
            // Set after show so the window exists.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * dismiss the dialog
     */
    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Set the icon of the dialog
     */
    public VDAlertDialog setIcon(int drawableId) {
        // The icon view is made visible only in updateButtons, which checks hasIcon.
        iconView.setImageResource(drawableId);
        hasIcon = true;
        return this;
    }

    /**
     * Set the title of the dialog
     */
    public VDAlertDialog setTitle(String title) {
        // An empty title hides the title view when the dialog is shown.
        titleView.setText(title);
        return this;
    }

    /**
     * Set the message contents of the dialog
     */
    public VDAlertDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Add a positive button to the dialog.  Without a listener, clicking the button dismisses the dialog.
     */
    public VDAlertDialog setPositiveButton(String text, View.OnClickListener onClickListener) {
        positiveButton.setText(text);
        if (onClickListener != null) {
            // A given listener replaces the dismiss behavior, so it must close the dialog itself
            // if needed.
            positiveButton.setOnClickListener(onClickListener);
        } else {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        hasPositive = true;
        return this;
    }

    /**
     * Add a negative button to the dialog.  Without a listener, clicking the button dismisses the dialog.
     */
    public VDAlertDialog setNegativeButton(String text, View.OnClickListener onClickListener) {
        negativeButton.setText(text);
        if (onClickListener != null) {
            negativeButton.setOnClickListener(onClickListener);
        } else {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        // A negative button alone has no visible effect: updateButtons shows the button bar only
        // when a positive button was also set.
        hasNegative = true;
        return this;
    }

    /**
     * Makes the dialog non-cancelable; the argument is ignored.
     */
    public VDAlertDialog setCancelable(Boolean cancelable) {
        alertDialog.setCancelable(false);
        return this;
    }

    public VDAlertDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // cancel() notifies the listener and closes the dialog, unlike the default close action,
        // which only dismisses.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
        alertDialog.setOnCancelListener(onCancelListener);
        return this;
    }

    /**
     * Cases: positive and negative show both buttons, hide the close button and make the dialog
     * non-cancelable; positive only keeps the close button and drops the negative button and its
     * spacer; no positive hides the button bar and spacer2 and switches the content background to
     * the no-buttons one.
     */
    private void updateButtons() {
        if (hasIcon) {
            iconView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(titleView.getText())) {
            titleView.setVisibility(View.GONE);
        }

        if (hasPositive) {
            if (hasNegative) {
                // INVISIBLE keeps the close button's space in the layout, unlike GONE.
                closeButton.setVisibility(View.INVISIBLE);
                buttonBar.setVisibility(View.VISIBLE);
                // With two buttons, back and outside touches no longer close the dialog, so the
                // user must pick one.
                alertDialog.setCancelable(false);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                // Removing the spacer and the negative button leaves the positive button alone in
                // the bar.
                buttonBar.findViewById(R.id.spacer).setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
                buttonBar.setVisibility(View.VISIBLE);
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
            buttonBar.setVisibility(View.GONE);
            contentView.findViewById(R.id.spacer2).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_content).setBackgroundResource(R.drawable.bg_dialog_content_no_buttons);
        }
    }




}
