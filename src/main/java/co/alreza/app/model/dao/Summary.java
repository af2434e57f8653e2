/*
 * Plain entity that SummaryDao maps to the SUMMARY table, one column per field. Every field is
 * boxed, so a NULL column is read back as null instead of zero. id stays null until the row is
 * inserted; then SummaryDao writes the new row id into it.
 */
package co.alreza.app.model.dao;

/**
 * Ride totals of one calendar year.
 */
public class Summary {

    /**
     * Row key. Null means not stored yet, and SummaryDao.hasKey tests exactly this.
     */
    private Long id;
    private Integer year;
    private Integer workoutCount;
    private Integer duration;
    private Double distance;
    private Integer calories;
    private Integer totalAscent;

    public Summary() {
    }

    /**
     * The parameter order must match the column order in which SummaryDao.readEntity passes
     * values. Most parameters are Integer, so swapping two of them still compiles but stores
     * values in the wrong fields.
     */
    public Summary(Long id, Integer year, Integer workoutCount, Integer duration, Double distance, Integer calories, Integer totalAscent) {
        this.id = id;
        this.year = year;
        this.workoutCount = workoutCount;
        this.duration = duration;
        this.distance = distance;
        this.calories = calories;
        this.totalAscent = totalAscent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getWorkoutCount() {
        return workoutCount;
    }

    public void setWorkoutCount(Integer workoutCount) {
        this.workoutCount = workoutCount;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getCalories() {
        return calories;
    }

    public void setCalories(Integer calories) {
        this.calories = calories;
    }

    public Integer getTotalAscent() {
        return totalAscent;
    }

    public void setTotalAscent(Integer totalAscent) {
        this.totalAscent = totalAscent;
    }


}
