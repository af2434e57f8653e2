/*
 * Restyles a platform Dialog whose views already exist. It looks up framework view ids by name at
 * runtime, tints the title divider, hides the title template, centers and recolors the title text,
 * and sets the window background. Each lookup is guarded, so a missing id or view skips that step
 * instead of failing.
 */
package co.alreza.app.ui.custom.viewmodel.dialog;

import co.alreza.app.R;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;


public class DialogUtil {

    /**
     * Styles the dialog's title divider, title and window background.
     * @param context
     * @param dialog
     */
    public static void applyDialogStyle(Context context, Dialog dialog){
        // getIdentifier returns 0 when no resource has this name, so the check below skips
        // platforms without a title divider.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        if (dividerId != 0) {
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
            }
        }
        int textViewId = dialog.getContext().getResources().getIdentifier("android:id/title_template", null, null);
        if (textViewId > 0) {
            View title = dialog.findViewById(textViewId);
            if (title != null) {
                title.setVisibility(View.GONE);
            }
        }
        // Null when the dialog has no standard title view, in which case the title text is left
        // unstyled.
        TextView text = (TextView)dialog.findViewById(android.R.id.title);
        if(text != null){
            text.setGravity(Gravity.CENTER);
            text.setTextColor(context.getResources().getColor(R.color.light));
        }
        if(dialog.getWindow()!=null){
            dialog.getWindow().setBackgroundDrawableResource(R.color.dark);
        }
    }
}
