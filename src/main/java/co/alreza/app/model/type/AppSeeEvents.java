/*
 * Holds the string names of tracked events as public static fields, each mapping a camelCase field
 * name to an upper-snake-case value.
 */
package co.alreza.app.model.type;

/**
 * AppSee event name
 */
public class AppSeeEvents {
    /**
     * Values beginning with EVENT_ name things that happen, such as a workout start or a failed
     * sync, while CLICK_ values name button taps on a given screen.
     */
    public static String signUpAfterSkip = "EVENT_SIGN_UP_AFTER_SKIP";
    public static String setDisplay = "EVENT_SET_DISPLAY";
    public static String workoutStarted = "EVENT_WORKOUT_STARTED";
    public static String workoutGpsWeakDialogShown = "EVENT_WORKOUT_GPS_WEAK_DIALOG_SHOWN";
    public static String averageTimeInMap = "EVENT_AVERAGE_TIME_IN_MAP";
    public static String finishZoneButtonAction = "EVENT_FINISH_ZONE_BUTTON_ACTION";
    public static String finishZonePopupShow = "EVENT_FINISH_ZONE_POPUP_SHOW";
    public static String newSensorAdded = "EVENT_NEW_SENSER_ADDED";
    public static String sensorsAddSensorButtonClick = "CLICK_SENSORS_ADD_SENSOR_BUTTON";
    public static String speedCadenceSensorAdded = "EVENT_SPEED_CADENCE_SENSOR_ADDED";
    public static String heartRateSensorAdded = "EVENT_HEART_RATE_SENSOR_ADDED";
    /**
     * The value is split across two lines only for length; it is one string.
     */
    public static String sensorsFoundScanAgainButtonClick =
            "CLICK_SENSORS_FOUND_SCAN_AGAIN_BUTTON";
    /**
     * The three PANOCOMPX entries form a group covering firmware version, firmware update failure
     * and history sync failure.
     */
    public static String panocompxFwVersion = "EVENT_PANOCOMPX_FW_VERSION";
    public static String panocompxFwUpdateFailed = "EVENT_PANOCOMPX_FW_UPDATE_FAILED";
    public static String panocompxHistorySyncFailed = "EVENT_PANOCOMPX_HISTORY_SYNC_FAILED";
    public static String shareEditNextButtonClick = "CLICK_SHARE_EDIT_NEXT_BUTTON";
    public static String historyPullToRefresh = "EVENT_HISTORY_PULL_TO_REFRESH";
    public static String liveDraftCount = "EVENT_LIVE_DRAFT_COUNT";
    public static String newRouteFrom = "EVENT_NEW_ROUTE_FROM";
    public static String draftCompleted = "EVENT_DRAFT_COMPLETED";
    public static String tripMapEnlargeButtonClick = "CLICK_TRIP_MAP_ENLARGE_BUTTON";
    public static String stopSwitch = "EVENT_STOP_SWITCH";
    public static String chooseStopBy = "EVENT_CHOOSE_STOP_BY";
}
