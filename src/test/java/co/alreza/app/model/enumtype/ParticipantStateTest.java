package co.alreza.app.model.enumtype;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticipantStateTest {

    @Test
    public void stateFromServerNameShowsItsLabel() {
        ParticipantState state = ParticipantState.fromName("Declined");
        assertEquals("Declined", RuntimeEnvironment.getApplication().getString(state.getStringResId()));
    }
}
