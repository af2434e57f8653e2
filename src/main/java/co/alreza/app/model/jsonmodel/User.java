/*
 * Holds the profile of the current user, with the JSON field "id" mapped to userId, and persists
 * it through Preferences. currentSavedUser copies the id, avatar id and full name into one shared
 * SimpleUser. save stamps updatedAt when dirty, stores the user, tags crash reports and, for
 * non-guests, also saves that SimpleUser. The token lives in Preferences rather than on the
 * object, and a user counts as a guest only when userId is empty and no token is stored.
 */
package co.alreza.app.model.jsonmodel;

import android.text.TextUtils;

import co.alreza.app.common.Preferences;
import co.alreza.app.common.utils.WorkoutUtils;
import co.alreza.app.model.dao.SimpleUser;
import co.alreza.app.model.enumtype.Gender;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

public class User implements Cloneable {

    public static final float DEFAULT_WEIGHT = 70f;
    /**
     * getMaxHeartRate reports this value whenever maxHeartRate is null.
     */
    private static final int DEFAULT_HEART_RATE = 185;
    private static final String GUEST_DEFAULT_FULLNAME = "Guest";
    public static final float DEFAULT_HEIGHT = 170f;

    public DateTime birthday;
    public String email;

    public String fullName;
    @SerializedName("id")
    public String userId;
    public String introduction;
    public Gender gender;
    public Float height;
    public Float weight;
    /**
     * Null means not yet known; initHeartRate fills it from age and gender, and setMaxHeartRate
     * overrides it.
     */
    private Integer maxHeartRate;

    public String bikeModel;

    /**
     * The ability levels start at 0 on a newly constructed user.
     */
    public int speedLevel = 0;
    public int enduranceLevel = 0;
    public int climbingLevel = 0;

    public boolean needUploadGuestRoute = false;
    public String avatarId;

    public String backgroundImageId;

    /**
     * Epoch milliseconds of the last local edit; save sets it only while dirty is true.
     */
    public Long updatedAt;

    /**
     * When true, each save stamps updatedAt with the current time; save itself never clears the
     * flag.
     */
    public boolean dirty;

    /**
     * One SimpleUser is shared by every currentSavedUser call and refreshed on each call, so all
     * callers hold the same instance.
     */
    private static SimpleUser savedUser;

    public User() {
        // bikeModel starts empty rather than null, matching newGuest.
        bikeModel = "";
    }

    /**
     * Returns the user stored through Preferences; save is the matching write.
     */
    public static User currentUser() {
        return Preferences.getUser();
    }

    /**
     * @return the SimpleUser object of current user
     */
    public static SimpleUser currentSavedUser() {
        // Creates the shared SimpleUser on first use, then overwrites its id, avatar and name from
        // the current user on every call.
        if (savedUser == null) savedUser = new SimpleUser();
        savedUser.setUserId(User.currentUser().userId);
        savedUser.setAvatarId(User.currentUser().avatarId);
        savedUser.setFullName(User.currentUser().fullName);
        return savedUser;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the birthday, boxed number and String
     * references with this user.
     */
    public Object clone() throws CloneNotSupportedException {
        User u = (User)super.clone();
        return u;
    }


    /**
     * An empty userId makes isGuest true as long as no token is stored.
     */
    public static User newGuest(){
        final User guest = new User();
        guest.userId = StringUtils.EMPTY;
        guest.fullName = GUEST_DEFAULT_FULLNAME;
        guest.bikeModel = StringUtils.EMPTY;
        return guest;
    }

    public void save() {
        // The stamp comes before storing, so the persisted copy carries the new updatedAt.
        if(dirty) updatedAt = System.currentTimeMillis();
        Preferences.setUser(this);
        // Crashlytics receives the email and name even for guests.
        Crashlytics.setUserEmail(this.email);
        Crashlytics.setUserName(this.fullName);
        // Guests return here, so the shared SimpleUser is saved only for signed-in users.
        if (isGuest()) {
            return;
        }
        currentSavedUser().save();
    }

    public void initHeartRate(){
        final int age = WorkoutUtils.getAge(birthday);
        // The value is filled only when it is unset, so one set by setMaxHeartRate or from JSON
        // survives. Example: a 30-year-old male gets round(202 - 16.5) = 186. Any other gender,
        // including null, uses the second formula: round(216 - 32.7) = 183.
        if (maxHeartRate == null) {
            maxHeartRate = (int) Math.round(
                    gender == Gender.MALE ? 202.0 - age * 0.55 : 216.0 - age * 1.09);
        }
    }

    public boolean isGuest(){
        // Both conditions must hold. A non-empty userId, or a stored token, makes the user
        // non-guest; TextUtils.isEmpty treats null and empty alike.
        return TextUtils.isEmpty(userId) && getToken() == null;
    }

    /**
     * The token is read from Preferences, so every User instance reports the same token.
     */
    public String getToken() {
        return Preferences.getToken();
    }

    public void setToken(String token) {
        Preferences.setToken(token);
    }

    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof User)) {
            return false;
        }
        else {
            User user = (User)o;
            // Equality depends only on userId, and this user's userId must be non-null.
            return this.userId.equals(user.userId);
        }
    }

    /**
     * Returns true only when the editable profile fields match the other user: birthday, which
     * must be non-null here, plus name, gender, height, weight, max heart rate, bike model,
     * introduction and the three levels. Email, ids, avatar and timestamps are not compared.
     */
    public boolean isUserClean(Object o) {
        if(o == null || !(o instanceof User)) {
            return false;
        }
        else {
            User u = (User)o;
            return (
                    this.birthday != null && this.birthday.equals(u.birthday) &&
                    StringUtils.equals(this.fullName, u.fullName) &&
                    Objects.equals(this.gender, u.gender) &&
                    Objects.equals(this.height, u.height) &&
                    Objects.equals(this.weight, u.weight) &&
                    Objects.equals(this.maxHeartRate, u.maxHeartRate) &&
                    StringUtils.equals(this.bikeModel, u.bikeModel) &&
                    Objects.equals(this.maxHeartRate, u.maxHeartRate) &&
                    StringUtils.equals(this.introduction, u.introduction) &&
                    this.climbingLevel == u.climbingLevel &&
                    this.speedLevel == u.speedLevel &&
                    this.enduranceLevel == u.enduranceLevel
            );
        }
    }

    public String getUserAvatarKey() {
        // Example: userId "u1" and avatarId "a9" give "user/u1/avatar/a9".
        return getAvatarPrefix() + avatarId;
    }

    public String getAvatarPrefix() {
        return "user/" + userId + "/avatar/";
    }

    public String getBackgroundPrefix() {
        // Same layout as getAvatarPrefix, under a background/ folder for this userId.
        return "user/" + userId + "/background/";
    }

    @Override
    public String toString() {
        // Prints the token from Preferences alongside the profile fields.
        return "User{" +
                "birthday=" + birthday +
                ", email='" + email + '\'' +
                ", fullName='" + fullName + '\'' +
                ", userId='" + userId + '\'' +
                ", gender=" + gender +
                ", height=" + height +
                ", weight=" + weight +
                ", maxHeartRate=" + maxHeartRate +
                ", needUploadGuestRoute=" + needUploadGuestRoute +
                ", avatarId='" + avatarId + '\'' +
                ", token='" + getToken() + '\'' +
                '}';
    }

    public void setMaxHeartRate(Integer maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public Integer getMaxHeartRate() {
        // The fallback of 185 is not stored, so a later initHeartRate call can still compute a
        // value.
        return maxHeartRate == null
                ? DEFAULT_HEART_RATE
                : maxHeartRate;
    }
}
