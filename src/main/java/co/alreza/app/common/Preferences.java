/*
 * Keeps app settings and small bits of session state in one private SharedPreferences file,
 * through static getters and setters that each read or write a single key. initialize must run
 * before any other method, because every accessor uses the static prefs and editor it sets up. All
 * writes share one Editor: most finish with apply, which updates memory at once and writes to disk
 * in the background, while the clear methods and setUser use commit to write synchronously.
 * Objects, lists and locations are stored as Gson JSON strings, and doubles as long bits.
 */
package co.alreza.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import co.alreza.app.VDApplication;
import co.alreza.app.common.utils.PermissionUtils;
import co.alreza.app.common.utils.Utils;
import co.alreza.app.model.container.TripItem;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.enumtype.DisplayMode;
import co.alreza.app.model.enumtype.DisplayType;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.bluetooth.types.UnitType;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Preferences {

    /**
     * Both are set by initialize. The one editor is reused by every setter, so puts from different
     * methods land in the same pending batch until the next apply or commit.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * In-memory copy of the stored user. setUser fills it, getUser fills it lazily, and clearAll
     * drops it.
     */
    private static User user;

    public static void initialize(Context context) {
        // Mode private limits the file to this app. The file name must stay the same, or saved
        // settings would no longer be found.
        prefs = context.getSharedPreferences("PanobikePrefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static void clearAll() {
        // Dropped first so getUser cannot hand back the cached user after the stored JSON is
        // wiped.
        user = null;

        // The avatar image lives in the files directory, not in the preferences, so clear does not
        // reach it and it is removed here.
        if (getProfileAvatarFile().exists()) {
            getProfileAvatarFile().delete();
        }

        // The pending share survives the reset
        String savedId = getSharedId();
        // Read before clear, since clear removes these keys too.
        String savedType = getSharedType();

        editor.clear();
        // commit makes the wipe reach disk before the share values are put back.
        editor.commit();

        // Puts the share back. With nothing stored, both were read as empty strings, so empty
        // values are written rather than the keys being left absent.
        Preferences.setSharedId(savedId);
        Preferences.setSharedType(savedType);
    }

    public static void setUser(User user) {
        Preferences.user = user;

        // Gson turns a null user into the JSON text null, which getUser reads back as null.
        String json = VDApplication.gson.toJson(user);
        editor.putString("user", json);
        // commit rather than apply, so the user JSON is on disk before the method returns.
        editor.commit();
    }

    public static User getUser() {
        if(user != null) {
            return user;
        } else {
            // With nothing stored this is empty and Gson returns null for empty input. The cache
            // then stays null, so later calls read the preference again.
            String jsonSaved = prefs.getString("user", "");
            user = VDApplication.gson.fromJson(jsonSaved, User.class);
            return user;
        }
    }

    public static void setDisplayMode(DisplayMode displayMode) {
        editor.putInt("display_mode", displayMode.getValue());
        editor.apply();
    }

    public static DisplayMode getDisplayMode() {
        // Falls back to DAY when the key is absent.
        return DisplayMode.fromIndex(prefs.getInt("display_mode", DisplayMode.DAY.getValue()));
    }

    public static void setAutoPauseEnabled(boolean enabled) {
        editor.putBoolean("auto_pause_enabled", enabled);
        editor.apply();
    }

    public static boolean getAutoPauseEnabled() {
        // Auto pause defaults to on, while auto dim and voice alerts default to off.
        return prefs.getBoolean("auto_pause_enabled", true);
    }

    public static void setAutoDimEnabled(boolean enabled) {
        editor.putBoolean("auto_dim_enabled", enabled);
        editor.apply();
    }

    public static boolean getAutoDimEnabled() {
        return prefs.getBoolean("auto_dim_enabled", false);
    }

    public static void setVoiceAlertEnabled(boolean enabled) {
        editor.putBoolean("voice_alert_enabled", enabled);
        editor.apply();
    }

    public static boolean isVoiceAlertEnabled() {
        return prefs.getBoolean("voice_alert_enabled", false);
    }

    public static void setProfileAvatarSynced(boolean isSynced) {
        editor.putBoolean("PROFILE_AVATAR_SYNCED", isSynced);
        editor.apply();
    }

    public static boolean getProfileAvatarSynced() {
        // Both synced flags read true until a setter stores false.
        return prefs.getBoolean("PROFILE_AVATAR_SYNCED", true);
    }

    public static void setProfileBackgroundSynced(boolean isSynced) {
        editor.putBoolean("PROFILE_BACKGROUND_SYNCED", isSynced);
        editor.apply();
    }

    public static boolean getProfileBackgroundSynced() {
        return prefs.getBoolean("PROFILE_BACKGROUND_SYNCED", true);
    }

    public static void setUnit(UnitType unitType) {
        editor.putInt("unit", unitType.getValue());
        editor.apply();
    }

    /**
     * A stored AUTO unit is resolved from the current locale's country. A case-insensitive match
     * in Const.countryCodes gives IMPERIAL; anything else, including an empty country, gives
     * METRIC. Any other stored unit is returned as is.
     */
    public static UnitType getUnitForRegion() {
        UnitType unit = getStoredUnit();
        if (unit == UnitType.AUTO) {
            Locale current = Utils.getCurrentLocale();
            String countryCode = current.getCountry();
            for (String country : Const.countryCodes) {
                if (country.equalsIgnoreCase(countryCode)) {
                    return UnitType.IMPERIAL;
                }
            }
            return UnitType.METRIC;
        } else {
            return unit;
        }
    }

    /**
     * Resolves AUTO like getUnitForRegion but checks Const.limitedCountryCodes instead, so the two
     * methods can disagree for the same country.
     */
    public static UnitType getUnitForAltRegion() {
        UnitType unit = getStoredUnit();
        if (unit == UnitType.AUTO) {
            Locale current = Utils.getCurrentLocale();
            String countryCode = current.getCountry();
            for (String country : Const.limitedCountryCodes) {
                if (country.equalsIgnoreCase(countryCode)) {
                    return UnitType.IMPERIAL;
                }
            }
            return UnitType.METRIC;
        } else {
            return unit;
        }
    }

    private static UnitType getStoredUnit() {
        // An absent key reads as METRIC, so AUTO appears only after setUnit stores it.
        return UnitType.fromValue(prefs.getInt("unit", UnitType.METRIC.getValue()));
    }

    /**
     * Returns the stored value without resolving AUTO.
     */
    public static UnitType getUnit() {
        return getStoredUnit();
    }

    public static void setDisplayType(int position, DisplayType type) {
        String key = getDisplayTypeKey(position);
        editor.putInt(key, type.getValue());
        editor.apply();
    }

    public static DisplayType getDisplayType(int position) {
        String key = getDisplayTypeKey(position);
        // The default table is consulted before the stored value is read. A position outside 0 to
        // 23 therefore throws IndexOutOfBoundsException even when a value was stored for it.
        return DisplayType.fromIndex(prefs.getInt(key, getDefaultDisplayType(position).getValue()));
    }

    private static String getDisplayTypeKey(int position) {
        // Locale.US keeps the digits ASCII, so position 3 always maps to DISPLAY_TYPE_KEY__3
        // whatever the device language.
        return String.format(Locale.US, "DISPLAY_TYPE_KEY__%d", position);
    }

    public static void setRideType(String rideType) {
        editor.putString("ride_type", rideType);
        editor.apply();
    }

    public static String getRideType() {
        // Returns basic when the key is unset or after clearRideType.
        return prefs.getString("ride_type", "basic");
    }

    public static void clearRideType() {
        editor.remove("ride_type").commit();
    }

    public static void setNewNotificationShow(boolean isShow) {
        editor.putBoolean("NEW_NOTIFICATION_SHOW", isShow);
        editor.apply();
    }

    private static DisplayType getDefaultDisplayType(int position) {
        // Holds 24 defaults indexed by position, in runs of 7, 5, 7 and 5 that each start with
        // DURATION. For example, position 11 is HEART_RATE and position 17 is RANKING.
        List<DisplayType> typeHolder = new ArrayList<>(Arrays.asList(
                DisplayType.DURATION, DisplayType.SPEED, DisplayType.DISTANCE, DisplayType.CADENCE, DisplayType.CALORIES, DisplayType.AVERAGE_SPEED, DisplayType.AVERAGE_CADENCE,
                DisplayType.DURATION, DisplayType.SPEED, DisplayType.DISTANCE, DisplayType.CADENCE, DisplayType.HEART_RATE,
                DisplayType.DURATION, DisplayType.SPEED, DisplayType.DISTANCE, DisplayType.CADENCE, DisplayType.CALORIES, DisplayType.RANKING, DisplayType.AVERAGE_CADENCE,
                DisplayType.DURATION, DisplayType.SPEED, DisplayType.RANKING, DisplayType.DISTANCE, DisplayType.CADENCE));
        return typeHolder.get(position);
    }

    public static void setSlideAnimationShow(boolean isShow) {
        editor.putBoolean("slide_animation_show", isShow);
        editor.apply();
    }

    public static Boolean getSlideAnimationShow() {
        return prefs.getBoolean("slide_animation_show", true);
    }

    public static File getProfileAvatarFile() {
        // Returns a new File on each call. The image sits under the app's files directory, outside
        // the preferences.
        return new File(VDApplication.getInstance().getFilesDir() + "/profile_avatar.jpg");
    }

    public static File getBackgroundFile() {
        return new File(VDApplication.getInstance().getFilesDir() + "/background.jpg");
    }

    public static void setStravaToken(String token) {
        editor.putString("strava_token", token);
        editor.apply();
    }

    public static String getStravaToken() {
        // Returns null, not an empty string, when no token is stored.
        return prefs.getString("strava_token", null);
    }

    public static Long getLastSyncTime() {
        return prefs.getLong("LAST_SYNC_TIME", 0L);
    }

    public static void setLastSyncTime(Long time) {
        // Unboxing a null Long here throws NullPointerException. The same holds for the other Long
        // and Double setters.
        editor.putLong("LAST_SYNC_TIME", time);
        editor.apply();
    }

    public static Long getDefaultPhotoLastUpdateTime() {
        return prefs.getLong("DEFAULT_PHOTO_LAST_UPDATE_TIME", 0L);
    }

    public static void setDefaultPhotoLastUpdateTime(Long time) {
        editor.putLong("DEFAULT_PHOTO_LAST_UPDATE_TIME", time);
        editor.apply();
    }

    public static Long getNotificationReadTime() {
        return prefs.getLong("NOTIFICATION_READ_TIME", 0L);
    }

    public static Long getOldestNotificationCreateTime() {
        return prefs.getLong("OLDEST_NOTIFICATION_CREATE_TIME", 0L);
    }

    public static void setNotificationReadTime(Long time) {
        editor.putLong("NOTIFICATION_READ_TIME", time);
        editor.apply();
    }

    public static void setOldestNotificationCreateTime(Long time) {
        editor.putLong("OLDEST_NOTIFICATION_CREATE_TIME", time);
        editor.apply();
    }

    public static void setWorkoutRouteId(String routeId) {
        editor.putString("WORKOUT_ROUTE_ID", routeId);
        editor.apply();
    }

    public static String getWorkoutRouteId() {
        // Returns an empty string, not null, when unset. The clear method below removes the key
        // and commits.
        return prefs.getString("WORKOUT_ROUTE_ID", "");
    }

    public static void clearWorkoutRouteId() {
        editor.remove("WORKOUT_ROUTE_ID");
        editor.commit();
    }

    public static void setWorkoutEventId(String eventId) {
        editor.putString("WORKOUT_EVENT_ID", eventId);
        editor.apply();
    }

    public static String getWorkoutEventId() {
        return prefs.getString("WORKOUT_EVENT_ID", "");
    }

    public static void clearWorkoutEventId() {
        editor.remove("WORKOUT_EVENT_ID");
        editor.commit();
    }

    public static Location getLastKnownLocation() {
        // An empty or absent value means no location was saved, so null is returned. Otherwise
        // Gson reads the JSON written by setLastKnownLocation back into a Location.
        if (!TextUtils.isEmpty(prefs.getString("LAST_KNOWN_LOCATION", ""))) {
            return VDApplication.gson.fromJson(prefs.getString("LAST_KNOWN_LOCATION", ""), Location.class);
        }
        return null;
    }

    public static void setLastKnownLocation(Location location) {
        editor.putString("LAST_KNOWN_LOCATION", VDApplication.gson.toJson(location));
        editor.apply();
    }

    public static void setLastExploreItemList(List<TripItem> itemList) {
        // A null list leaves the previously stored ids untouched.
        if (itemList == null) {
            return;
        }
        List<String> itemIdList = new ArrayList<>();
        for (TripItem item : itemList) {
            // Items without an id are skipped, so the stored list can be shorter than the input.
            if (item.getItemId() != null) {
                itemIdList.add(item.getItemId());
            }
        }
        // Only the ids are kept, as a JSON array of strings.
        editor.putString("LAST_EXPLORE_ITEM_LIST", VDApplication.gson.toJson(itemIdList));
        editor.apply();
    }

    public static List<String> getLastExploreItemList() {
        String itemList = prefs.getString("LAST_EXPLORE_ITEM_LIST", "");
        if (!itemList.equals("")) {
            Type listType = new TypeToken<List<String>>() {}.getType();
            // The TypeToken keeps the element type so Gson builds a List of String. Null is
            // returned when nothing is stored.
            return VDApplication.gson.fromJson(itemList, listType);
        } else {
            return null;
        }
    }

    public static String getSharedId() {
        return prefs.getString("SHARED_ID", "");
    }

    public static void setSharedId(String id) {
        editor.putString("SHARED_ID", id);
        editor.apply();
    }

    public static void clearSharedId() {
        editor.remove("SHARED_ID");
        editor.commit();
    }

    public static String getSharedType() {
        return prefs.getString("SHARED_TYPE", "");
    }

    public static void setSharedType(String type) {
        editor.putString("SHARED_TYPE", type);
        editor.apply();
    }

    public static void clearSharedType() {
        editor.remove("SHARED_TYPE");
        editor.commit();
    }

    public static int getTimeInMapPage() {
        return prefs.getInt("TIME_IN_MAP_PAGE", 0);
    }

    public static void setTimeInMapPage(int time) {
        editor.putInt("TIME_IN_MAP_PAGE", time);
        editor.apply();
    }

    public static void clearTimeInMapPage() {
        editor.remove("TIME_IN_MAP_PAGE");
        editor.commit();
    }

    public static void setPreviousParticipants(List<SimpleUser> participants) {
        editor.putString("PREVIOUS_PARTICIPANTS", VDApplication.gson.toJson(participants));
        editor.apply();
    }

    public static List<SimpleUser> getPreviousParticipants() {
        String participants = prefs.getString("PREVIOUS_PARTICIPANTS", "");
        if (!participants.equals("")) {
            Type listType = new TypeToken<List<SimpleUser>>() {}.getType();
            return VDApplication.gson.fromJson(participants, listType);
        } else {
            // Unlike getLastExploreItemList, an empty list rather than null stands for nothing
            // stored.
            return new ArrayList<>();
        }
    }

    public static void setGroupRideOnPathStartTime(Long timestamp) {
        editor.putLong("GROUP_RIDE_ON_PATH_START_TIME", timestamp);
        editor.apply();
    }

    public static Long getGroupRideOnPathStartTime() {
        return prefs.getLong("GROUP_RIDE_ON_PATH_START_TIME", 0L);
    }

    // Doubles are stored as their raw long bits
    public static void setRouteManagerDistanceToFinishZone(Double distanceToFinish) {
        editor.putLong("ROUTE_MANAGER_DISTANCE_TO_FINISH_ZONE", Double.doubleToRawLongBits(distanceToFinish));
        editor.apply();
    }

    public static Double getRouteManagerDistanceToFinishZone() {
        // Falls back to -1 when nothing is stored, whereas distance on path falls back to 0.
        return Double.longBitsToDouble(prefs.getLong("ROUTE_MANAGER_DISTANCE_TO_FINISH_ZONE", Double.doubleToLongBits(-1D)));
    }

    public static void setRouteManagerDistanceOnPath(Double distanceOnPath) {
        editor.putLong("ROUTE_MANAGER_DISTANCE_ON_PATH", Double.doubleToRawLongBits(distanceOnPath));
        editor.apply();
    }

    public static Double getRouteManagerDistanceOnPath() {
        return Double.longBitsToDouble(prefs.getLong("ROUTE_MANAGER_DISTANCE_ON_PATH", Double.doubleToLongBits(0D)));
    }

    public static void clearRouteManagerState() {
        // Removes all four route manager keys together and commits. Afterward the reads return
        // start time 0, finish distance -1, path distance 0 and index -1.
        editor.remove("GROUP_RIDE_ON_PATH_START_TIME");
        editor.remove("ROUTE_MANAGER_DISTANCE_ON_PATH");
        editor.remove("ROUTE_MANAGER_DISTANCE_TO_FINISH_ZONE");
        editor.remove("ROUTE_MANAGER_LAST_INDEX");
        editor.commit();
    }

    public static String getPushToken() {
        return prefs.getString("PUSH_TOKEN", null);
    }

    public static void setPushToken(String token) {
        editor.putString("PUSH_TOKEN", token);
        editor.apply();

        // Any new token also raises the updated flag, which stays true until
        // setPushTokenUpdated(false) is called.
        setPushTokenUpdated(true);
    }

    public static boolean getPushTokenUpdated() {
        return prefs.getBoolean("PUSH_TOKEN_IS_UPDATED", false);
    }

    public static void setPushTokenUpdated(boolean isUpdated) {
        editor.putBoolean("PUSH_TOKEN_IS_UPDATED", isUpdated);
        editor.apply();
    }

    public static boolean isPermissionRequired() {
        // True only while the request was never marked and location permission is still missing.
        // Granting permission makes it false without touching the flag.
        return prefs.getBoolean("FIRST_TIME_REQUIRE_PERMISSION", true) && !PermissionUtils.hasLocationPermission();
    }

    public static void markPermissionRequested() {
        editor.putBoolean("FIRST_TIME_REQUIRE_PERMISSION", false);
        editor.apply();
    }

    public static void setToken(String token) {
        editor.putString("token", token);
        editor.apply();
    }

    public static String getToken() {
        return prefs.getString("token", null);
    }

    public static int getRouteManagerLastIndex() {
        // Returns -1 when no index is stored or after clearRouteManagerState.
        return prefs.getInt("ROUTE_MANAGER_LAST_INDEX", -1);
    }

    public static void setRouteManagerLastIndex(int index) {
        editor.putInt("ROUTE_MANAGER_LAST_INDEX", index);
        editor.apply();
    }

}
