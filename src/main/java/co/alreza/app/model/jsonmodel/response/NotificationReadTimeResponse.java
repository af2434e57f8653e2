/*
 * Adds one long timestamp, 0 unless set, to the common response fields.
 */
package co.alreza.app.model.jsonmodel.response;

public class NotificationReadTimeResponse extends VDResponse{

    public long timestamp;

}
