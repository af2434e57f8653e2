package co.alreza.app.model.jsonmodel;

/**
 * A user's ride totals as the server reports them: distance in kilometres, ascent in metres.
 * Either may be null when the key is absent.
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
