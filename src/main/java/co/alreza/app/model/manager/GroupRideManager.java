/*
 * Tracks live standings in a group ride using two maps keyed by user id, one for active and one
 * for finished riders, and re-sorts the active ones into a ranked list whenever positions change.
 * startEvent must run first: it creates the maps, loads stored summaries, starts a 3-second
 * liveness check and subscribes to EventBus, whose teammate updates arrive on the main thread.
 * startTracking then adds the own rider and hooks into workout and location updates, each of which
 * re-ranks and broadcasts over the web socket. When the workout stops or tracking ends, finishRide
 * stores the own summary, decides arrival or retirement and posts it; reset clears everything.
 */
package co.alreza.app.model.manager;

import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.SphericalUtil;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.comparator.EventRankingComparator;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.EventSummaryDao;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.LocationDataDao;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.event.GroupRideSummariesUpdateEvent;
import co.alreza.app.model.event.RankingUpdateEvent;
import co.alreza.app.model.event.RideInfoUpdateEvent;
import co.alreza.app.model.event.SimpleUserUpdateEvent;
import co.alreza.app.model.event.WebSocketStatusUpdateEvent;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.server.Server;
import co.alreza.app.model.server.VDCallBack;
import co.alreza.app.model.socket.WebSocketManager;
import co.alreza.app.model.socket.command.BroadcastCommand;
import co.alreza.app.model.socket.command.MuteCommand;
import co.alreza.app.model.socket.message.RideInfo;
import co.alreza.app.model.socket.message.SocketCommand;
import co.alreza.app.model.socket.message.TeammateInfo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class GroupRideManager extends AbstractWorkoutManagerListener implements VDLocationListener {
    private static GroupRideManager instance;

    /**
     * Ranked riders by user id, including ones marked completed, which stay here with distance to
     * finish zero; null before startEvent and after reset.
     */
    private Map<String, TeammateInfo> activeTeammates;

    /**
     * Retired riders by user id; updates to them change their fields but never re-rank.
     */
    private Map<String, TeammateInfo> finishedTeammates;

    private String eventId;

    private Set<GroupRideManagerListener> listeners = new HashSet<>();

    private double routeDistance = 0L;

    /**
     * Rebuilt by updateRanking; getRankedTeammates returns this same list, not a copy.
     */
    private ArrayList<TeammateInfo> rankedTeammates;

    /**
     * Set by a workout stop; while true, own location updates are ignored and onStopped does
     * nothing. Volatile so other threads see the writes.
     */
    private volatile boolean paused = false;

    private volatile boolean active = false;

    private double currentSpeed;

    /**
     * Created by the first startEvent on that thread's Looper; runs the repeating liveness check.
     */
    private Handler handler;

    private boolean socketConnected = true;

    private GroupRideManager() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketStatusUpdate(WebSocketStatusUpdateEvent event) {
        // Resends own ride info only when the socket goes from disconnected to connected while the
        // own entry is ON_GOING; socketConnected starts true, so a disconnect must be seen first.
        if (!socketConnected && event.isConnected() && activeTeammates != null && getTeammate(User.currentUser().userId) != null
                && getTeammate(User.currentUser().userId).getRideStatus() == TeammateInfo.ON_GOING) {
            sendRideInfo();
        }
        socketConnected = event.isConnected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUsersUpdateEvent(SimpleUserUpdateEvent event) {
        // Only riders already in the active map get the new avatar and name; other users are
        // ignored.
        for (SimpleUser user : event.users) {
            TeammateInfo ti = activeTeammates.get(user.getUserId());
            if (ti != null) {
                ti.setAvatarKey(user.getUserAvatarKey());
                ti.setFullName(user.getFullName());
                activeTeammates.put(user.getUserId(), ti);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideInfoUpdated(RideInfoUpdateEvent event) {
        // Each info goes to the map already holding the user; active updates re-rank once per
        // entry, not once per batch.
        for (RideInfo rideInfo : event.rideInfos) {

            if (finishedTeammates.get(rideInfo.getUserId()) != null) {
                updateFinishedTeammate(rideInfo);
            } else {
                updateActiveTeammate(rideInfo);
                updateRanking();
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideSummariesUpdate(GroupRideSummariesUpdateEvent event) {

        // Deleted summaries drop a finished rider; other summaries finalize an active rider.
        for (EventSummary summary : event.summaries) {
            if (summary.getDeleted() != null && summary.getDeleted()) {
                if (finishedTeammates.get(summary.getUserId()) != null) {
                    finishedTeammates.remove(summary.getUserId());
                    notifyRemoved(summary.getUserId());
                }

            } else {
                // The own summary is skipped; the rest of the batch is still handled.
                if (User.currentUser().userId.equals(summary.getUserId())) {
                    continue;
                }
                summary.setEventId(eventId);
                TeammateInfo ti = activeTeammates.get(summary.getUserId());
                // Users not in the active map, including finished ones, are ignored.
                if (ti != null) {
                    ti.setDistanceOnPath(summary.getDistanceOnPath());
                    ti.setDistanceAfterFirstPointOnPath(summary.getDistanceAfterFirstPointOnPath());
                    ti.setTimeAfterFirstPointOnPath(summary.getTimeAfterFirstPointOnPath());

                    ti.setArrivedTime(summary.getArrivedTime());
                    // Reaching the finish zone keeps the rider active as completed; otherwise the
                    // rider moves to the finished map.
                    if (TripUtils.hasReachedFinishZone(routeDistance, ti.getDistanceOnPath(), ti.getDistanceAfterFirstPointOnPath())) {
                        markArrived(summary.getUserId());
                    } else {
                        markRetired(summary.getUserId());
                    }
                }

            }
        }
    }


    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static GroupRideManager getInstance() {
        if (instance == null) {
            synchronized (GroupRideManager.class) {
                if (instance == null) {
                    instance = new GroupRideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the maps, so it must precede startTracking and refresh; a new event id resets first,
     * and even the same id gets empty maps refilled from the database.
     */
    public void startEvent(String eventId) {
        if (!StringUtils.equals(eventId, this.eventId)) {
            reset();
        }
        this.eventId = eventId;
        activeTeammates = new HashMap<>();
        finishedTeammates = new HashMap<>();
        routeDistance = TripUtils.loadEvent(this.eventId).getRoute().getDistance();


        scheduleAliveCheck();
        loadTeammates();
        // Guards against registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Drops any pending check before posting a new one 3 seconds out, so only one self-reposting
     * chain runs.
     */
    private void scheduleAliveCheck() {
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        handler.postDelayed(new CheckTeammateAliveRunnable(), 3000L);
    }

    /**
     * Stops the liveness check and EventBus delivery before nulling the maps, since those
     * callbacks read the maps without null checks. The empty eventId makes mute and unmute do
     * nothing.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        activeTeammates = null;

        finishedTeammates = null;
        rankedTeammates = null;
        eventId = "";

    }

    /**
     * Sends a mute command for the current event over the web socket; sends nothing while no event
     * is set.
     */
    public void mute() {
        if (!TextUtils.isEmpty(eventId)) {
            MuteCommand command = new MuteCommand(eventId, true);
            WebSocketManager.getWebSocketManager().sendMessage(command);
        }
    }

    public void unmute() {
        if (!TextUtils.isEmpty(eventId)) {
            MuteCommand command = new MuteCommand(eventId, false);
            WebSocketManager.getWebSocketManager().sendMessage(command);
        }
    }

    /**
     * Does nothing before startEvent and runs once until stopTracking. It adds the own entry and
     * withdraws any earlier own summary, so finishRide will store a new one for this ride.
     */
    public void startTracking() {
        if (!active && activeTeammates != null) {
            active = true;
            paused = false;
            addSelfTeammate();
            deleteSelfSummary();
            WorkoutManager.getInstance().addListener(this);
            VDLocationManager.getInstance().addListener(this);
        }

    }

    /**
     * Runs finishRide regardless of paused; finishRide itself skips when a summary already exists.
     */
    public void stopTracking() {
        active = false;
        WorkoutManager.getInstance().removeListener(this);
        VDLocationManager.getInstance().removeListener(this);
        finishRide();
    }

    /**
     * Seeds both maps from this event's stored summaries that are not marked deleted, then ranks
     * them.
     */
    private void loadTeammates() {
        List<EventSummary> existingSummaries = VDDbHelper.getEventSummaryDao().queryBuilder().where(EventSummaryDao.Properties.eventIdProperty.eq(eventId))
                .whereOr(EventSummaryDao.Properties.deletedProperty.isNull(), EventSummaryDao.Properties.deletedProperty.eq(false))
                .list();
        List<TeammateInfo> eventTeammates = TripUtils.buildTeammateInfos(existingSummaries, eventId);
        for (TeammateInfo ti : eventTeammates) {
            if (ti.getRideStatus() == TeammateInfo.COMPLETED) {
                activeTeammates.put(ti.getUserId(), ti);
            } else {
                finishedTeammates.put(ti.getUserId(), ti);
            }

        }
        updateRanking();

    }

    /**
     * Re-ranks and replays every rider's state to listeners; does nothing before startEvent or
     * after reset.
     */
    public void refresh() {
        if (activeTeammates == null) {
            return;
        }
        updateRanking();
        notifyAllTeammates();
    }

    public void addListener(GroupRideManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GroupRideManagerListener listener) {
        listeners.remove(listener);
    }

    private void notifyRankingChanged() {

        // Iterates a copy so listeners may add or remove listeners inside their callbacks without
        // a ConcurrentModificationException.
        for (GroupRideManagerListener listener : new ArrayList<>(listeners)) {
            listener.onTeammatesSynced(rankedTeammates);
        }
    }

    private void notifyTeammateUpdated(TeammateInfo teammateInfo) {

        for (GroupRideManagerListener listener : new ArrayList<>(listeners)) {
            listener.onTeammateJoined(teammateInfo);
        }
    }


    private void notifyTeammateOffline(TeammateInfo teammateInfo) {

        for (GroupRideManagerListener listener : new ArrayList<>(listeners)) {
            listener.onTeammateStatusChanged(teammateInfo);
        }
    }

    private void notifyTeammatePaused(TeammateInfo teammateInfo) {

        for (GroupRideManagerListener listener : new ArrayList<>(listeners)) {
            listener.onTeammateUpdated(teammateInfo);
        }
    }

    /**
     * Null when the user has no local SimpleUser row; updateActiveTeammate then drops the ride
     * info.
     */
    private TeammateInfo createTeammate(RideInfo rideInfo) {

        TeammateInfo ti = null;
        SimpleUser su = VDDbHelper.getSimpleUserDao().load(rideInfo.getUserId());
        if (su != null) {
            ti = new TeammateInfo(su, routeDistance);

        }
        return ti;
    }

    /**
     * Wraps the own rider's ride info for this event; sendRideInfo calls it only after checking
     * that info and its location are set.
     */
    private SocketCommand buildBroadcastCommand() {
        BroadcastCommand command = new BroadcastCommand(eventId);
        command.setRideInfo(getTeammate(User.currentUser().userId).getRideInfo());
        return command;
    }

    /**
     * Only stored; it reaches the own entry and the broadcast on the next location update.
     */
    @Override
    public void onSpeedChanged(double speed) {
        currentSpeed = speed;
    }

    private double getDistanceTraveledKm() {
        // in kms
        return RouteManager.getInstance().getTotalDistance() / 1000.0;
    }

    private double getDistanceToFinishKm() {
        // in kms
        return RouteManager.getInstance().getRemainingDistance() / 1000.0;
    }

    /**
     * Ignored while paused and until startTracking has put the own rider in the active map.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (location == null) {
            return;
        }
        if (paused) {
            return;
        }

        co.alreza.app.model.jsonmodel.response.Elevation.Location ll = new co.alreza.app.model.jsonmodel.response.Elevation.Location();
        ll.setLng(location.getLongitude());
        ll.setLat(location.getLatitude());

        if (activeTeammates != null && activeTeammates.get(User.currentUser().userId) != null) {
            activeTeammates.get(User.currentUser().userId).setLocation(ll);
            updateSelfInfo();
        }

    }

    /**
     * Broadcasts nothing while the own ride info or its location is missing.
     */
    private void sendRideInfo() {
        if (getTeammate(User.currentUser().userId).getRideInfo() == null
                || getTeammate(User.currentUser().userId).getRideInfo().getLocation() == null) {
            return;
        }
        WebSocketManager.getWebSocketManager().sendMessage(buildBroadcastCommand());
    }

    private void checkTeammatesAlive() {
        if (!socketConnected) {
            return;
        }

        for (Map.Entry<String, TeammateInfo> entry : activeTeammates.entrySet()) {
            // A rider silent for 10 s or more gets speed 0 and is paused; e.g. a last update at 0
            // s passes a check at 9 s but not one at 12 s. The rider is re-notified every 3 s
            // until an update clears paused; nothing is checked while the socket is disconnected.
            if (System.currentTimeMillis() - entry.getValue().getLastUpdateTime() >= 10000L) {
                entry.getValue().setSpeed(0.0);
                entry.getValue().setPaused(true);
                notifyTeammatePaused(entry.getValue());
            }
        }

    }

    /**
     * Refreshing lastUpdateTime keeps the liveness check from pausing the own rider.
     */
    private void updateSelfInfo() {
        TeammateInfo selfTeammateInfo = activeTeammates.get(User.currentUser().userId);

        selfTeammateInfo.setSpeed(currentSpeed);
        selfTeammateInfo.setDistanceOnPath(getDistanceTraveledKm());
        selfTeammateInfo.setDistanceToFinishZone(getDistanceToFinishKm());
        selfTeammateInfo.setLastUpdateTime(System.currentTimeMillis());
        activeTeammates.put(User.currentUser().userId, selfTeammateInfo);
        updateRanking();
        sendRideInfo();
    }

    /**
     * Numbers a sorted copy of the active riders from 1. E.g. with three active riders and the own
     * rider sorted second, RankingUpdateEvent carries "2" and "3"; the own rank is "0" when the
     * own rider is not active.
     */
    private void updateRanking() {
        rankedTeammates = new ArrayList<>(activeTeammates.values());
        Collections.sort(rankedTeammates, new EventRankingComparator());
        int curRank = 0;
        for (TeammateInfo ti : rankedTeammates) {
            updateDistanceAway(ti);
            curRank++;
            ti.setRanking(curRank);
            activeTeammates.put(ti.getUserId(), ti);
        }

        EventBus.getDefault().post(new RankingUpdateEvent(String.valueOf(getSelfRanking()), String.valueOf(activeTeammates.size())));
        notifyRankingChanged();
    }

    /**
     * Gap in km between the own and the teammate's distance to the finish zone, e.g. 5.0 and 3.5
     * give 1.5; it is 0 for self and -1 when either distance is negative.
     */
    private void updateDistanceAway(TeammateInfo ti) {
        if (ti.getUserId().equals(User.currentUser().userId)) {
            ti.setDistanceAway(0.0);
        } else if (getDistanceToFinishKm() < 0 || ti.getDistanceToFinishZone() < 0) {
            ti.setDistanceAway(-1.0);
        } else {
            ti.setDistanceAway(Math.abs(getDistanceToFinishKm() - ti.getDistanceToFinishZone()));
        }
    }

    /**
     * An empty new list before any ranking, otherwise the internal list itself.
     */
    public ArrayList<TeammateInfo> getRankedTeammates() {
        return rankedTeammates == null ? new ArrayList<TeammateInfo>() : rankedTeammates;
    }

    /**
     * Returns a copy of the map values.
     */
    public ArrayList<TeammateInfo> getFinishedTeammates() {
        return finishedTeammates == null ? new ArrayList<TeammateInfo>() : new ArrayList<>(finishedTeammates.values());
    }

    /**
     * Looks in the active map first, then the finished map; returns null when neither holds the
     * user.
     */
    public TeammateInfo getTeammate(String userId) {
        Map<String, TeammateInfo> teammates = activeTeammates.get(userId) == null ? finishedTeammates : activeTeammates;
        TeammateInfo teammateInfo = teammates.get(userId);
        return teammateInfo;
    }

    private int getSelfRanking() {
        return activeTeammates.get(User.currentUser().userId) == null ? 0 : activeTeammates.get(User.currentUser().userId).getRanking();
    }

    /**
     * Finishes once per stop; paused stays true until startTracking clears it.
     */
    @Override
    public void onStopped() {
        if (!paused) {
            paused = true;
            finishRide();
        }
    }

    /**
     * Skips when a non-deleted own summary, keyed by event id followed by user id, already exists,
     * so a stop followed by stopTracking stores only one summary. Only a successful post clears
     * the dirty flag, so a failed post leaves the local row dirty.
     */
    private void finishRide() {

        EventSummary existingSummary = VDDbHelper.getEventSummaryDao().queryBuilder()
                .where(EventSummaryDao.Properties.idProperty.eq(eventId + User.currentUser().userId))
                .whereOr(EventSummaryDao.Properties.deletedProperty.isNull(), EventSummaryDao.Properties.deletedProperty.eq(false))
                .unique();
        if (existingSummary != null) {
            return;
        }
        double distance = getDistanceTraveledKm();
        String workoutId = WorkoutManager.getInstance().getWorkout().getId();
        long groupRideOnPathStartTime = Preferences.getGroupRideOnPathStartTime();
        // Null when the own rider is not active, e.g. after retiring.
        final EventSummary summary = createSelfSummary();
        if (summary != null) {
            // Needs the arrival time from createSelfSummary as the query's upper bound, and runs
            // before applySummary so the track distance gets copied.
            computeTrackDistance(summary, workoutId, groupRideOnPathStartTime);
            applySummary(summary);
            if (TripUtils.hasReachedFinishZone(routeDistance, distance, summary.getDistanceAfterFirstPointOnPath())) {
                markArrived(User.currentUser().userId);
            } else {
                markRetired(User.currentUser().userId);
            }
            Server.vdServer.postRideSummary(User.currentUser().getToken(), eventId, summary).enqueue(new VDCallBack<VDResponse>(VDApplication.getInstance(), false) {
                @Override
                public void onResponse(Call<VDResponse> call, Response<VDResponse> response) {
                    if (response.isSuccessful()) {
                        summary.setDirty(false);
                        summary.save();
                    }
                }
            });
        }
    }

    /**
     * Marks the stored own summary deleted and dirty, saves and posts it, and removes the own
     * rider from the finished map.
     */
    private void deleteSelfSummary() {
        final EventSummary selfSummary = VDDbHelper.getEventSummaryDao().load(eventId + User.currentUser().userId);
        if (selfSummary != null) {
            selfSummary.setDeleted(true);
            selfSummary.setDirty(true);
            selfSummary.save();
            Server.vdServer.postRideSummary(User.currentUser().getToken(), eventId, selfSummary).enqueue(new VDCallBack<VDResponse>(VDApplication.getInstance(), true) {
                @Override
                public void onResponse(Call<VDResponse> call, Response<VDResponse> response) {
                    if (response.isSuccessful()) {
                        selfSummary.setDirty(false);
                        selfSummary.save();
                    }
                }
            });
        }
        if (finishedTeammates != null && finishedTeammates.get(User.currentUser().userId) != null) {
            finishedTeammates.remove(User.currentUser().userId);
        }
    }

    /**
     * Keeps the rider active and ranked, with distance to finish 0 and status COMPLETED; does
     * nothing if the rider is not active.
     */
    private void markArrived(String userId) {
        if (activeTeammates != null && activeTeammates.get(userId) != null) {
            TeammateInfo ti = activeTeammates.get(userId);
            ti.setDistanceToFinishZone(0.0);
            ti.setRideStatus(TeammateInfo.COMPLETED);
            updateRanking();
            notifyArrived(userId);
        }
    }

    /**
     * Moves an active rider to the finished map as ABORT_MISSION and re-ranks without it.
     */
    private void markRetired(String userId) {
        if (activeTeammates != null && activeTeammates.get(userId) != null) {
            TeammateInfo ti = activeTeammates.get(userId);
            ti.setRideStatus(TeammateInfo.ABORT_MISSION);
            activeTeammates.remove(userId);
            finishedTeammates.put(userId, ti);
            updateRanking();
            notifyRetired(userId);
        }
    }

    private void notifyArrived(String userId) {
        for (GroupRideManagerListener listener : new ArrayList<>(listeners)) {
            listener.onTeammateLeft(userId);
        }
    }

    private void notifyRetired(String userId) {
        for (GroupRideManagerListener listener : new ArrayList<>(listeners)) {
            listener.onTeammateRemoved(userId);
        }
    }

    private int getElapsedTime() {
        return RouteManager.getInstance().getElapsedSeconds();
    }

    private void notifyRemoved(String userId) {
        for (GroupRideManagerListener listener : new ArrayList<>(listeners)) {
            listener.onTeammateMessage(userId);
        }
    }

    /**
     * Completed active riders are reported as arrived, paused ones as paused and the rest as
     * updated; all finished riders are reported as retired.
     */
    private void notifyAllTeammates() {
        if (activeTeammates != null) {
            for (Map.Entry<String, TeammateInfo> entry : activeTeammates.entrySet()) {
                if (entry.getValue().getRideStatus() == TeammateInfo.COMPLETED) {
                    notifyArrived(entry.getKey());
                } else if (entry.getValue().isPaused()) {
                    notifyTeammatePaused(entry.getValue());
                } else {
                    notifyTeammateUpdated(entry.getValue());
                }
            }
        }

        if (finishedTeammates != null) {
            for (String key : finishedTeammates.keySet()) {
                notifyRetired(key);
            }
        }
    }

    /**
     * Adds only when absent, so a restarted ride keeps the existing own entry.
     */
    private void addSelfTeammate() {
        if (activeTeammates.get(User.currentUser().userId) == null) {
            activeTeammates.put(User.currentUser().userId, new TeammateInfo(User.currentSavedUser(), routeDistance));
        }

    }

    /**
     * Refreshes position and speed without re-ranking or notifying listeners.
     */
    private void updateFinishedTeammate(RideInfo rideInfo) {
        TeammateInfo ti = finishedTeammates.get(rideInfo.getUserId());
        ti.setDistanceToFinishZone(rideInfo.getDistanceToFinishZone());
        updateDistanceAway(ti);
        ti.setSpeed(rideInfo.getSpeed());
        ti.setLocation(rideInfo.getLocation());
        ti.setLastUpdateTime(System.currentTimeMillis());
        finishedTeammates.put(rideInfo.getUserId(), ti);
    }

    /**
     * Only ON_GOING riders take the update, so completed entries stay frozen; it also clears the
     * paused flag set by the liveness check.
     */
    private void updateActiveTeammate(RideInfo rideInfo) {
        TeammateInfo ti = activeTeammates.get(rideInfo.getUserId());
        if (ti == null) {
            ti = createTeammate(rideInfo);
        }
        if (ti != null && ti.getRideStatus() == TeammateInfo.ON_GOING) {
            ti.setDistanceToFinishZone(rideInfo.getDistanceToFinishZone());
            updateDistanceAway(ti);
            ti.setSpeed(rideInfo.getSpeed());
            ti.setLocation(rideInfo.getLocation());
            ti.setLastUpdateTime(System.currentTimeMillis());
            ti.setPaused(false);
            ti.setOffline(rideInfo.isOffline());
            activeTeammates.put(rideInfo.getUserId(), ti);
            if (rideInfo.isOffline()) {
                notifyTeammateOffline(ti);
            } else {
                notifyTeammateUpdated(ti);
            }
        }
    }

    /**
     * Saves a dirty own summary with the arrival time set to now; returns null when there is no
     * own active entry.
     */
    private EventSummary createSelfSummary() {
        if (activeTeammates == null || activeTeammates.get(User.currentUser().userId) == null) {
            return null;
        } else {
            EventSummary summary = new EventSummary(activeTeammates.get(User.currentUser().userId));
            summary.setEventId(eventId);
            summary.setArrivedTime(System.currentTimeMillis());
            summary.setTimeAfterFirstPointOnPath(getElapsedTime());
            summary.setDirty(true);
            summary.save();
            return summary;
        }

    }

    /**
     * After a workout stop, the distance to the finish zone is forced to 0.
     */
    private void applySummary(EventSummary summary) {
        TeammateInfo info = activeTeammates.get(User.currentUser().userId);
        info.setDistanceOnPath(summary.getDistanceOnPath());
        info.setDistanceAfterFirstPointOnPath(summary.getDistanceAfterFirstPointOnPath());
        info.setTimeAfterFirstPointOnPath(summary.getTimeAfterFirstPointOnPath());
        info.setArrivedTime(summary.getArrivedTime());
        if (paused) {
            info.setDistanceToFinishZone(0.0);
        }
    }

    /**
     * Sums great-circle metres between consecutive stored locations of the workout from startTime
     * to arrival, then stores km; e.g. steps of 0, 400 and 600 m give 1.0 km. No locations give 0.
     */
    private void computeTrackDistance(EventSummary summary, String workoutId, long startTime) {
        List<LocationData> locations = VDDbHelper.getLocationDataDao().queryBuilder().where(
                LocationDataDao.Properties.workoutId.eq(workoutId),
                LocationDataDao.Properties.timestamp.ge(startTime),
                LocationDataDao.Properties.timestamp.le(summary.getArrivedTime()))
                .list();
        double distance = 0;
        if (locations != null && locations.size() > 0) {
            LatLng lastPosition = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
            LatLng position = null;
            for (LocationData location : locations) {
                position = new LatLng(location.getLatitude(), location.getLongitude());
                distance += SphericalUtil.computeDistanceBetween(lastPosition, position);
                lastPosition = position;
            }
        }
        summary.setDistanceAfterFirstPointOnPath(distance / 1000);
        summary.save();
    }

    /**
     * Reposts itself every 3 seconds until the handler's callbacks are removed.
     */
    private class CheckTeammateAliveRunnable implements Runnable {

        @Override
        public void run() {
            checkTeammatesAlive();
            handler.postDelayed(this, 3000L);
        }
    }

}
