package co.alreza.app.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.alreza.app.model.event.NetWorkStatusUpdateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives CONNECTIVITY_ACTION and posts whether a network is connected now, so the web socket
 * can reconnect when the network comes back.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        EventBus.getDefault().post(new NetWorkStatusUpdateEvent(networkInfo != null && networkInfo.isConnected()));
    }
}
