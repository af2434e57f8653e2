/*
 * Records whether one route is saved, with an update time and a dirty flag, and writes itself
 * through the saved-route DAO. The fields are plain nullable values until save() persists them.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

public class SavedRoute {

    private String routeId;
    private Boolean saved;
    private Long updatedAt;
    private Boolean dirty;

    public SavedRoute() {
    }

    public SavedRoute(String routeId) {
        this.routeId = routeId;
    }

    public SavedRoute(String routeId, Boolean saved, Long updatedAt, Boolean dirty) {
        this.routeId = routeId;
        this.saved = saved;
        this.updatedAt = updatedAt;
        this.dirty = dirty;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public Boolean getSaved() {
        return saved;
    }

    public void setSaved(Boolean saved) {
        this.saved = saved;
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

    /**
     * Only an explicit TRUE dirty flag stamps updatedAt with the current epoch milliseconds; null
     * or false keeps the existing timestamp. insertOrReplace then replaces any stored row that has
     * the same key.
     */
    public void save() {
        if (dirty != null && dirty) {
            updatedAt = System.currentTimeMillis();
        }
        VDDbHelper.getSavedRouteDao().insertOrReplace(this);
    }

}
