/*
 * Classifies a route's segments by climbing grade. analyze() walks neighbouring Coordinates,
 * measures each segment with Vincenty distance, and sorts rising segments into flat (0–4%), gentle
 * (5–8%) or steep (above 8%) classes. It then turns the class counts into percentages and divides
 * the summed distances by 1000 for the getters. Counts and distances are never reset, so one
 * instance should analyze one route.
 */
package co.alreza.app.model.elevation;

import co.alreza.app.common.utils.LocationUtils;
import co.alreza.app.model.daocustomtype.Coordinates;

import com.google.android.gms.maps.model.LatLng;

public class GradeAnalyzer {
    private int flatPercent;
    private int gentlePercent;
    private int steepPercent;

    private int flatCount;
    private int gentleCount;
    private int steepCount;

    private float flatDistance;
    private float gentleDistance;
    private float steepDistance;

    public void analyze(Coordinates coordinates) {

        LatLng stopA = coordinates.get(0).getLatLng();
        double altitudeA = coordinates.get(0).getAlt();
        // stopA and altitudeA carry the previous point, so each step measures the segment between
        // two neighbours.
        for (int i = 1; i < coordinates.size(); i++) {
            double distance = LocationUtils.vincentyDistance(stopA.latitude, stopA.longitude, coordinates.get(i).getLat(), coordinates.get(i).getLng());
            double altitudeB = coordinates.get(i).getAlt();
            stopA = coordinates.get(i).getLatLng();
            // Rise over run in percent, rounded: a 3 m climb over 50 m gives 6, which is the
            // gentle class.
            int grade = (int) Math.round((altitudeB - altitudeA) / distance * 100);
            // Segments with a negative grade fall in no class and are left out of the counts,
            // distances and total.
            if (grade >= 0) {
                if (grade <= 4) {
                    flatCount++;
                    flatDistance += distance;

                } else if (grade <= 8) {
                    gentleCount++;
                    gentleDistance += distance;

                } else {
                    steepCount++;
                    steepDistance += distance;

                }
            }
            altitudeA = altitudeB;
        }
        // The percentages are shares of segment counts, not of distance.
        float total = flatCount + gentleCount + steepCount;
        flatPercent = Math.round(((float) flatCount) / total * 100);
        gentlePercent = Math.round(((float) gentleCount) / total * 100);
        // Steep takes the remainder so the three sum to 100 when any segment is classed, e.g.
        // 1/1/1 gives 33/33/34.
        steepPercent = total == 0 ? 0 : 100 - flatPercent - gentlePercent;

        // Each distance total is divided by 1000 once, after all segments are summed.
        flatDistance = flatDistance / 1000;
        gentleDistance = gentleDistance / 1000;
        steepDistance = steepDistance / 1000;
    }

    public int getFlatPercent() {
        return flatPercent;
    }

    public int getGentlePercent() {
        return gentlePercent;
    }

    public int getSteepPercent() {
        return steepPercent;
    }

    public float getFlatDistance() {
        return flatDistance;
    }

    public float getGentleDistance() {
        return gentleDistance;
    }

    public float getSteepDistance() {
        return steepDistance;
    }
}
