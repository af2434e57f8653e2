/*
 * Plain holder for one PHOTO row, read and written by PhotoDao with fileName as the key; save() is
 * the only method that touches the database.
 */
package co.alreza.app.model.dao;

import co.alreza.app.common.VDDbHelper;

/**
 * A photo file in the object store, with the presigned url that serves it until expiredAt.
 */
public class Photo {

    /**
     * Primary key of the row; must be non-null before save.
     */
    private String fileName;
    private String photoType;
    private String url;
    private Long expiredAt;
    /**
     * Stored as INTEGER 1 or 0, or NULL when unset.
     */
    private Boolean dirty;

    public Photo() {
    }

    public Photo(String fileName, String photoType, String url, Long expiredAt, Boolean dirty) {
        this.fileName = fileName;
        this.photoType = photoType;
        this.url = url;
        this.expiredAt = expiredAt;
        this.dirty = dirty;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(Long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public void setDirty(Boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * insertOrReplace writes every field, so null fields here replace stored values with NULL
     * rather than keeping them.
     */
    public void save() {
        VDDbHelper.getPhotoDao().insertOrReplace(this);
    }
}
