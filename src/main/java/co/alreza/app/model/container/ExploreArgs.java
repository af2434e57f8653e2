/*
 * Carries the parameters of one explore query and passes them between components as a Parcelable.
 * Instances come only from the static factories. Each factory sets queryType to placeId,
 * coordinate, userId or keyWord and fills the fields that type uses. It sets mode to route, event
 * or empty, and takes language from Utils.getLocaleTag, except for route queries. Paging starts at
 * page 0 with 30 per page and moves on with setPage. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package co.alreza.app.model.container;

import android.os.Parcel;
import android.os.Parcelable;

import co.alreza.app.common.utils.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class ExploreArgs implements Parcelable {

    /**
     * Country code to place id, used by forCurrentCountry; codes not listed fall back to the US
     * entry.
     */
    private static final HashMap<String, String> COUNTRY_PLACE_IDS = new HashMap<>();
    static {
        COUNTRY_PLACE_IDS.put("US", "ChIJCzYy5IS16lQRQrfeQ5K5Oxw");
        COUNTRY_PLACE_IDS.put("TW", "ChIJL1cHXAbzbjQRaVScvwTwEec");
        COUNTRY_PLACE_IDS.put("JP", "ChIJLxl_1w9OZzQRRFJmfNR1QvU");
        COUNTRY_PLACE_IDS.put("DE", "ChIJa76xwh5ymkcRW-WRjmtd6HU");
    }

    private int page = 0;
    private int pageSize = 30;
    private String queryType;
    private String placeId;
    private double latitude;
    private double longitude;
    private String mode;
    private String keyword;
    private String secondaryKeyword;
    private String userId;
    private boolean flagged;
    private String language;

    /**
     * Set true by forCurrentCountry and forCoordinate and false by forPlaceId; the other factories
     * leave it false.
     */
    private boolean placeQuery;

    private ExploreArgs () {
        // must use static methods to create this instance
    }

    public static ExploreArgs forCurrentCountry(boolean route) {
        String countryCode = Utils.getCurrentLocale().getCountry();
        // A country missing from the map, an empty code included, is replaced by US, e.g. a locale
        // country of FR looks up the US entry.
        if (COUNTRY_PLACE_IDS.get(countryCode) == null) {
            countryCode = "US";
        }
        String placeId = COUNTRY_PLACE_IDS.get(countryCode);
        ExploreArgs eArgs = new ExploreArgs();
        eArgs.queryType = "placeId";
        eArgs.placeId = placeId;
        // Mode is route when requested and an empty string otherwise.
        eArgs.mode = route? "route" : "";
        eArgs.language = Utils.getLocaleTag();
        eArgs.placeQuery = true;

        return eArgs;
    }

    public static ExploreArgs forPlaceId(String placeId, boolean route) {
        ExploreArgs eArgs = new ExploreArgs();
        eArgs.queryType = "placeId";
        eArgs.placeId = placeId;
        eArgs.mode = route ? "route" : "";
        eArgs.language = Utils.getLocaleTag();
        // A query for an explicit place id is not marked as a place query, unlike the
        // current-country one.
        eArgs.placeQuery = false;
        return eArgs;
    }

    public static ExploreArgs forCoordinate(LatLng place, boolean route) {
        ExploreArgs eArgs = new ExploreArgs();
        eArgs.queryType = "coordinate";
        // Copies the LatLng's coordinates; a null place throws NullPointerException.
        eArgs.latitude = place.latitude;
        eArgs.longitude = place.longitude;
        eArgs.mode = route ? "route" : "";
        eArgs.language = Utils.getLocaleTag();
        eArgs.placeQuery = true;

        return eArgs;
    }

    public static ExploreArgs forUser(String userId, boolean route) {
        ExploreArgs eArgs = new ExploreArgs();
        eArgs.queryType = "userId";
        eArgs.userId = userId;
        eArgs.mode = route ? "route" : "";
        eArgs.language = Utils.getLocaleTag();
        return eArgs;
    }

    public static ExploreArgs forKeyword(String keyword, String secondaryKeyword) {
        ExploreArgs eArgs = new ExploreArgs();
        eArgs.queryType = "keyWord";
        eArgs.keyword = keyword;
        eArgs.secondaryKeyword = secondaryKeyword;
        eArgs.mode = "";
        eArgs.language = Utils.getLocaleTag();
        return eArgs;
    }

    /**
     * Departure goes in keyword and destination in secondaryKeyword, with mode route and language
     * left null.
     */
    public static ExploreArgs forRoute(String departure, String destination) {
        ExploreArgs eArgs = new ExploreArgs();
        eArgs.queryType = "keyWord";
        eArgs.keyword = departure;
        eArgs.secondaryKeyword = destination;
        eArgs.mode = "route";
        // do not set locale for route query
        return eArgs;
    }

    /**
     * Event name and place go in the keyword fields, with mode event.
     */
    public static ExploreArgs forEvent(String eventName, String eventPlace) {
        ExploreArgs eArgs = new ExploreArgs();
        eArgs.queryType = "keyWord";
        eArgs.keyword = eventName;
        eArgs.secondaryKeyword = eventPlace;
        eArgs.mode = "event";
        eArgs.language = Utils.getLocaleTag();
        return eArgs;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPlaceId() {
        return placeId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMode() {
        return mode;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSecondaryKeyword() {
        return secondaryKeyword;
    }

    public String getUserId() {
        return userId;
    }

    public String getQueryType() {
        return queryType;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Lets a caller request later pages of the same query; pageSize stays 30, since it has no
     * setter.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; placeQuery is not in the
     * parcel, so a restored instance reports false.
     */
    protected ExploreArgs(Parcel in) {
        page = in.readInt();
        pageSize = in.readInt();
        placeId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        mode = in.readString();
        keyword = in.readString();
        secondaryKeyword = in.readString();
        userId = in.readString();
        language = in.readString();
        // flagged travels as one byte, 1 for true and 0 for false.
        flagged = in.readByte() != 0;
        queryType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeInt(pageSize);
        dest.writeString(placeId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(mode);
        dest.writeString(keyword);
        dest.writeString(secondaryKeyword);
        dest.writeString(userId);
        dest.writeString(language);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeString(queryType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelable requires this to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ExploreArgs> CREATOR = new Creator<ExploreArgs>() {
        @Override
        public ExploreArgs createFromParcel(Parcel in) {
            return new ExploreArgs(in);
        }

        @Override
        public ExploreArgs[] newArray(int size) {
            return new ExploreArgs[size];
        }
    };

    public boolean isPlaceQuery() {
        return placeQuery;
    }
}
