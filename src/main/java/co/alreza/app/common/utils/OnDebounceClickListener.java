package co.alreza.app.common.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class OnDebounceClickListener implements View.OnClickListener {

    /** Debounce threshold value in milliseconds.
     * Click events received within this interval after the last handled one
     * are ignored.
     */
    private static final long DEFAULT_DEBOUNCE_THRESHOLD = 1000L;


    /** Timestamp when last registered click event was created. */
    private long lastClickTime = 0L;

    /**
     * Debounced {@link View.OnClickListener#onClick(View)} method.
     *
     * @param v Argument for {@link View.OnClickListener#onClick(View)} method.
     */
    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(final View v) {
        // The first click always passes. The timestamp is taken after the handler returns, so the
        // 1000 ms window counts from the end of handling. elapsedRealtime is not affected by
        // wall-clock changes. State is per listener instance.
        if (lastClickTime == 0
                || (SystemClock.elapsedRealtime() - lastClickTime > DEFAULT_DEBOUNCE_THRESHOLD)) {

         onDebouncedClick(v);
            lastClickTime = SystemClock.elapsedRealtime();

        }

    }
}
