/*
 * Shows the rider's rank as "rank/total", taken from RankingUpdateEvent posts on the EventBus
 * rather than from workout callbacks. attach subscribes this handler and detach unsubscribes it.
 * Until the first event arrives, the value shows the base placeholder.
 */
package co.alreza.app.model.customdisplay;

import android.annotation.SuppressLint;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.model.event.RankingUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DisplayRankingHandler extends DisplayValueHandler {

    @Override
    protected void initialize() {
        super.initialize();
        delegate.setTitle(VDApplication.getInstance().getString(R.string.display_ranking));
    }

    @Override
    public void attach(DisplayValueHandlerDelegate delegate) {
        super.attach(delegate);
        // EventBus refuses a second registration of the same subscriber, so attach must not be
        // called twice without a detach in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("ResourceType")
    public void onRankingUpdate(RankingUpdateEvent rankingUpdateEvent) {
        // A rank of 3 out of 12 shows as "3/12".
        String value = rankingUpdateEvent.getRank() + "/" + rankingUpdateEvent.getTotal();
        this.delegate.setValue(value);
    }
}
