package co.alreza.app.model.jsonmodel.response.nearbyresponse;

/**
 * One place of a nearby search. No field of it is read.
 */
public class Result {
}
