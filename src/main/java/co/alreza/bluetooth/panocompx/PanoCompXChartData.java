/*
 * Holds one chart sample: speed and distance as Double, and cadence, altitude, heart rate and time
 * offset as Integer, each read and written through plain accessors.
 */
package co.alreza.bluetooth.panocompx;

public class PanoCompXChartData {

    /**
     * Boxed types let any field stay null when no value was set. Unboxing a null getter result
     * into a primitive throws NullPointerException.
     */
    private Double speed;
    private Double distance;
    private Integer cadence;
    private Integer altitude;
    private Integer heartRate;
    private Integer timeOffset;

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getCadence() {
        return cadence;
    }

    public void setCadence(Integer cadence) {
        this.cadence = cadence;
    }

    public Integer getAltitude() {
        return altitude;
    }

    public void setAltitude(Integer altitude) {
        this.altitude = altitude;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(Integer timeOffset) {
        this.timeOffset = timeOffset;
    }

}
