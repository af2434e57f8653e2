/*
 * A sticky service that the system restarts after killing it. When it is destroyed or its task is
 * removed, it closes every GATT handle held by BTCore.
 */
package co.alreza.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import static co.alreza.bluetooth.util.UtilLog.logDebug;

public class BTService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("BTService onDestroy");
        BTCore.getInstance().closeAllGatt();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        logDebug("BTService onTaskRemoved");
        BTCore.getInstance().closeAllGatt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
