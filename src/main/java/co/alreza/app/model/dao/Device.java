/*
 * A plain holder for a sensor's name, MAC address and numeric type, with an empty constructor and
 * an all-fields constructor, and no database access of its own.
 */
package co.alreza.app.model.dao;

/**
 * A paired Bluetooth sensor: its name, MAC address and sensor type.
 */
public class Device {

    private String name;
    private String macAddress;
    /**
     * Boxed, so the type may be left null.
     */
    private Integer type;

    public Device() {
    }

    public Device(String name, String macAddress, Integer type) {
        this.name = name;
        this.macAddress = macAddress;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }


}
