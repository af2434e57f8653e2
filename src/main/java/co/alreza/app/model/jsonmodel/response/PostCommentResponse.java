/*
 * Adds a list of Long updatedAt values to the common response fields, read-only through its
 * getter.
 */
package co.alreza.app.model.jsonmodel.response;

import java.util.List;

public class PostCommentResponse extends VDResponse{

    private List<Long> updatedAts;

    public List<Long> getUpdatedAts() {
        return updatedAts;
    }

}
