/*
 * Holds one route leg: a distance and a list of steps, read through getters, with a setter only
 * for the distance.
 */
package co.alreza.app.model.jsonmodel.response.direction;

import java.util.List;

public class Leg {

    private DistanceBean distance;
    private List<Step> steps;

    public DistanceBean getDistance() {
        return distance;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public void setDistance(DistanceBean distance) {
        this.distance = distance;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing Leg instance.
     */
    public class DistanceBean {

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

}
