/*
 * Shows a modal loading dialog whose image spins in eight discrete steps rather than smoothly. The
 * context must be an Activity: setShowing checks that it is not finishing, and the back key
 * finishes it. Callers toggle the dialog with setShowing, which calls show or dismiss only when
 * the state actually changes. Each show starts the animation again.
 */
package co.alreza.app.ui.custom.viewmodel.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import co.alreza.app.R;

public class LoadingDialog extends Dialog {

    /**
     * Kept as a Context but cast to Activity in onKey and setShowing, so any other kind of context
     * throws ClassCastException there.
     */
    private Context activity;
    /**
     * Number of steps in one animation cycle, used by the interpolator in show().
     */
    private final int frameCount = 8;
    private boolean cancelable = false;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading);

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the host activity as well as closing the dialog. Returning true
                // for every key consumes all key events, not only back.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((Activity) activity).finish();
                    dismiss();
                }
                return true;
            }
        });
        // cancelable is never changed from false, so the dialog cannot be cancelled the usual way;
        // the key listener above handles back instead.
        setCancelable(cancelable);
    }

    public void setShowing(boolean isShow) {
        // Does nothing while the activity is finishing, so no window is shown or dismissed as it
        // goes away.
        if (!((Activity) activity).isFinishing()) {
            if (!isShow && isShowing()) {
                dismiss();
            } else if (isShow && !isShowing()) show();
        }
    }

    @Override
    public void show() {
        super.show();
        Animation rotateSlowly = AnimationUtils.loadAnimation(activity, R.anim.rotate_loading);
        rotateSlowly.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Quantizes progress: with frameCount 8, v = 0.30 gives floor(2.4) / 8 = 0.25, so
                // the rotation jumps in eighths.
                return (float) Math.floor(v * frameCount) / frameCount;
            }
        });
        // The view exists because super.show() has run onCreate; the layout must contain
        // loadingImage, or startAnimation throws NullPointerException.
        View imageView = this.findViewById(R.id.loadingImage);
        imageView.startAnimation(rotateSlowly);
    }

}
