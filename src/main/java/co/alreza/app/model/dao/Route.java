/*
 * Holds one route as a plain bean: the stored fields, a factory for new routes, two values derived
 * for display, and a save that writes the route through the route DAO obtained from VDDbHelper.
 * newRoute sets an id and a zero distance and, for a signed-in user, the creator; callers fill in
 * the rest through the setters. getLatLngBounds and getThumbnail read latLngBound, photos,
 * snapshotId and id, so those must be set before either is called. save stamps updatedAt only when
 * dirty is true, then inserts or replaces the row.
 */
package co.alreza.app.model.dao;

import android.text.TextUtils;

import co.alreza.app.common.VDDbHelper;
import co.alreza.app.common.utils.TripUtils;
import co.alreza.app.common.utils.gson.Exclude;
import co.alreza.app.model.daocustomtype.Coordinates;
import co.alreza.app.model.daocustomtype.Stops;
import co.alreza.app.model.jsonmodel.LatLngBound;
import co.alreza.app.model.jsonmodel.Stop;
import co.alreza.app.model.jsonmodel.User;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;
import java.util.UUID;

/**
 * A planned route: its stops, encoded path, elevation points and bounds, as drawn in the editor
 * and shared with the server.
 */
public class Route {

    /**
     * String key of the route; newRoute fills it with a random UUID, and getThumbnail uses it to
     * build both the photo location and the snapshot location.
     */
    private String id;
    private String name;
    private String note;
    private String encodedPath;
    private Stops stops;
    private Coordinates elevationPoints;
    private User creator;
    /**
     * newRoute sets this together with creator, and only when the current user is not a guest;
     * otherwise it stays null.
     */
    private String creatorId;
    private LatLngBound latLngBound;
    /**
     * Raw list; getThumbnail casts its first element to String, so any other element type there
     * throws ClassCastException.
     */
    private List photos;
    private Stop startPoint;
    /**
     * getThumbnail uses this only when there are no photos; a null or empty value gives an empty
     * thumbnail.
     */
    private String snapshotId;
    private String overviewEncodedPath;
    private String planMode;
    private Integer totalAscent;
    private Integer totalDescent;
    private Integer views;
    private Integer viewsDiff;
    /**
     * Starts at 0.0 in newRoute, not null.
     */
    private Double distance;
    /**
     * Milliseconds from System.currentTimeMillis, set by save when dirty is true.
     */
    private Long updatedAt;
    /**
     * Boxed, so it can be null; save treats null the same as false and then leaves updatedAt as it
     * is.
     */
    private Boolean dirty;
    private Boolean deleted;
    private Boolean isLibrary;
    @Exclude
    private Long commentReadTime;
    @Exclude
    private Long channelSyncTime;

    public Route() {
    }

    /**
     * Assigns each argument to the field of the same name, in declaration order, with no checks;
     * nulls stay null.
     */
    public Route(String id, String name, String note, String encodedPath, Stops stops, Coordinates elevationPoints, User creator, String creatorId, LatLngBound latLngBound, List photos, Stop startPoint, String snapshotId, String overviewEncodedPath, String planMode, Integer totalAscent, Integer totalDescent, Integer views, Integer viewsDiff, Double distance, Long updatedAt, Boolean dirty, Boolean deleted, Boolean isLibrary, Long commentReadTime, Long channelSyncTime) {
        this.id = id;
        this.name = name;
        this.note = note;
        this.encodedPath = encodedPath;
        this.stops = stops;
        this.elevationPoints = elevationPoints;
        this.creator = creator;
        this.creatorId = creatorId;
        this.latLngBound = latLngBound;
        this.photos = photos;
        this.startPoint = startPoint;
        this.snapshotId = snapshotId;
        this.overviewEncodedPath = overviewEncodedPath;
        this.planMode = planMode;
        this.totalAscent = totalAscent;
        this.totalDescent = totalDescent;
        this.views = views;
        this.viewsDiff = viewsDiff;
        this.distance = distance;
        this.updatedAt = updatedAt;
        this.dirty = dirty;
        this.deleted = deleted;
        this.isLibrary = isLibrary;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getEncodedPath() {
        return encodedPath;
    }

    public void setEncodedPath(String encodedPath) {
        this.encodedPath = encodedPath;
    }

    public Stops getStops() {
        return stops;
    }

    public void setStops(Stops stops) {
        this.stops = stops;
    }

    public Coordinates getElevationPoints() {
        return elevationPoints;
    }

    public void setElevationPoints(Coordinates elevationPoints) {
        this.elevationPoints = elevationPoints;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public LatLngBound getLatLngBound() {
        return latLngBound;
    }

    public void setLatLngBound(LatLngBound latLngBound) {
        this.latLngBound = latLngBound;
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

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public String getOverviewEncodedPath() {
        return overviewEncodedPath;
    }

    public void setOverviewEncodedPath(String overviewEncodedPath) {
        this.overviewEncodedPath = overviewEncodedPath;
    }

    public String getPlanMode() {
        return planMode;
    }

    public void setPlanMode(String planMode) {
        this.planMode = planMode;
    }

    public Integer getTotalAscent() {
        return totalAscent;
    }

    public void setTotalAscent(Integer totalAscent) {
        this.totalAscent = totalAscent;
    }

    public Integer getTotalDescent() {
        return totalDescent;
    }

    public void setTotalDescent(Integer totalDescent) {
        this.totalDescent = totalDescent;
    }

    public Integer getViews() {
        return views;
    }

    public void setViews(Integer views) {
        this.views = views;
    }

    public Integer getViewsDiff() {
        return viewsDiff;
    }

    public void setViewsDiff(Integer viewsDiff) {
        this.viewsDiff = viewsDiff;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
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

    public Boolean getIsLibrary() {
        return isLibrary;
    }

    public void setIsLibrary(Boolean isLibrary) {
        this.isLibrary = isLibrary;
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


    /**
     * A new route with a fresh random id, no distance yet, bookmarked by nobody and not yet saved.
     * A guest's route has no creator (an orphan route, claimed at sign-in by claimOrphanRoute).
     */
    public static Route newRoute() {
        Route route = new Route();
        // A random UUID string, so the key exists before the route is first saved.
        route.setId(UUID.randomUUID().toString());
        route.setDistance(0.0);
        // currentUser() is read up to three times here. For a guest, creator and creatorId stay
        // null. For every user, dirty, updatedAt and the other fields stay null, so save will not
        // stamp a time until dirty is set.
        if (!User.currentUser().isGuest()) {
            route.setCreator(User.currentUser());
            route.setCreatorId(User.currentUser().userId);
        }
        return route;
    }

    /**
     * The bounds for the map camera, from latLngBound.
     */
    public LatLngBounds getLatLngBounds() {
        // Throws NullPointerException when latLngBound or one of its corners is null; LatLngBounds
        // also rejects a southwest latitude greater than the northeast latitude.
        return new LatLngBounds(latLngBound.getSouthwest().getLatLng(), latLngBound.getNortheast().getLatLng());
    }

    /**
     * The first photo, then the map snapshot (kept under the route's snapshot path), and with neither
     * the result is "", as for Event.
     */
    public String getThumbnail() {
        String url;
        // Photos take precedence over the snapshot: only a null or empty list falls back to
        // snapshotId.
        if (photos == null || photos.size() == 0) {
            if (TextUtils.isEmpty(snapshotId)) {
                return "";
            }
            // E.g. id "r1" with snapshotId "s1" returns snapshotPath("r1") followed directly by
            // "s1", with no separator added here.
            return TripUtils.snapshotPath(id) + snapshotId;
        } else {
            url = (String) photos.get(0);
        }
        // The first photo's string is passed with the type "route" and this route's id, and
        // resolvePhotoUrl builds the result from them.
        return TripUtils.resolvePhotoUrl("route", id, url);
    }

    public void save() {
        // Unboxing a null dirty would throw, so the null check comes first and null counts as not
        // dirty.
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        // Insert or replace by key, so saving again overwrites the stored row that has the same
        // key.
        VDDbHelper.getRouteDao().insertOrReplace(this);
    }
}
