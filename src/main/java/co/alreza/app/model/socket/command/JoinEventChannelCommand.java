/*
 * Builds a join request for an event channel and decides how far back the server should resend
 * changes. The constructor scans the event's participants for an active entry of the current user,
 * then compares that entry's update time with the event's stored channel sync time to choose
 * updatedAfter.
 */
package co.alreza.app.model.socket.command;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.gson.Exclude;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.Participant;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.socket.message.Content;
import co.alreza.app.model.socket.message.SocketCommand;

import java.util.List;

public class JoinEventChannelCommand extends SocketCommand {

    @Exclude
    private boolean userJoined = false;

    public JoinEventChannelCommand(String channelId) {
        messageType = "JoinEventChannelCommand";
        content = new Content(channelId);

        List<Participant> eventParticipants = TripUtils.getEventParticipants(channelId);
        long userParticipantUpdateTime = 0;
        for (Participant participant : eventParticipants) {

            // An entry counts only if the user id matches, deleted is null or false, and the state
            // is not Declined. The first match wins, and its updatedAt is kept, or 0 when null.
            if (participant.getUserId().equals(User.currentUser().userId)
                && (participant.getDeleted() == null || !participant.getDeleted())
                && !ParticipantState.Declined.name().equals(participant.getState())) {

                userJoined = true;
                userParticipantUpdateTime = participant.getUpdatedAt() != null ? participant.getUpdatedAt() : 0;
                break;
            }
        }

        // The sync time is 0 when the event is not stored locally or has no sync time.
        Event event = VDDbHelper.getEventDao().load(channelId);
        long channelSyncTime = event != null && event.getChannelSyncTime() != null
                ? event.getChannelSyncTime() : 0;

        // not joined, or joined after the last channel sync: sync from the last sync time
        if (!userJoined || channelSyncTime < userParticipantUpdateTime) {
            content.updatedAfter = channelSyncTime;
        } else {
            // Example: joined with updatedAt 2000 and sync time 1500 sends 1500, because 1500 <
            // 2000; with sync time 3000 it sends no cutoff. If the user has not joined, it sends
            // the sync time, or 0 when none is stored.
            content.updatedAfter = null;
        }
    }
}
