/*
 * Adds a photo type string and a list of file-name holders to the common code, message and result
 * fields. Getters and setters read and replace both, and each FileNameObject exposes only
 * getFileName.
 */
package co.alreza.app.model.jsonmodel.response;

import java.util.List;

public class GetDefaultPhotoResponse extends VDResponse {
    private String photoType;
    private List<FileNameObject> photoFiles;

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public List<FileNameObject> getPhotoFiles() {
        return photoFiles;
    }

    public void setPhotoFiles(List<FileNameObject> photoFiles) {
        this.photoFiles = photoFiles;
    }

    /**
     * As a non-static inner class, each FileNameObject is tied to an enclosing response instance.
     */
    public class FileNameObject {
        private String fileName;

        public String getFileName(){
            return fileName;
        }
    }

}
