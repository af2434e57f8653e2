/*
 * Models a cycling speed/cadence sensor as a lazily created singleton that lists service 0x1816 in
 * serviceUuids. When the device becomes ready, it starts a CSCMeasurementCommand to receive
 * measurements.
 */
package co.alreza.bluetooth.cycling_speed_cadence;

import co.alreza.bluetooth.MGPeripheral;
import co.alreza.bluetooth.MGPeripheralApi;
import co.alreza.bluetooth.command.cycling_speed_cadence.CSCMeasurementCommand;

import java.util.UUID;

public class SpeedCadenceSensor extends MGPeripheral {
    private SpeedCadenceSensor() {
        serviceUuids = new UUID[] {UUID.fromString("00001816-0000-1000-8000-00805f9b34fb")};
    }

    @Override
    protected void onDeviceReady() {
        // Runs the base class's ready handling before starting measurements.
        super.onDeviceReady();

        CSCMeasurementCommand cscMeasurementCommand = new CSCMeasurementCommand(this);
        // A new command is built on each ready event, so its previous-sample state starts empty.
        cscMeasurementCommand.execute();
    }

    private static SpeedCadenceSensor instance = null;

    /**
     * Returns the one shared instance, creating it on the first call.
     */
    public static MGPeripheralApi scheduleDeviceReady() {
        if (instance == null) {
            instance = new SpeedCadenceSensor();
        }

        return instance;
    }
}
