/*
 * A plain holder for one CADENCE_DETAIL row: a MAC address key, a wheel size and a bike model,
 * with no database access of its own.
 */
package co.alreza.app.model.dao;

/**
 * A speed/cadence sensor's wheel settings, keyed by the sensor's MAC address.
 */
public class CadenceDetail {

    private String macAddress;
    /**
     * Boxed so that a row with a NULL WHEEL_SIZE reads back as null and not as 0.
     */
    private Integer wheelSize;
    private String bikeModel;

    public CadenceDetail() {
    }

    public CadenceDetail(String macAddress, Integer wheelSize, String bikeModel) {
        this.macAddress = macAddress;
        this.wheelSize = wheelSize;
        this.bikeModel = bikeModel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(Integer wheelSize) {
        this.wheelSize = wheelSize;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }


}
