/*
 * Retrofit interface for map elevation, reverse-geocode and directions lookups. Server binds it to
 * a base URL that defaults to maps.googleapis.com and can be overridden by a system property. Each
 * method takes the API key as its last query parameter and returns a Call for the caller to run.
 */
package co.alreza.app.model.server;

import co.alreza.app.model.jsonmodel.response.Elevation.ElevationResponse;
import co.alreza.app.model.jsonmodel.response.GeocodeResponse;
import co.alreza.app.model.jsonmodel.response.direction.DirectionResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleApiServer {

    @GET("/maps/api/elevation/json")
    Call<ElevationResponse> getElevation(@Query("path") String pointsStr,
                                         @Query("samples") int samples, @Query("key") String key);

    @GET("/maps/api/geocode/json")
    Call<GeocodeResponse> getGeocode(@Query("latlng") String latlngStr,
                                     @Query("language") String language, @Query("key") String key);

    @GET("/maps/api/directions/json")
    Call<DirectionResponse> getDirections(@Query("origin") String origin,
                                          @Query("waypoints") String waypoints,
                                          @Query("destination") String destination,
                                          @Query("avoid") String avoid,
                                          @Query("mode") String mode,
                                          @Query("key") String key);
}
