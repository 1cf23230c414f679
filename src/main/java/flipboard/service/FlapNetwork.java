/*
 * Declares the server calls that newer code makes through Retrofit; each returns an RxJava
 * Observable of the parsed reply type. Reads are GETs that put their arguments in the query
 * string. Changes are form-encoded POSTs that put their arguments in the body as fields, except
 * the image upload, which sends its file as the raw body and its size and title in the query. A
 * List or array argument is sent as the same name repeated once per element. As with Retrofit's
 * Observables in general, no request is sent until the Observable is subscribed.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;

import flipboard.model.CommentaryResult;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.model.flapresponse.ServerTopicPickerResponse;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;
import java.util.Map;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * The server's API as Retrofit calls, obtained from {@link FlapService#getFlapNetwork()}. Every
 * path holds the segment "{uid}", which QueryParamInterceptor fills with the user id.
 */
public interface FlapNetwork {
    @GET("v1/social/unreadCount/{uid}")
    Observable<UnreadNotificationsResponse> getUnreadCount(@Query("service") String service);

    @GET("v1/flipboard/userInfo/{uid}")
    Observable<UserInfo> userInfo(@Query("revision") int revision);

    /**
     * Each id in userIds becomes its own toUserid field, so one call can follow several users;
     * service and context are each sent once beside them.
     */
    @FormUrlEncoded
    @POST("v1/social/follow/{uid}")
    Observable<FlapObjectResult> follow(@Field("toUserid") List<String> userIds, @Field("service") String service,
            @Field("context") String context);

    /**
     * Takes the same three fields as follow, so passing the same arguments undoes a follow.
     */
    @FormUrlEncoded
    @POST("v1/social/unfollow/{uid}")
    Observable<FlapObjectResult> unfollow(@Field("toUserid") List<String> userIds, @Field("service") String service,
            @Field("context") String context);

    /**
     * Unlike follow and unfollow, block and unblock send no context field.
     */
    @FormUrlEncoded
    @POST("v1/social/block/{uid}")
    Observable<FlapObjectResult> block(@Field("toUserid") List<String> userIds, @Field("service") String service);

    @FormUrlEncoded
    @POST("v1/social/unblock/{uid}")
    Observable<FlapObjectResult> unblock(@Field("toUserid") List<String> userIds, @Field("service") String service);

    /**
     * This call and getContributorMagazines take the same owner query and reply type and differ
     * only in path, so callers read both replies the same way.
     */
    @GET("v1/curator/magazines/{uid}")
    Observable<MagazineListResult> getUserMagazines(@Query("owner") String ownerId);

    @GET("v1/curator/contributorMagazines/{uid}")
    Observable<MagazineListResult> getContributorMagazines(@Query("owner") String ownerId);

    /**
     * Each topic id becomes its own topics value, while limit is sent once; two ids a and b give
     * limit=5&topics=a&topics=b for a limit of 5.
     */
    @GET("v1/curator/recommendedMagazines/{uid}")
    Observable<RecommendedMagazinesResponse> getRecommendedMagazinesForTopics(@Query("limit") int limit,
            @Query("topics") List<String> topicIds);

    /**
     * Both values go in the query as text, so personalized is sent as true or false.
     */
    @GET("v1/flipboard/recommendedTopics/{uid}")
    Observable<ServerTopicPickerResponse> getRecommendedTopics(@Query("personalized") boolean personalized,
            @Query("limit") int limit);

    @FormUrlEncoded
    @POST("v1/flipboard/shortenSection/{uid}")
    Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String remoteId, @Field("title") String title,
            @Field("imageURL") String imageUrl, @Field("event") String event);

    @FormUrlEncoded
    @POST("v1/flipboard/shortenURL/{uid}")
    Observable<ShortenURLResponse> shortenURL(@Field("url") String url);

    /**
     * Makes a short link that carries an intent (such as a gift) and its context values.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/shortenWithIntent/{uid}")
    Observable<ShortenURLResponse> shortenWithIntent(@Field("intent") String intent, @Field("magazineId") String magazineId,
            @Field("url") String url, @Field("title") String title, @FieldMap Map<String, String> context);

    @GET("v1/flipboard/lengthenURL/{uid}")
    Observable<LengthenURLResponse> lengthenURL(@Query("url") String url);

    /**
     * Sends only item ids as repeated oid values; fullCommentary sends the same values with a
     * service and username added, and both share the CommentaryResult reply.
     */
    @GET("v1/social/commentary/{uid}")
    Observable<CommentaryResult> commentary(@Query("oid") List<String> ids);

    @GET("v1/social/fullCommentary/{uid}")
    Observable<CommentaryResult> fullCommentary(@Query("service") String service, @Query("username") String username,
            @Query("oid") List<String> ids);

    /**
     * Each FLObject in mentions is sent as its own mentions field, in the form its string
     * conversion gives.
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    Observable<FlapObjectResult<FLObject>> comment(@Field("oid") String socialId, @Field("text") String text,
            @Field("mentions") FLObject[] mentions);

    @FormUrlEncoded
    @POST("v1/social/removeComment/{uid}")
    Observable<FlapObjectResult<FLObject>> removeComment(@Field("oid") String socialId, @Field("commentid") String commentId);

    /**
     * Posts to the item-flagging path; commentid names the comment within the item that socialId
     * names, beside the section, url and type fields.
     */
    @FormUrlEncoded
    @POST("v1/social/flagItem/{uid}")
    Observable<FlapObjectResult<FLObject>> flagComment(@Field("oid") String socialId, @Field("section") String sectionId,
            @Field("url") String url, @Field("type") String type, @Field("commentid") String commentId);

    /**
     * Flips text and a link into the target magazines; the reply's result is the new item's id.
     */
    @FormUrlEncoded
    @POST("v1/social/compose/{uid}")
    Observable<FlapObjectResult<String>> compose(@Field("message") String text, @Field("service") String service,
            @Field("url") String sourceUrl, @Field("sectionid") String sectionRemoteId, @Field("target") List<String> targets,
            @Field("mentions") FLObject[] mentions);

    /**
     * Uploads an image file; the reply's result is the URL the image is served at.
     */
    @POST("v1/social/imageUpload/{uid}")
    Observable<FlapObjectResult<String>> uploadImage(@Query("width") int width, @Query("height") int height,
            @Query("title") String title, @Body RequestBody file);
}
