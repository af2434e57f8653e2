/*
 * Offers one shared peripheral that looks for a single service UUID. Once the base class reports
 * the device ready, it starts a heart-rate measurement command against itself. Callers get the
 * instance through scheduleDeviceReady, which creates it on the first call.
 */
package co.alreza.bluetooth.heart_rate;

import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.MGPeripheralApi;
import co.alreza.bluetooth.command.heart_rate.HeartRateMeasurementCommand;

import java.util.UUID;

public class HeartRateSensor extends MGPeripheral {

    private static HeartRateSensor instance = null;

    public static MGPeripheralApi scheduleDeviceReady() {
        if(instance == null) {
            instance = new HeartRateSensor();
        }

        return instance;
    }

    private HeartRateSensor() {
        this.serviceUuids = new UUID[]{
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
        };
    }

    @Override
    protected void onDeviceReady() {
        // The base-class ready handling runs before the measurement command is created and
        // executed.
        super.onDeviceReady();

        HeartRateMeasurementCommand cmdHRMeasurement = new HeartRateMeasurementCommand(this);
        cmdHRMeasurement.execute();
    }

}
