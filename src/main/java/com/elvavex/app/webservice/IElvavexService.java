/*
 * Declares the backend's HTTP API as a Retrofit 1 interface, and Retrofit builds the working
 * client from it at runtime. Each method maps to one endpoint and runs asynchronously: it returns
 * nothing and hands the parsed response, or a RetrofitError, to the Callback passed as its last
 * argument. Every call sends the access token as the Authorization header except two: checkUpdate,
 * and getToken, the call that obtains such a token. Inputs travel as query strings, URL-encoded
 * form fields, a multipart file part or a body object serialized by the adapter's converter, as
 * each annotation says.
 */
package com.elvavex.app.webservice;

import com.elvavex.app.logic.model.AutoComplateResponse;
import com.elvavex.app.logic.model.BannerResponse;
import com.elvavex.app.logic.model.CategoryResponse;
import com.elvavex.app.logic.model.CityResponse;
import com.elvavex.app.logic.model.CommentRequest;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.logic.model.CountriesResponseModel;
import com.elvavex.app.logic.model.EventResponse;
import com.elvavex.app.logic.model.FeatureGetResponse;
import com.elvavex.app.logic.model.FollowRequest;
import com.elvavex.app.logic.model.FollowResponse;
import com.elvavex.app.logic.model.GCMDeviceModel;
import com.elvavex.app.logic.model.HangoutResponse;
import com.elvavex.app.logic.model.HomeResponse;
import com.elvavex.app.logic.model.LikeDislikeModel;
import com.elvavex.app.logic.model.MessageResponse;
import com.elvavex.app.logic.model.PictureComment;
import com.elvavex.app.logic.model.ProfileResponse;
import com.elvavex.app.logic.model.ProvinceModel;
import com.elvavex.app.logic.model.RateModel;
import com.elvavex.app.logic.model.RatingResponse;
import com.elvavex.app.logic.model.ReportRequest;
import com.elvavex.app.logic.model.SaveSiteResponse;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.SiteMenuResponse;
import com.elvavex.app.logic.model.SiteResponse;
import com.elvavex.app.logic.model.SocialActivityResponse;
import com.elvavex.app.logic.model.SubmitPhotoRequest;
import com.elvavex.app.logic.model.SuggestResponce;
import com.elvavex.app.logic.model.SuggestSiteRequest;
import com.elvavex.app.logic.model.TokenResponse;
import com.elvavex.app.logic.model.UpdateResponse;
import com.elvavex.app.logic.model.UploadResponse;
import com.elvavex.app.logic.model.UserInfo;
import com.elvavex.app.logic.model.UserModel;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Every method is void, so callers get results only through the Callback, where Retrofit invokes
 * either success or failure once the request completes.
 */
public interface IElvavexService {

    /**
     * Path prefixes are joined into annotation values, which must be compile-time constants, so
     * these stay static final literals.
     */
    static final String PREFIX = "/api/v2";
    /**
     * Only executeGcm uses this prefix; every other endpoint except getToken lives under the v2
     * path, sometimes written out as a literal instead of through PREFIX.
     */
    static final String PREFIXV3 = "/api/v3";

    ////////////////////////////////////////////////////////////
    /////////////////         GET           ////////////////////
    ////////////////////////////////////////////////////////////

    @GET(PREFIX + "/Advertisement")
    void getBannerItems(@Header("Authorization") String token,
                        @Query("LocationId") int locationId,
                        @Query("Count") int count,
                        Callback<BannerResponse> callback);


    /**
     * Builds a query such as /api/v2/site?id=12&UserLat=35.7&UserLng=51.4 from its arguments, with
     * the coordinates written as decimal doubles.
     */
    @GET(PREFIX + "/site")
    void getSiteDetail(@Header("Authorization") String token,
                       @Query("id") int siteId,
                       @Query("UserLat") double userLat,
                       @Query("UserLng") double userLong,
                       Callback<SiteResponse> callback);

    @GET(PREFIX + "/SiteMenuItem")
    void getSiteMenuItem(@Header("Authorization") String token,
                         @Query("id") int siteId,
                         Callback<SiteMenuResponse> callback);

    @GET(PREFIX + "/event")
    void getEventDetail(@Header("Authorization") String token,
                        @Query("id") int eventId,
                        @Query("UserLat") long userLat,
                        @Query("UserLng") long userLng,
                        Callback<EventResponse> callback);

    /**
     * Uses the same query shape and the same EventResponse type as getEventDetail; only the path
     * differs.
     */
    @GET(PREFIX + "/deal")
    void getDealDetail(@Header("Authorization") String token,
                       @Query("id") int dealId,
                       @Query("UserLat") long userLat,
                       @Query("UserLng") long userLng,
                       Callback<EventResponse> callback);

    /**
     * Keywords here and cities in getCityKeywordComplate share the PrefixKeyWord parameter and the
     * AutoComplateResponse type, so one response handler can serve both.
     */
    @GET(PREFIX + "/KeyWordAutoComplete")
    void getKeywordAutoComplete(@Header("Authorization") String token,
                                @Query("PrefixKeyWord") String prefixKeyWord,
                                Callback<AutoComplateResponse> callback);

    /**
     * The literal path equals PREFIX + "/City/provinces", so changing PREFIX does not move this
     * endpoint.
     */
    @GET("/api/v2/City/provinces")
    void getProvinces(@Header("Authorization") String token,
                      Callback<ProvinceModel> callback);

    @GET(PREFIX + "/Home")
    void getHome(@Header("Authorization") String token, Callback<HomeResponse> callback);

    @GET(PREFIX + "/Category")
    void getCategories(@Header("Authorization") String token, Callback<CategoryResponse> callback);

    @GET(PREFIX + "/CityAutoComplete")
    void getCityKeywordComplate(@Header("Authorization") String token,
                                @Query("PrefixKeyWord") String prefixKeyWord,
                                Callback<AutoComplateResponse> callback);

    @GET(PREFIX + "/Feature")
    void getFeature(@Header("Authorization") String token,
                    Callback<FeatureGetResponse> callback);

    /**
     * Sends the email as a query value on a GET, so it appears in the request URL rather than a
     * body.
     */
    @GET(PREFIX + "/RecoveryPassword")
    void recoverPassword(@Header("Authorization") String token,
                         @Query("Email") String email,
                         Callback<SimpleResponse> callback);

    /**
     * Pages with lower-case limit and offset query names; getFollow, getElvavexSiteNotifications
     * and getSavedSiteList use capitalized Limit and Offset, and each name must match its endpoint
     * exactly.
     */
    @GET(PREFIX + "/Hangout")
    void getHangout(@Header("Authorization") String token,
                    @Query("UserId") String userId,
                    @Query("limit") int limit,
                    @Query("offset") int offset,
                    Callback<HangoutResponse> callback);

    /**
     * Selects comments by object type and id plus a sort order, each sent as a string query value,
     * and pages with limit and offset.
     */
    @GET(PREFIX + "/Comment")
    void getComments(@Header("Authorization") String token,
                     @Query("ObjectType") String objectType,
                     @Query("SortType") String sortType,
                     @Query("ObjectId") String objectId,
                     @Query("limit") int limit,
                     @Query("offset") int offset,
                     Callback<CommentResponse> callback);

    /**
     * The Java parameters objectType and objectId are sent under the shorter query names type and
     * id.
     */
    @GET(PREFIX + "/photo")
    void getPhotos(@Header("Authorization") String token,
                   @Query("type") String objectType,
                   @Query("id") String objectId,
                   @Query("limit") int limit,
                   @Query("offset") int offset,
                   Callback<PictureComment> callback);

    /**
     * Here offset comes before limit, the reverse of getHangout and getComments, so positional
     * callers must follow this signature and not copy another one.
     */
    @GET(PREFIX + "/Follow/Get")
    void getFollow(@Header("Authorization") String token,
                   @Query("Type") String type,
                   @Query("UserId") String userId,
                   @Query("Offset") int offset,
                   @Query("Limit") int limit,
                   Callback<FollowResponse> callback);

    @GET(PREFIX + "/Profile")
    void getProfile(@Header("Authorization") String token,
                    @Query("id") String userId,
                    Callback<ProfileResponse> callback);

    /**
     * The showUnseenItem argument is sent under the query name IsNotification; Retrofit writes
     * both booleans as true or false.
     */
    @GET(PREFIX + "/SocialActivity")
    void getUserSocialActivity(@Header("Authorization") String token,
                               @Query("userId") String userId,
                               @Query("limit") int limit,
                               @Query("offset") int offset,
                               @Query("isOwnActivity") boolean isOwnActivity,
                               @Query("IsNotification") boolean showUnseenItem,
                               Callback<SocialActivityResponse> callback);

    /**
     * LastId is a long value sent alongside Limit and Offset.
     */
    @GET(PREFIX + "/Message")
    void getElvavexSiteNotifications(@Header("Authorization") String token,
                                      @Query("LastId") long lastId,
                                      @Query("Limit") int limit,
                                      @Query("Offset") int offset,
                                      Callback<MessageResponse> callback);

    /**
     * Sends no Authorization header, only the platform and app name as query values.
     */
    @GET(PREFIX + "/Update")
    void checkUpdate(@Query("PlatForm") String platForm,
                     @Query("AppName") String appName,
                     Callback<UpdateResponse> callback);

    ////////////////////////////////////////////////////////////
    /////////////////         POST          ////////////////////
    ////////////////////////////////////////////////////////////
    @Multipart
    @POST(PREFIX + "/UploadTempPicture")
    void upload(
            @Header("Authorization") String token,
            @Part("file1") TypedFile file,
            Callback<UploadResponse> callback
    );

    /**
     * Posts the UserInfo object as the request body through the adapter's converter; setProfile
     * posts a different model, UserModel.
     */
    @POST(PREFIX + "/Signup")
    void register(@Header("Authorization") String token,
                  @Body UserInfo userInfo,
                  Callback<SimpleResponse> callback);

    @POST(PREFIX + "/Search")
    void executeSearch(@Header("Authorization") String token,
                       @Body SearchRequest searchRequest,
                       Callback<SearchResponse> callback);

    @POST(PREFIX + "/Site")
    void suggestSite(@Header("Authorization") String token,
                     @Body SuggestSiteRequest site,
                     Callback<SuggestResponce> callback);

    /**
     * SavedSite and setHangout are POSTs with no body: the site id goes in the URL query, and
     * deleteSavedSite and deleteHangout address the same paths with the same SiteID query.
     */
    @POST(PREFIX + "/SaveSite")
    void SavedSite(@Header("Authorization") String token,
                   @Query("SiteID") String siteId,
                   Callback<SimpleResponse> callback);

    @POST(PREFIX + "/Hangout")
    void setHangout(@Header("Authorization") String token,
                    @Query("SiteID") String siteId,
                    Callback<SimpleResponse> callback);

    @FormUrlEncoded
    @POST(PREFIX + "/Checkin")
    void checkIn(@Header("Authorization") String token,
                 @Field("SiteID") int siteId,
                 Callback<SimpleResponse> callback);

    @POST(PREFIX + "/Comment")
    void sendComment(@Header("Authorization") String token,
                     @Body CommentRequest commentRequest,
                     Callback<SimpleResponse> callback);

    @POST(PREFIX + "/Photo")
    void submitPhoto(@Header("Authorization") String token,
                     @Body SubmitPhotoRequest submitPhotoRequest,
                     Callback<SimpleResponse> callback);

    @POST(PREFIX + "/LikeDislike")
    void likeDislike(@Header("Authorization") String token,
                     @Body LikeDislikeModel model,
                     Callback<SimpleResponse> callback);

    @POST(PREFIX + "/rate")
    void rateSite(@Header("Authorization") String token,
                  @Body RateModel model,
                  Callback<SimpleResponse> callback);

    @POST(PREFIX + "/Profile")
    void setProfile(@Header("Authorization") String token,
                    @Body UserModel userInfo,
                    Callback<SimpleResponse> callback);

    @POST(PREFIX + "/Follow")
    void followRequest(@Header("Authorization") String token,
                       @Body FollowRequest followRequest,
                       Callback<SimpleResponse> callback);

    @POST(PREFIX + "/ReportAbuse")
    void report(@Header("Authorization") String token,
                @Body ReportRequest report,
                Callback<SimpleResponse> callback);

    ////////////////////////////////////////////////////////////
    /////////////////        DELETE         ////////////////////
    ////////////////////////////////////////////////////////////
    @DELETE(PREFIX + "/Hangout")
    void deleteHangout(@Header("Authorization") String token,
                       @Query("SiteID") String siteId,
                       Callback<SimpleResponse> callback);

    @DELETE(PREFIX + "/SaveSite")
    void deleteSavedSite(@Header("Authorization") String token,
                         @Query("SiteID") String siteId,
                         Callback<SimpleResponse> callback);

    /**
     * The query names differ from the parameter names: discussinMessageId is sent as id, and the
     * String isDiscussionMessage is sent as type.
     */
    @DELETE(PREFIX + "/LikeDislike")
    void removelikeDislike(@Header("Authorization") String token,
                           @Query("id") long discussinMessageId,
                           @Query("type") String isDiscussionMessage,
                           Callback<SimpleResponse> callback);


    @DELETE(PREFIX + "/Message")
    void deleteMessage(@Header("Authorization") String token,
                       @Query("id") Long id,
                       Callback<SimpleResponse> callback);

    /**
     * The same ProfilePhoto path takes photoId as a query value here and as a form field in
     * setProfilePicture below.
     */
    @DELETE(PREFIX + "/ProfilePhoto")
    void deleteProfilePhoto(@Header("Authorization") String token,
                            @Query("photoId") int photoId,
                            Callback<SimpleResponse> callback);

    @FormUrlEncoded
    @POST(PREFIX + "/ProfilePhoto")
    void setProfilePicture(@Header("Authorization") String token,
                           @Field("photoId") int photoId,
                           Callback<SimpleResponse> callback);

    /**
     * goingToEvent and cancelGoingToEvent share one path and differ by HTTP method, POST with an
     * eventID form field versus DELETE with an eventID query value.
     */
    @FormUrlEncoded
    @POST(PREFIX + "/GoingToEvent")
    void goingToEvent(@Header("Authorization") String token,
                      @Field("eventID") String eventId,
                      Callback<SimpleResponse> callback);

    @DELETE(PREFIX + "/GoingToEvent")
    void cancelGoingToEvent(@Header("Authorization") String token,
                            @Query("eventID") String eventId,
                            Callback<SimpleResponse> callback);

    /**
     * Both passwords travel as form fields in the POST body rather than in the URL.
     */
    @FormUrlEncoded
    @POST("/api/v2/ChangePassword")
    void changePassword(@Header("Authorization") String token,
                        @Field("oldPassword") String oldPassword,
                        @Field("newPassword") String newPassword,
                        Callback<SimpleResponse> callback);

    @FormUrlEncoded
    @POST("/api/v2/FlushUnReadNotification")
    void FlushUnReadNotification(@Header("Authorization") String token,
                                 @Field("type") String type,
                                 Callback<SimpleResponse> callback);

    /**
     * Posts the five OAuth-style credential fields as a form to /Authorize, outside PREFIX and
     * without an Authorization header; RetryCallback saves token_type and access_token from a
     * TokenResponse to authorize later calls.
     */
    @FormUrlEncoded
    @POST("/Authorize")
    void getToken(@Field("client_id") String clientId,
                  @Field("client_secret") String clientSecret,
                  @Field("username") String username,
                  @Field("password") String password,
                  @Field("grant_type") String grantType,
                  Callback<TokenResponse> callback
    );

    /**
     * Four methods share the /City path and differ only in the query they send, countryId here,
     * then provinceId, id, or none, with each bound to its own response type.
     */
    @GET(PREFIX + "/City")
    void getProvincesOfCountry(@Header("Authorization") String token, @Query("countryId") int countryId, Callback<ProvinceModel> callback);

    @GET(PREFIX + "/City")
    void getCitiesOfProvince(@Header("Authorization") String token, @Query("provinceId") String provinceId, Callback<CityResponse> callback);


    /**
     * cityIds is sent as one id query value, so several ids must already be joined into that
     * single string by the caller.
     */
    @GET(PREFIX + "/City")
    void getCities(@Header("Authorization") String token, @Query("id") String cityIds, Callback<CityResponse> callback);

    /**
     * Sends no query at all, which is what sets this /City call apart from the other three.
     */
    @GET(PREFIX + "/City")
    void getCountries(@Header("Authorization") String token, Callback<CountriesResponseModel> callback);

    @GET(PREFIX + "/UserRating")
    void getUserRating(@Header("Authorization") String token, @Query("UserId") String userId, Callback<RatingResponse> callback);

    /**
     * Block and unblock share the BlockFollow path: this DELETE sends userId in the query, while
     * blockRequest sends UserId, capitalized differently, as a form field.
     */
    @DELETE(PREFIX + "/BlockFollow")
    void unBlockRequest(@Header("Authorization") String token, @Query("userId") String userId, Callback<SimpleResponse> callback);

    /**
     * Annotation order has no effect; POST with FormUrlEncoded still puts UserId in the form body.
     */
    @POST(PREFIX + "/BlockFollow")
    @FormUrlEncoded
    void blockRequest(@Header("Authorization") String token, @Field("UserId") String userId, Callback<SimpleResponse> callback);

    @GET(PREFIX + "/SaveSite")
    void getSavedSiteList(@Header("Authorization") String token, @Query("Limit") int limit, @Query("Offset") int offset, Callback<SaveSiteResponse> callback);

    /**
     * Posts the GCMDeviceModel as the body to the v3 path.
     */
    @POST(PREFIXV3 + "/GCM")
    void executeGcm(@Header("Authorization") String token, @Body GCMDeviceModel gcmDeviceModel, Callback<SimpleResponse> callback);

}
