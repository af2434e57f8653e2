package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The public part of a user (id, name, avatar) as other users see it.
 */
public class SimpleUser {

    @SerializedName("id")
    private String userId;
    private String fullName;
    private String avatarId;
    private Long updatedAt;

    public SimpleUser() {
    }

    public SimpleUser(String userId, String fullName, String avatarId, Long updatedAt) {
        this.userId = userId;
        this.fullName = fullName;
        this.avatarId = avatarId;
        this.updatedAt = updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }


    /**
     * E.g. userId "u1" and avatarId "a1" give "user/u1/avatar/a1", as for User.
     */
    public String getUserAvatarKey() {
        return "user/" + userId + "/avatar/" + avatarId;
    }

    public void save() {
        VDDbHelper.getSimpleUserDao().insertOrReplace(this);
    }

    /**
     * Saves only when the stored row is missing or differs in name or avatar.
     */
    public void saveIfUserUpdated() {
        SimpleUser saved = VDDbHelper.getSimpleUserDao().load(userId);
        if (saved == null || !TextUtils.equals(saved.fullName, fullName) || !TextUtils.equals(saved.avatarId, avatarId)) {
            save();
        }
    }
}
