/*
 * Stores whether the current user blocks another user, keyed by that user's id, with a dirty flag
 * and an update time. save stamps updatedAt only when the entity is dirty and then writes the row
 * through the blocked-user DAO.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

/**
 * Whether the current user blocks another user, keyed by that user's id.
 */
public class BlockedUser {

    private String userId;
    private Boolean blocked;
    private Long updatedAt;
    private Boolean dirty;

    public BlockedUser() {
    }

    /**
     * Every field may be null; a null dirty leaves updatedAt alone on save.
     */
    public BlockedUser(String userId, Boolean blocked, Long updatedAt, Boolean dirty) {
        this.userId = userId;
        this.blocked = blocked;
        this.updatedAt = updatedAt;
        this.dirty = dirty;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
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

    public void save() {
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        // Inserts or replaces by userId, so saving twice for one user keeps a single row holding
        // the latest values.
        VDDbHelper.getBlockedUserDao().insertOrReplace(this);
    }
}
