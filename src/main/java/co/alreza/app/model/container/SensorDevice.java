/*
 * Keeps the state of one sensor device. It starts from a Device's name, type and MAC address, and
 * offset, signal strength, battery level and firmware version are set later. Two instances count
 * as equal only when both have a non-null MAC address and the addresses match.
 */
package co.alreza.app.model.container;

import co.alreza.app.model.dao.Device;

public class SensorDevice implements Cloneable{

    public String name;
    public Integer type;
    public String macAddress;
    public Double offset;
    public Integer signalStrength;
    public int batteryLevel;
    public Integer firmwareVersion;

    /**
     * Offset, signal strength and firmware version start null and battery level starts at 0 until
     * their setters run.
     */
    public SensorDevice(Device device) {
        this.name = device.getName();
        this.type = device.getType();
        this.macAddress = device.getMacAddress();
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Double getOffset() {
        return offset;
    }

    public void setOffset(Double offset) {
        this.offset = offset;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public Integer getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Integer firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof SensorDevice)) {
            return false;
        }

        SensorDevice device = (SensorDevice) o;
        // A null address on either side makes the result unequal, even when an instance is
        // compared with itself.
        if (macAddress == null || device.macAddress == null) {
            return false;
        }

        return macAddress.equals(device.macAddress);
    }
}
