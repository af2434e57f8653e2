package co.alreza.app.model.jsonmodel;

/**
 * Reply to a Strava file upload. Callers only look at the HTTP status, so no field is read.
 */
public class StravaUploadResponse {
}
