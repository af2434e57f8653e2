/*
 * Shows the wall-clock time as HH:mm in the default locale and refreshes it on minute boundaries
 * through an Android Handler. initialize draws the time at once, schedules a first update at the
 * start of the next minute, and then repeats every minute. detach removes all pending callbacks,
 * so it must follow attach, when the Handler exists.
 */
package co.alreza.app.model.customdisplay;

import android.os.Handler;

import co.alreza.app.R;
import co.alreza.app.VDApplication;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class DisplayClockHandler extends DisplayValueHandler {

    private Handler handler;
    private SimpleDateFormat timeFormat;

    @Override
    public void attach(DisplayValueHandlerDelegate delegate) {
        super.attach(delegate);
    }

    @Override
    protected void initialize() {
        // The base initialize is skipped, because the real time replaces the placeholder at once.
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_clock));

        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // A no-argument Handler posts to the Looper of the calling thread, so attach must run on a
        // thread with a Looper.
        handler = new Handler();

        DateTime now = DateTime.now();
        delegate.setValue(timeFormat.format(now.toDate()));
        // first refresh at the start of the next minute, then once a minute
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delegate.setValue(timeFormat.format(DateTime.now().toDate()));
                handler.postDelayed(this, 60000);
            }
        }, (60 - now.getSecondOfMinute()) * 1000);
    }

    @Override
    public void detach() {
        super.detach();
        // A null token removes every pending callback, which stops the self-reposting runnable.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        timeFormat = null;
    }
}
