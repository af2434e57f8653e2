/*
 * Participant states, each paired with the string resource id used to show it. fromName maps a
 * stored name back to its state.
 */
package co.alreza.app.model.enumtype;

import co.alreza.app.R;

/**
 * Participant states with their display string resources.
 */

public enum ParticipantState {
    Joined(R.string.joined),
    Invited(R.string.invited),
    Processing(R.string.processing),
    Declined(R.string.declined),
    Request(R.string.request);

    private int stringResId;
    private ParticipantState(int resId) {
        stringResId = resId;
    }

    public int getStringResId() {
        return stringResId;
    }

    /**
     * valueOf needs the exact, case-sensitive constant name, such as "Joined"; any other name
     * throws IllegalArgumentException.
     */
    public static ParticipantState fromName(String name) {
        return valueOf(name);
    }
}
