package co.alreza.app.model.jsonmodel;

/**
 * A rider's ride totals: distance in km and ascent in metres.
 */
public class WorkoutSummary {

    private Double distance;
    private Integer ascent;

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getAscent() {
        return ascent;
    }

    public void setAscent(Integer ascent) {
        this.ascent = ascent;
    }
}
