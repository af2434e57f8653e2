/*
 * Reacts to a broadcast by asking LocationManager whether the GPS provider is enabled, then posts
 * a GpsEnableEvent with that flag on the default EventBus so subscribers learn that GPS was
 * switched on or off.
 */
package co.alreza.app.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import co.alreza.app.model.event.GpsEnableEvent;

import org.greenrobot.eventbus.EventBus;

public class GPSChangeReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            EventBus.getDefault().post(new GpsEnableEvent(false));
        }
        else if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER) )
        {
           EventBus.getDefault().post(new GpsEnableEvent(true));
        }
    }
}
