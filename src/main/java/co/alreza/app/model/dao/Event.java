/*
 * Event entity that greenDAO persists through EventDao and that Gson maps to and from JSON. Its
 * own columns sit beside three lazily loaded relations. Participants and host are queried through
 * VDDbHelper's DAOs and route through TripUtils on first access, then cached in fields until reset
 * or replaced. save writes those related objects first and copies their ids into the event. It
 * then stamps updatedAt when dirty and finally insert-or-replaces the event row.
 */
package co.alreza.app.model.dao;

import android.text.TextUtils;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.gson.Exclude;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.response.weather.WeatherForecast;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public class Event {
    /**
     * Cached relation: null means not loaded yet, and the getters below fill it on demand.
     */
    private SimpleUser host;
    private List<Participant> participants;
    private String id;
    private String name;
    private List photos;
    private Stop startPoint;
    private String hostId;
    private String note;
    private WeatherForecast weatherForecast;
    private String routeId;
    private Route route;
    /**
     * Gson reads and writes this field under the JSON key startTimestamp.
     */
    @SerializedName("startTimestamp")
    private DateTime startDateTime;
    private Long updatedAt;
    private Boolean isPrivate;

    @Exclude
    private Long commentReadTime;
    @Exclude
    private Long channelSyncTime;
    /**
     * When true, save stamps updatedAt with the current time; save does not clear it.
     */
    private Boolean dirty;

    private Boolean deleted;
    private Boolean isHidden;
    private String snapshotId;

    public Event() {
    }

    public Event(String id) {
        this.id = id;
    }

    public Event(String id, String name, List photos, Stop startPoint, String hostId, String note, WeatherForecast weatherForecast, String routeId, DateTime startDateTime, Long updatedAt, Boolean isPrivate, Boolean dirty, Boolean deleted, Boolean isHidden, Long commentReadTime, Long channelSyncTime) {
        this.id = id;
        this.name = name;
        this.photos = photos;
        this.startPoint = startPoint;
        this.hostId = hostId;
        this.note = note;
        this.weatherForecast = weatherForecast;
        this.routeId = routeId;
        this.startDateTime = startDateTime;
        this.updatedAt = updatedAt;
        this.isPrivate = isPrivate;
        this.dirty = dirty;
        this.deleted = deleted;
        this.isHidden = isHidden;
        this.commentReadTime = commentReadTime;
        this.channelSyncTime = channelSyncTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getPhotos() {
        return photos;
    }

    public void setPhotos(List photos) {
        this.photos = photos;
    }

    public Stop getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Stop startPoint) {
        this.startPoint = startPoint;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public WeatherForecast getWeatherForecast() {
        return weatherForecast;
    }

    public void setWeatherForecast(WeatherForecast weatherForecast) {
        this.weatherForecast = weatherForecast;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public DateTime getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(Boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(Boolean isHidden) {
        this.isHidden = isHidden;
    }

    public Long getCommentReadTime() {
        return commentReadTime;
    }

    public void setCommentReadTime(Long commentReadTime) {
        this.commentReadTime = commentReadTime;
    }

    public Long getChannelSyncTime() {
        return channelSyncTime;
    }

    public void setChannelSyncTime(Long channelSyncTime) {
        this.channelSyncTime = channelSyncTime;
    }

    public List<Participant> getParticipants() {
        if (participants == null) {
            // Loads rows whose EventId is this event's id and whose Deleted is not true. The list
            // is cached, so later database changes stay unseen until resetParticipants is called.
            participants = VDDbHelper.getParticipantDao().queryBuilder().where(ParticipantDao.Properties.EventId.eq(id), ParticipantDao.Properties.Deleted.notEq(true)).list();
        }
        return participants;
    }

    public void resetParticipants() {
        // Forces the next getParticipants call to query the database again.
        participants = null;
    }

    public void setHost(SimpleUser host) {
        this.host = host;
    }

    public SimpleUser getHost() {
        if (host == null) {
            // unique() returns null when no user matches and throws if more than one does. The
            // result is cached only when found, so an unknown hostId re-queries on every call.
            SimpleUser ret = VDDbHelper.getSimpleUserDao().queryBuilder().where(SimpleUserDao.Properties.userIdProperty.eq(hostId)).unique();
            if (ret != null) {
                host = ret;
                hostId = host.getUserId();
            }
        }
        return host;
    }

    public Route getDownloadRoute() {
        // Returns the route as currently held, without the lazy load that getRoute performs, so it
        // is null when no route was set or loaded.
        return route;
    }

    public Route getRoute() {
        if (route == null) {
            // Loads by routeId once; if the loader returns null, the next call tries again.
            route = TripUtils.loadRoute(routeId);
        }
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }

    /**
     * Picks the first photo if there is one, else snapshotId, else returns the empty string. For
     * example, photos ["a.jpg"] gives resolvePhotoUrl("event", id, "a.jpg"), while no photos and
     * no snapshotId gives "". The first photo must be a String for the cast to succeed.
     */
    public String getThumbnail() {
        String id, url;
        if (photos == null || photos.size() == 0) {
            if (TextUtils.isEmpty(snapshotId)) {
                return "";
            } else {
                id = this.id;
                url = snapshotId;
            }
        } else {
            id = this.id;
            url = (String) photos.get(0);
        }
        return TripUtils.resolvePhotoUrl("event", id, url);
    }

    /**
     * Builds a local, not yet saved event with a random UUID id, empty texts, public visibility
     * and the current saved user as host. dirty true makes the first save stamp updatedAt.
     */
    public static Event newEvent() {
        Event event = new Event();
        event.setId(UUID.randomUUID().toString());
        event.setName("");
        event.setIsPrivate(false);
        event.setNote("");
        event.setHost(User.currentSavedUser());
        event.setHostId(User.currentSavedUser().getUserId());
        event.setDirty(true);
        return event;
    }

    public void save() {
        // Related objects are saved before the event, so the ids copied into hostId and routeId
        // refer to stored rows.
        if (host != null) {
            setHostId(host.getUserId());
            host.save();
        }
        if (route != null) {
            setRouteId(route.getId());
            route.save();
        }
        if (dirty != null && dirty) {
            setUpdatedAt(System.currentTimeMillis());
        }

        // Participants are written only if they were loaded or set. Each is tagged with this
        // event's id first, so it links back even when it was created elsewhere.
        if (participants != null) {
            for (Participant p : participants) {
                p.setEventId(id);
                p.save();
            }
        }
        // insertOrReplace overwrites any existing row with the same key, so repeated saves update
        // rather than duplicate.
        VDDbHelper.getEventDao().insertOrReplace(this);
    }
}
