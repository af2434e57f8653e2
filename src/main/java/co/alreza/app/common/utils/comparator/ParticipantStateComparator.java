/*
 * Sorts participants by where their state appears in a caller-supplied list of states. A state
 * earlier in the list sorts first. The raw compare casts both arguments to Participant.
 */
package co.alreza.app.common.utils.comparator;

import co.alreza.app.model.dao.Participant;

import java.util.Comparator;
import java.util.List;

public class ParticipantStateComparator implements Comparator {
    private List<String> stateOrder;

    @Override
    public int compare(Object o1, Object o2) {
        return compareByState((Participant)o1, (Participant)o2);
    }

    /**
     * Sort by state, in the order given by the list of states
     */
    public ParticipantStateComparator(List<String> stateOrder) {
        this.stateOrder = stateOrder;
    }

    public int compareByState(Participant participant1, Participant participant2) {
        // Ranks by list index. A state missing from the list gets index -1, so it sorts ahead of
        // every listed state. With ["a","b"], states b, x, a sort as x, a, b.
        return Integer.valueOf(this.stateOrder.indexOf(participant1.getState()))
                .compareTo(Integer.valueOf(this.stateOrder.indexOf(participant2.getState())));
    }
}
