/*
 * Orders teammates for a ranking, with the ones further ahead sorted first. The keys are applied
 * in this order: ride status (lower first), then distance to the finish zone, then arrival time,
 * then full name. Within a status, any negative distance ranks behind every non-negative one. The
 * raw compare casts both arguments to TeammateInfo, so it is usable only on teammate lists.
 */
package co.alreza.app.common.utils.comparator;

import co.alreza.app.model.socket.message.TeammateInfo;

import java.util.Comparator;

public class EventRankingComparator implements Comparator{

    @Override
    public int compare(Object o1, Object o2) {
        return compareTeammates((TeammateInfo)o1, (TeammateInfo)o2);
    }

    /**
     * Compare 2 teammates in a trip based on ride_status & distance-to-finish-zone
     * @param teammateInfo1
     * @param teammateInfo2
     * @return negative value if teammateInfo1 is ahead of teammateInfo2
     */
    public int compareTeammates(TeammateInfo teammateInfo1, TeammateInfo teammateInfo2){

        // Ride status decides first, so a lower status always ranks ahead whatever the distances
        // are.
        if (teammateInfo1.getRideStatus() < teammateInfo2.getRideStatus()) {
            return -1;
        } else if (teammateInfo1.getRideStatus() > teammateInfo2.getRideStatus()) {
            return 1;
        } else if (teammateInfo1.getDistanceToFinishZone() < 0.0 && teammateInfo2.getDistanceToFinishZone() >= 0.0) {
            return 1;
        }else if (teammateInfo2.getDistanceToFinishZone() < 0.0 && teammateInfo1.getDistanceToFinishZone() >= 0.0) {
            return -1;
        }else if (teammateInfo1.getDistanceToFinishZone() < teammateInfo2.getDistanceToFinishZone()) {
            return -1;
        } else if (teammateInfo1.getDistanceToFinishZone().doubleValue() == teammateInfo2.getDistanceToFinishZone().doubleValue()) {
            // check arrivedTime
            if (teammateInfo1.getArrivedTime() > teammateInfo2.getArrivedTime()){
                // On equal distance, the teammate with the earlier (smaller) arrival time ranks
                // ahead. Full name breaks any remaining tie.
                return 1;
            }else if (teammateInfo1.getArrivedTime() < teammateInfo2.getArrivedTime()){
                return -1;
            }else {
                // check full_name
                return teammateInfo1.getFullName().compareTo(teammateInfo2.getFullName());
            }
        } else {
            // Reached only when d1 is greater than d2, so the farther teammate sorts after.
            return 1;
        }
    }
}
