/*
 * Decides which bottom-bar buttons an event viewer shows. It draws on the stored event, the
 * current user's participant and summary rows, the active workout and live teammate statuses. The
 * constructor binds the button and divider views once. Each call to updateButtons reloads the
 * event, recomputes the boolean flags kept in fields, and sets every button's visibility from
 * combinations of them. The start button text counts down to the start in days or hours, and the
 * dividers hide only when every button is hidden.
 */
package co.alreza.app.controller.trip.viewer;

import android.view.View;
import android.widget.Button;

import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.VDLog;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.EventSummaryDao;
import co.alreza.app.model.dao.ParticipantDao;
import co.alreza.app.model.enumtype.ParticipantState;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.manager.GroupRideManager;
import co.alreza.app.model.manager.WorkoutManager;
import co.alreza.app.model.socket.message.TeammateInfo;

import org.joda.time.DateTime;
import org.joda.time.Hours;

/**
 * The flags are fields, not locals. When the event cannot be loaded, updateButtons keeps the
 * values from the previous call, or false on the first call.
 */
public class EventViewerBottomButtonController {
    private boolean isRidingEvent;
    private boolean isHostOrParticipant;
    private boolean isJoin;
    private boolean isSelfEventCompleted;
    private boolean isPast;
    private boolean isPublic;
    private boolean isInvited;
    private boolean isHost;
    private boolean hasRideSummary;

    private Button startButton;
    private Button joinButton;
    private Button rankingButton;
    private Button backToRideButton;
    private Button watchButton;
    private Button declineButton;
    private View rootView;
    private String eventId;
    private View firstDivider;
    private View secondDivider;

    /**
     * Views are looked up once here, so rootView must already contain every id that findViews
     * searches for.
     */
    EventViewerBottomButtonController(View rootView, String eventId) {
        this.rootView = rootView;
        this.eventId = eventId;
        findViews();
    }

    private void findViews() {
        startButton = (Button) rootView.findViewById(R.id.start_button);
        declineButton = (Button) rootView.findViewById(R.id.decline_button);
        backToRideButton = (Button) rootView.findViewById(R.id.back_to_ride_button);
        watchButton = (Button) rootView.findViewById(R.id.watch_button);
        rankingButton = (Button) rootView.findViewById(R.id.ranking_button);
        joinButton = (Button) rootView.findViewById(R.id.join_button);
        firstDivider = rootView.findViewById(R.id.first_divider);
        // secondDivider is bound to the bottom_bar view itself, so hiding it hides that view and
        // anything inside it.
        secondDivider = rootView.findViewById(R.id.bottom_bar);
    }

    /**
     * hasGroupRiders comes from the caller and is ORed with a live-teammate check to decide
     * whether any ride info exists to watch.
     */
    public void updateButtons(boolean hasGroupRiders) {
        // Holds whole hours until the start, negative once the start has passed. It stays 0 when
        // the event is missing, which selects the plain action label.
        int daysUntilStart = 0;
        Event event = TripUtils.loadEvent(eventId);
        if(event!=null) {
            // hoursBetween truncates toward zero. For example, a start 50.8 hours away gives 50.
            daysUntilStart = Hours.hoursBetween(DateTime.now(),event.getStartDateTime()).getHours();
            // True only while the active workout is an event ride for this same event id.
            isRidingEvent = WorkoutManager.getInstance().getWorkout() != null &&
                    WorkoutManager.getInstance().getWorkout().getRideType().equals("event") &&
                    eventId.equals(WorkoutManager.getInstance().getWorkout().getEventId());
            // The event counts as past only once more than two hours have gone by since its start
            // time.
            isPast = event.getStartDateTime().plus(Hours.hours(2)).isBeforeNow();
            // A null isPrivate is treated as not public.
            isPublic = (event.getIsPrivate() != null) && !event.getIsPrivate();
            // True if any user has a non-deleted summary for this event; deleted may be null or
            // false.
            hasRideSummary = (VDDbHelper.getEventSummaryDao().queryBuilder().where(EventSummaryDao.Properties.eventIdProperty.eq(event.getId())).whereOr(EventSummaryDao.Properties.deletedProperty.isNull(),EventSummaryDao.Properties.deletedProperty.eq(false)).count())>0;

            if (User.currentUser()!=null && !User.currentUser().isGuest()) {

                // Uses unique(), so at most one non-deleted summary is expected per user and
                // event.
                EventSummary eventSummary = VDDbHelper.getEventSummaryDao().queryBuilder().where(EventSummaryDao.Properties.eventIdProperty.eq(event.getId()), EventSummaryDao.Properties.userIdProperty.eq(User.currentUser().userId)).whereOr(EventSummaryDao.Properties.deletedProperty.isNull(),EventSummaryDao.Properties.deletedProperty.eq(false)).unique();
                if (eventSummary != null) {
                    // Completion means the user's own summary reached the finish zone for the
                    // route's distance.
                    isSelfEventCompleted = (TripUtils.hasReachedFinishZone(event.getRoute().getDistance(), eventSummary.getDistanceOnPath(), eventSummary.getDistanceAfterFirstPointOnPath()));
                } else {
                    isSelfEventCompleted = false;
                }
                isHostOrParticipant = TripUtils.isUserJoined(eventId);

                // The host counts as joined without any participant row. Anyone else needs a
                // non-deleted row in the Joined state.
                isJoin = event.getHost().getUserId().equals(User.currentUser().userId) ||
                        (VDDbHelper.getParticipantDao().queryBuilder()
                                .where(ParticipantDao.Properties.EventId.eq(eventId), ParticipantDao.Properties.UserId.eq(User.currentUser().userId), ParticipantDao.Properties.Deleted.notEq(true), ParticipantDao.Properties.State.eq(ParticipantState.Joined.name()))
                                .count()) > 0;

                // Invited means a non-deleted participant row in the Invited state, which is
                // separate from Joined.
                isInvited = (VDDbHelper.getParticipantDao().queryBuilder()
                        .where(ParticipantDao.Properties.EventId.eq(eventId), ParticipantDao.Properties.UserId.eq(User.currentUser().userId), ParticipantDao.Properties.Deleted.notEq(true), ParticipantDao.Properties.State.eq(ParticipantState.Invited.name()))
                        .count()) > 0;

                isHost = (event.getHost().getUserId().equals(User.currentUser().userId));
            } else {
                // Guests and signed-out users get every user-specific flag cleared, which hides
                // start, keeps decline hidden and allows join only for public events.
                isSelfEventCompleted = false;
                isHostOrParticipant = false;
                isJoin = false;
                isInvited = false;
                isHost = false;
            }
        }
        boolean hasLiveTeammate = false;
        // The current user's own entry is skipped; with no current user, every ongoing teammate
        // counts.
        for (TeammateInfo i : GroupRideManager.getInstance().getRankedTeammates()) {
            // ride status 1: teammate is currently riding
            if ((User.currentUser() == null || !i.getUserId().equals(User.currentUser().userId)) && i.getRideStatus() == TeammateInfo.ON_GOING) {
                hasLiveTeammate = true;
            }
        }

        boolean hasRideInfo = hasGroupRiders || hasLiveTeammate;
        // Watch shows only when this user is not riding the event and someone else is riding or
        // group data exists.
        boolean watchButtonHidden = !isRidingEvent && hasRideInfo ? false : true;
        watchButton.setVisibility(watchButtonHidden?View.GONE:View.VISIBLE);
        VDLog.logDebug("EventViewerBottomButtonController","watchButtonHidden "+watchButtonHidden);

        // Ranking needs watch to be hidden, so the two never show together. It also needs at least
        // one stored summary.
        boolean rankingButtonHidden = !isRidingEvent && watchButtonHidden && hasRideSummary ? false : true;
        VDLog.logDebug("EventViewerBottomButtonController","rankingButtonHidden "+rankingButtonHidden);
        rankingButton.setVisibility(rankingButtonHidden?View.GONE:View.VISIBLE);
        // Back to ride shows exactly while this event is the active workout.
        backToRideButton.setVisibility(!isRidingEvent?View.GONE:View.VISIBLE);
        VDLog.logDebug("EventViewerBottomButtonController","backToRideButtonHidden "+(!isRidingEvent));
        // Start shows for a joined host or participant before the event is past, while not already
        // riding it and not yet finished.
        boolean startButtonHidden = !isPast && isHostOrParticipant && isJoin && !isRidingEvent && !isSelfEventCompleted ? false : true;
        VDLog.logDebug("EventViewerBottomButtonController","startButtonHidden "+startButtonHidden);
        startButton.setVisibility(startButtonHidden?View.GONE:View.VISIBLE);
        // For example, 50 hours gives the day label with 50/24 = 2, and 10 hours gives the hour
        // label with 10. Two hours or less, including negative values or a missing event, shows
        // the plain action text.
        if (daysUntilStart > 24) {
            startButton.setText(String.format(VDApplication.getInstance().getResources().getString(R.string.trip_viewer_start_day), String.valueOf(daysUntilStart / 24)));
        } else if (daysUntilStart > 2) {
            startButton.setText(String.format(VDApplication.getInstance().getResources().getString(R.string.trip_viewer_start_hour), String.valueOf(daysUntilStart)));
        } else{
            startButton.setText(VDApplication.getInstance().getText(R.string.event_action));
        }

        // Join shows for a non-host who is not yet joined, before the event is past, on a public
        // event or with an invitation.
        boolean joinButtonHidden = !isPast && !isHost  && (isPublic || isInvited) && !isJoin ? false : true;
        joinButton.setVisibility(joinButtonHidden?View.GONE:View.VISIBLE);
        VDLog.logDebug("EventViewerBottomButtonController","joinButtonHidden "+joinButtonHidden);

        // Decline shows only for a pending invitation to a not-past event that the user does not
        // host.
        boolean declineButtonHidden = !isPast && !isHost  &&  isInvited  ? false : true;
        declineButton.setVisibility(declineButtonHidden?View.GONE:View.VISIBLE);
        VDLog.logDebug("EventViewerBottomButtonController","declineButtonHidden "+declineButtonHidden);

        // Here !isRidingEvent stands for the back-to-ride button being hidden.
        if (watchButtonHidden && rankingButtonHidden && !isRidingEvent && startButtonHidden && joinButtonHidden && declineButtonHidden) {
            firstDivider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
        } else {
            firstDivider.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
        }
        VDLog.logDebug("EventViewerBottomButtonController","isPast "+isPast);
        VDLog.logDebug("EventViewerBottomButtonController","isHostOrParticipant "+isHostOrParticipant);
        VDLog.logDebug("EventViewerBottomButtonController","isJoin "+isJoin);
        VDLog.logDebug("EventViewerBottomButtonController","isRidingEvent "+isRidingEvent);
        VDLog.logDebug("EventViewerBottomButtonController","hasRideInfo "+hasRideInfo);
        VDLog.logDebug("EventViewerBottomButtonController","hasRideSummary "+hasRideSummary);

        VDLog.logDebug("EventViewerBottomButtonController","selfEventCompleted "+isSelfEventCompleted);
    }
}
