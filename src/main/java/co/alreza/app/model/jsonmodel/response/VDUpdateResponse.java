/*
 * Adds a single updatedAt value and a list of them to the common response fields.
 */
package co.alreza.app.model.jsonmodel.response;

import java.util.List;

public class VDUpdateResponse extends VDResponse {

    public Long updatedAt;
    public List<Long> updatedAts;
}
