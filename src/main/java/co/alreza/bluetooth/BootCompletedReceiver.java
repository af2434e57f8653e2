/*
 * Starts BTService, and with it the GATT cleanup on shutdown, whenever this receiver gets a
 * broadcast.
 */
package co.alreza.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BTService.class));
    }
}
