/*
 * Plain entity for the DEVICE table: address is the primary key and model is a non-null integer.
 * DeviceDao copies both fields to and from rows.
 */
package co.alreza.bluetooth.dao;

/**
 * The Entity representing bluetooth device used in database.
 */
public class Device {
    private String address;
    private int model;

    public Device(String address, int model) {
        this.address = address;
        this.model = model;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }
}
