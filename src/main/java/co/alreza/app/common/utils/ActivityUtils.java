/*
 * Static helpers used by activities: hiding the soft keyboard, finishing with a slide-out
 * animation, showing VDAlertDialog error or message dialogs, looping a blink animation on a view
 * and adding a 1 dp elevation. Each dialog helper posts its work through runOnUiThread, so callers
 * may invoke it from any thread while the activity is alive. The other helpers act directly and
 * are meant for the UI thread.
 */
package co.alreza.app.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import co.alreza.app.R;
import co.alreza.app.ui.custom.viewmodel.dialog.VDAlertDialog;

public class ActivityUtils {

    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Uses the window token of the decor view's root, so the keyboard closes whichever view
        // inside the window holds focus; flag 0 requests no special hide behaviour.
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public static void finishWithTransition(Activity currentActivity) {
        currentActivity.finish();
        // Called right after finish() so the exit animation applies to this closing transition:
        // the screen underneath holds still while this one slides out to the right.
        currentActivity.overridePendingTransition(R.anim.hold,
                R.anim.slide_out_right);
    }

    public static void showActionDialog(final Activity activity, final View.OnClickListener listener) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VDAlertDialog dialog = new VDAlertDialog(activity);
                // Same generic error title, text and icon as showDismissDialog, but here the OK
                // button also runs the caller's listener.
                dialog.setTitle(activity.getString(R.string.error_occured)).setMessage(activity.getString(R.string.unexpecte_error)).setIcon(R.drawable.ic_error_red).setPositiveButton(activity.getString(R.string.ok),listener);
                dialog.show();
            }
        });
    }

    public static void showDismissDialog(final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VDAlertDialog dialog = new VDAlertDialog(activity);
                dialog.setTitle(activity.getString(R.string.error_occured)).setMessage(activity.getString(R.string.unexpecte_error)).setIcon(R.drawable.ic_error_red).setPositiveButton(activity.getString(R.string.ok), null);
                dialog.show();
            }
        });
    }

    public static void showMessageDialog(final Activity activity, final String title, final String message) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses only the caller's title and message; no icon or button is set here.
                VDAlertDialog dialog = new VDAlertDialog(activity);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.show();
            }
        });
    }

    public static void startBlinking(final View view, final Context context) {

        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.blink);
        animation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // restart the blink with a fresh animation so it repeats endlessly
                Animation nextAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
                // Reattaching this same listener to every fresh animation is what chains the
                // blinks one after another.
                nextAnimation.setAnimationListener(this);
                view.startAnimation(nextAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void applyElevation(View view, Activity activity) {
        // setElevation exists only from API 21, so older devices get no shadow; 1 dp is converted
        // to pixels for the activity's density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(Utils.dpToPx(1.0F, activity));
        }
    }
}
