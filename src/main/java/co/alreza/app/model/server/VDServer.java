/*
 * Declares the backend's HTTP API as a Retrofit service interface. Each method maps to one
 * request: Retrofit builds the URL from the annotated path, the path segments and the query
 * parameters, serializes any @Body argument, and returns a Call, Observable or Single that
 * performs the request. The interface holds no state. The caller passes the auth token on each
 * protected request through the X-Auth-Token header, and the event and route creation calls also
 * take a Platform-Language header. Many write endpoints take lists, so several items travel in one
 * request.
 */
package co.alreza.app.model.server;

import co.alreza.app.model.dao.Achievement;
import co.alreza.app.model.dao.BlockedUser;
import co.alreza.app.model.dao.ChartData;
import co.alreza.app.model.dao.Conversation;
import co.alreza.app.model.dao.Event;
import co.alreza.app.model.dao.EventComment;
import co.alreza.app.model.dao.EventSummary;
import co.alreza.app.model.dao.LocationData;
import co.alreza.app.model.dao.Message;
import co.alreza.app.model.dao.Route;
import co.alreza.app.model.dao.RouteComment;
import co.alreza.app.model.dao.SavedRoute;
import co.alreza.app.model.dao.Workout;
import co.alreza.app.model.jsonmodel.NotificationReadTime;
import co.alreza.app.model.jsonmodel.User;
import co.alreza.app.model.jsonmodel.request.FacebookLoginRequest;
import co.alreza.app.model.jsonmodel.request.LoginRequest;
import co.alreza.app.model.jsonmodel.request.PushToken;
import co.alreza.app.model.jsonmodel.request.ResetPasswordRequest;
import co.alreza.app.model.jsonmodel.request.SignUpRequest;
import co.alreza.app.model.jsonmodel.request.UpdateViewsRequest;
import co.alreza.app.model.jsonmodel.response.EventCommentResponse;
import co.alreza.app.model.jsonmodel.response.GetChartDataResponse;
import co.alreza.app.model.jsonmodel.response.GetDefaultPhotoResponse;
import co.alreza.app.model.jsonmodel.response.GetLocationResponse;
import co.alreza.app.model.jsonmodel.response.GetMessageResponse;
import co.alreza.app.model.jsonmodel.response.GetNotificationResponse;
import co.alreza.app.model.jsonmodel.response.GetSearchUserResponse;
import co.alreza.app.model.jsonmodel.response.GetVDAutoCompleteResponse;
import co.alreza.app.model.jsonmodel.response.GetWorkoutResponse;
import co.alreza.app.model.jsonmodel.response.LoginResponse;
import co.alreza.app.model.jsonmodel.response.NotificationReadTimeResponse;
import co.alreza.app.model.jsonmodel.response.PostCommentResponse;
import co.alreza.app.model.jsonmodel.response.ReleaseInfoResponse;
import co.alreza.app.model.jsonmodel.response.RouteCommentResponse;
import co.alreza.app.model.jsonmodel.response.SignUpResponse;
import co.alreza.app.model.jsonmodel.response.VDResponse;
import co.alreza.app.model.jsonmodel.response.VDUpdateResponse;
import co.alreza.app.model.jsonmodel.response.WeatherForecastResponse;
import co.alreza.app.model.jsonmodel.response.trip.GetEventResponse;
import co.alreza.app.model.jsonmodel.response.trip.GetExploreResponse;
import co.alreza.app.model.jsonmodel.response.trip.GetPreviousParticipantResponse;
import co.alreza.app.model.jsonmodel.response.trip.GetRouteResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit.create generates the implementation. A Call runs once, through execute() or enqueue(),
 * while the Observable and Single methods need an RxJava call adapter on the Retrofit instance and
 * start the request on subscription. Paths with a leading slash resolve from the host root and
 * drop any path part of the base URL. Paths without one, such as auth/... and users/..., are
 * appended to the base URL's path.
 */
public interface VDServer {

    // Release info API
    @GET(value = "/releaseInfo/android")
    Call<ReleaseInfoResponse> getReleaseInfo();

    // Auth API
    @POST(value = "auth/signIn")
    Call<LoginResponse> signIn(@Body LoginRequest body);

    /**
     * Like the other auth paths this one is relative, so it resolves under the base URL's path.
     * The request body is the FacebookLoginRequest, and the reply uses the same LoginResponse type
     * as password sign-in.
     */
    @POST(value = "auth/signIn/facebook")
    Call<LoginResponse> signInWithFacebook(@Body FacebookLoginRequest body);

    /**
     * None of the auth calls carry an X-Auth-Token header. The only input is the JSON body.
     */
    @POST(value = "auth/signUp")
    Call<SignUpResponse> signUp(@Body SignUpRequest body);

    /**
     * The result is the plain VDResponse type rather than a dedicated response, and no token
     * header is sent.
     */
    @POST(value = "auth/reset-password")
    Call<VDResponse> resetPassword(@Body ResetPasswordRequest body);

    // EXPLORE API
    @GET(value = "/trips/explore/autoComplete")
    Call<GetVDAutoCompleteResponse> getAutoComplete(@Query(value = "keyword") String keyword,
                                                    @Query(value = "language") String language);

    /**
     * Each argument becomes one query pair, and primitives are written in their string form. For
     * example, latitude 52.37, radius 5.0 and highlight false produce
     * latitude=52.37&radius=5.0&highlight=false. Because they are primitives, these values can
     * never be null, so they are always present in the URL.
     */
    @GET(value = "/trips/exploreByCoordinate")
    Call<GetExploreResponse> exploreByCoordinate(@Query(value = "latitude")  double latitude,
                                                 @Query(value = "longitude") double longitude,
                                                 @Query(value = "radius") float radius,
                                                 @Query(value = "language") String language,
                                                 @Query(value = "pageNumber") int pageNumber,
                                                 @Query(value = "pageSize") int pageSize,
                                                 @Query(value = "queryType")String queryType,
                                                 @Query(value = "highlight") boolean highlight);

    /**
     * Takes the same paging, queryType and highlight parameters as exploreByCoordinate, but
     * placeId identifies the centre instead of latitude and longitude. The radius still applies.
     */
    @GET(value = "/trips/exploreByPlaceId")
    Call<GetExploreResponse> exploreByPlaceId(@Query(value = "placeId")  String placeId,
                                              @Query(value = "radius") float radius,
                                              @Query(value = "language") String language,
                                              @Query(value = "pageNumber") int pageNumber,
                                              @Query(value = "pageSize") int pageSize,
                                              @Query(value = "queryType")String queryType,
                                              @Query(value = "highlight") boolean highlight);

    @GET(value = "/trips/exploreByKeyword")
    Call<GetExploreResponse> exploreByKeyword(@Query(value = "keyword")  String keyword,
                                              @Query(value = "orderById") String orderById,
                                              @Query(value = "language") String language,
                                              @Query(value = "pageNumber") int pageNumber,
                                              @Query(value = "pageSize") int pageSize,
                                              @Query(value = "queryType")String queryType);

    /**
     * Queries by userId with the same paging and queryType parameters as the other explore calls.
     * Like all explore calls, it sends no X-Auth-Token.
     */
    @GET(value = "/trips/exploreByUserId")
    Call<GetExploreResponse> exploreByUserId(@Query(value = "userId")  String userId,
                                             @Query(value = "language") String language,
                                             @Query(value = "pageNumber") int pageNumber,
                                             @Query(value = "pageSize") int pageSize,
                                             @Query(value = "queryType")String queryType);

    // USERS API
    @GET(value = "users/{userId}")
    Call<LoginResponse> getUser(@Path(value = "userId") String id, @Header(value = "X-Auth-Token") String token);

    /**
     * Every map entry becomes a query pair, with the value converted to a string. Retrofit rejects
     * a null map, a null key or a null value with IllegalArgumentException, so callers must remove
     * unused filters instead of putting null in them.
     */
    @GET(value = "users/search")
    Call<GetSearchUserResponse> searchUsers(@QueryMap Map<String, Object> map);

    /**
     * Calls the same endpoint with the same map as searchUsers, but returns an Observable. It
     * issues the request on each subscription, emits one response and then completes, so two
     * subscriptions mean two requests.
     */
    @GET(value = "users/search")
    Observable<GetSearchUserResponse> searchUsersObservable(@QueryMap Map<String, Object> map);

    /**
     * The User object is serialized whole into the PUT body. The id path segment selects the
     * account, and the header carries the token.
     */
    @PUT(value = "users/{id}")
    Call<VDUpdateResponse> updateUser(@Path(value = "id") String id,@Header(value = "X-Auth-Token") String token,
                                            @Body User user);
    /**
     * Here the token comes after the path, while updateBlockedUsers and addAchievements take the
     * token first. Retrofit binds each argument by its annotation, so callers must follow each
     * method's own parameter order.
     */
    @PUT(value = "/users/{userId}/savedRoutes")
    Call<VDUpdateResponse> updateSavedRoutes(@Path(value = "userId") String userId,
                                             @Header(value = "X-Auth-Token") String token, @Body List<SavedRoute> savedRoutes);

    /**
     * Returns an Observable instead of a Call, so nothing is sent until something subscribes. A
     * non-2xx reply arrives as an error signal carrying an HttpException.
     */
    @PUT(value = "/users/{id}/blockedUsers")
    Observable<VDUpdateResponse> updateBlockedUsers(@Header(value = "X-Auth-Token") String token,
                                                    @Path(value = "id") String id, @Body List<BlockedUser> blockedUsers);

    /**
     * The whole achievements list goes out as one array in a single POST. An empty list still
     * sends the request, with an empty array as the body.
     */
    @POST(value = "/users/{id}/achievements")
    Call<VDResponse> addAchievements(@Header(value = "X-Auth-Token") String token,
                                     @Path(value = "id") String id, @Body List<Achievement> achievements);

    /**
     * In this method the parameter named tokenValue fills the X-Auth-Token header, while the
     * PushToken body is the separate value being registered for userId.
     */
    @POST(value = "/users/{userId}/pushToken")
    Call<VDResponse> postPushToken(@Header(value = "X-Auth-Token") String tokenValue,
                                   @Path(value = "userId") String userId,  @Body PushToken body);

    // EVENTS API
    @POST(value = "/events")
    Call<VDUpdateResponse> createEvents(@Header(value = "X-Auth-Token") String token,
                                        @Header(value = "Platform-Language") String language,
                                        @Body List<Event> event);

    /**
     * Sends no auth header. The language travels as a query parameter here, while createEvents
     * sends it in the Platform-Language header.
     */
    @GET(value = "/events/{eventId}")
    Call<GetEventResponse> getEvent(@Path(value = "eventId") String eventId, @Query(value = "language") String language);

    /**
     * Has no body: the path id names the event and the header token is the only other input. The
     * same applies to declineEvent.
     */
    @POST(value = "/events/{id}/join")
    Call<VDResponse> joinEvent(@Header(value = "X-Auth-Token") String token,
                               @Path(value = "id") String eventId);

    @POST(value = "/events/{id}/decline")
    Call<VDResponse> declineEvent(@Header(value = "X-Auth-Token") String token,
                                  @Path(value = "id") String eventId);

    /**
     * Hides several events in one call, with the ids sent as an array of strings in the body.
     */
    @POST(value = "/events/hide")
    Call<VDResponse> hideEvents(@Header(value = "X-Auth-Token") String token, @Body List<String> eventIds);

    /**
     * The invited user ids go in the body as a list, with the path id selecting the event.
     */
    @POST(value = "/events/{id}/invite")
    Call<VDResponse> inviteToEvent(@Path(value = "id") String eventId,
                                   @Header(value = "X-Auth-Token") String token, @Body List<String> userIds);

    /**
     * Posts one EventSummary object for the event in the path, not a list like most other event
     * writes.
     */
    @POST(value = "/events/{id}/rideSummary")
    Call<VDResponse> postRideSummary(@Header(value = "X-Auth-Token") String token,
                                     @Path(value = "id") String eventId,  @Body EventSummary eventSummary);

    /**
     * Calls the same endpoint with the same map rules as getPreviousParticipantsSingle, but
     * returns a Call instead of a Single.
     */
    @GET(value = "/events/previousParticipants")
    Call<GetPreviousParticipantResponse> getPreviousParticipants(@Header(value = "X-Auth-Token") String token,
                                                                 @QueryMap Map<String, Object> map);

    /**
     * The Single emits exactly one parsed response or one error. A non-2xx status arrives as an
     * HttpException instead of a value.
     */
    @GET(value = "/events/previousParticipants")
    Single<GetPreviousParticipantResponse> getPreviousParticipantsSingle(@Header(value = "X-Auth-Token") String token,
                                                                 @QueryMap Map<String, Object> map);
    /**
     * Has two path placeholders, and both must be filled. Retrofit rejects a null path value with
     * IllegalArgumentException.
     */
    @DELETE(value = "/events/{id}/participants/{userId}")
    Call<VDResponse> removeParticipant(@Header(value = "X-Auth-Token") String token,
                                       @Path(value = "id") String eventId,
                                       @Path(value = "userId") String userId);

    /**
     * Needs only the event id and sends no token header.
     */
    @GET(value = "/events/{id}/weatherForecast")
    Call<WeatherForecastResponse> getWeatherForecast(@Path(value = "id") String eventId);

    /**
     * Unlike most calls here, the path comes before the token header in the parameter list.
     */
    @DELETE(value = "/events/{id}")
    Call<VDResponse> deleteEvent(@Path(value = "id") String eventId,
                                 @Header(value = "X-Auth-Token") String token);

    /**
     * All comments in the list are sent in one body, and the reply is a PostCommentResponse.
     */
    @POST(value = "/events/comment")
    Call<PostCommentResponse> postEventComments(@Header(value = "X-Auth-Token") String token,
                                                @Body List<EventComment> eventComments);

    /**
     * Pages by the long value passed as createdBefor, sent under the query key createdBefore,
     * together with pageSize. Both are primitives, so they always appear in the URL.
     */
    @GET(value = "/events/{id}/comments")
    Call<EventCommentResponse> getEventComments(@Header(value = "X-Auth-Token") String token,
                    @Path(value = "id") String eventId, @Query(value = "createdBefore") long createdBefor,
                    @Query(value = "pageSize") int pageSize);


    // ROUTES API
    @POST(value = "/routes")
    Call<VDUpdateResponse> createRoutes(@Header(value = "X-Auth-Token") String tokenValue,
                                        @Header(value = "Platform-Language") String language,  @Body List<Route> body);

    /**
     * Sends no token. The language is passed as a query parameter, while createRoutes sends it in
     * the Platform-Language header.
     */
    @GET(value = "/routes/{routeId}")
    Call<GetRouteResponse> getRoute(@Path(value = "routeId") String routeId,
                                        @Query(value = "language") String language);

    /**
     * A PUT on the route's views sub-resource, with the UpdateViewsRequest as the body.
     */
    @PUT(value = "/routes/{id}/views")
    Call<VDResponse> updateRouteViews(@Path(value = "id") String routeId,
                                      @Header(value = "X-Auth-Token") String token, @Body UpdateViewsRequest body);

    /**
     * Uses the same createdBefore and pageSize paging as getEventComments, applied to a route id.
     */
    @GET(value = "/routes/{id}/comments")
    Call<RouteCommentResponse> getRouteComments(@Header(value = "X-Auth-Token") String token,
                                          @Path(value = "id") String routeId, @Query(value = "createdBefore") long createdBefor,
                                          @Query(value = "pageSize") int pageSize);

    /**
     * The comment list goes in one body, and the reply type is shared with postEventComments.
     */
    @POST(value = "/routes/comment")
    Call<PostCommentResponse> postRouteComments(@Header(value = "X-Auth-Token") String token,
                                                @Body List<RouteComment> comments);

    // WORKOUTS API
    @POST(value = "/workouts")
    Call<VDUpdateResponse> createWorkouts(@Header(value = "X-Auth-Token") String token, @Body List<Workout> body);

    /**
     * The timestamp is a path segment, not a query parameter. For example, userId u1 and timestamp
     * 1500 produce /users/u1/workouts/1500.
     */
    @GET(value = "/users/{userId}/workouts/{timestamp}")
    Call<GetWorkoutResponse> getWorkouts(@Path(value = "userId") String userId,
                                         @Path(value = "timestamp") long timestamp,
                                         @Header(value = "X-Auth-Token") String token);

    /**
     * All location points for the workout go in one request body, so a long list produces one
     * large request.
     */
    @POST(value = "/workouts/{wid}/locations")
    Call<VDResponse> addWorkoutLocations(@Path(value = "wid") String workoutId, @Header(value = "X-Auth-Token") String token,
                                            @Body List<LocationData> body);

    /**
     * Reads the locations that addWorkoutLocations stores under the same /workouts/{wid}/locations
     * path.
     */
    @GET(value = "/workouts/{wid}/locations")
    Call<GetLocationResponse> getWorkoutLocations(@Path(value="wid") String workoutId, @Header(value="X-Auth-Token") String token);

    /**
     * The chartdata path segment is lowercase, and getWorkoutChartData reads from the same path.
     */
    @POST(value = "/workouts/{wid}/chartdata")
    Call<VDResponse> postWorkoutChartData(@Path(value = "wid") String workoutId, @Header(value = "X-Auth-Token") String token,
                                          @Body List<ChartData> body);

    /**
     * Fetches chart data for the workout id given in the path. The reply type is
     * GetChartDataResponse.
     */
    @GET(value = "/workouts/{wid}/chartdata")
    Call<GetChartDataResponse> getWorkoutChartData(@Path(value="wid") String workoutId, @Header(value="X-Auth-Token") String token);


    // NOTIFICATION API
    @GET(value = "/users/{userId}/notifications")
    Call<GetNotificationResponse> getNotifications(@Path(value = "userId") String userId,
                                                   @Header(value = "X-Auth-Token") String token,
                                                   @QueryMap Map<String, Object> options);

    /**
     * Uses the same path as postNotificationReadTime: GET reads the stored value and POST writes
     * it.
     */
    @GET(value = "/users/{userId}/notificationReadTime")
    Call<NotificationReadTimeResponse> getNotificationReadTime(@Header(value = "X-Auth-Token") String token,
                                                               @Path(value = "userId") String userId);

    /**
     * The NotificationReadTime object is the body, posted for the user in the path.
     */
    @POST(value = "/users/{userId}/notificationReadTime")
    Call<VDResponse> postNotificationReadTime(@Header(value = "X-Auth-Token") String token,
                                              @Path(value = "userId") String userId, @Body NotificationReadTime body);

    /**
     * The ids list is serialized as a plain array of integers, for example [3, 7], in one request.
     */
    @POST(value = "/users/{userId}/markNotificationRead")
    Call<VDResponse> markNotificationsRead(@Header(value = "X-Auth-Token") String token,
                                           @Path(value = "userId") String userId, @Body List<Integer> ids);

    // Messages API
    @GET(value = "/conversations/{id}/messages")
    Single<GetMessageResponse> getConversationMessages(@Header(value = "X-Auth-Token") String token,
                                                    @Path(value = "id") String conversationId,
                                                    @Query(value = "createdBefore") long lastMessageId,
                                                    @Query(value = "pageSize") int pageSize);

    /**
     * Returns an Observable, so the conversations are sent only when subscribed. Each subscription
     * sends them again.
     */
    @POST(value = "/conversations")
    Observable<VDUpdateResponse> createConversations(@Header(value = "X-Auth-Token") String token,
                                                    @Body List<Conversation> conversations);

    /**
     * Sends every message in the list in one body. Like createConversations, it returns an
     * Observable that runs on subscription.
     */
    @POST(value = "/conversations/messages")
    Observable<VDUpdateResponse> sendMessages(@Header(value = "X-Auth-Token") String token,
                                                     @Body List<Message> messages);

    // Default Photos API
    @GET(value = "/info/photo/{photoType}/{timestamp}")
    Call<GetDefaultPhotoResponse> getDefaultPhoto(@Path(value = "photoType") String photoType,
                                                  @Path(value = "timestamp") long timeStamp);
}
