/*
 * Retrofit interface for creating and uploading activities and for a weather lookup.
 * Server.initClientServer binds it to a base URL that defaults to the Strava site, using a plain
 * OkHttp client with no added interceptors. The Authorization header is passed on each call rather
 * than added globally, and each method returns a Call that the caller must execute or enqueue.
 */
package co.alreza.app.model.server;

import co.alreza.app.model.jsonmodel.StravaCreateActivityResponse;
import co.alreza.app.model.jsonmodel.StravaUploadResponse;
import co.alreza.app.model.jsonmodel.response.WeatherResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ClientServer {
    /**
     * Fields are sent form-url-encoded; the leading slash resolves the path against the host root
     * of the base URL.
     */
    @FormUrlEncoded
    @POST("/api/v3/activities")
    Call<StravaCreateActivityResponse> createActivity(
            @Header("Authorization") String authorization,
            @Field("name") String name,
            @Field("elapsed_time") int elapsed_time,
            @Field("distance") float distance,
            @Field("start_date_local") String start_date_local,
            @Field("type") String type,
            @Field("description") String description);

    /**
     * Each text field is its own RequestBody part, while the file part carries its own field name
     * and filename inside MultipartBody.Part.
     */
    @Multipart
    @POST("/api/v3/uploads")
    Call<StravaUploadResponse> uploadActivity(@Header("Authorization") String authorization,
                                              @Part("activity_type") RequestBody activity_type,
                                              @Part("name") RequestBody name,
                                              @Part("description") RequestBody description,
                                              @Part("data_type") RequestBody data_type,
                                              @Part MultipartBody.Part file);

    @GET
    Call<WeatherResponse> fetchWeather(@Url String url);
}
