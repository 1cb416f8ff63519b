/*
 * Declares the app's server requests as a Retrofit interface that RetrofitHelper.createService
 * turns into a working object. Each Observable method sends its request only when subscribed, once
 * per subscription. It emits one Gson-parsed BaseResult or fails through onError, including with
 * an HttpException for a non-2xx status. The header value is an exact map lookup, so it must match
 * a key given to putDomain.
 */
package com.veldedex.biansheng.api;

import com.veldedex.biansheng.datas.CommentInfo;
import com.veldedex.biansheng.datas.MsgList;
import com.veldedex.biansheng.datas.SocialInfo;
import com.veldedex.biansheng.datas.SocialList;
import com.veldedex.biansheng.datas.UserInfo;
import com.veldedex.biansheng.greendao.Avatar;
import com.veldedex.biansheng.greendao.BagData;
import com.veldedex.biansheng.greendao.WallPaperEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's server API. Each method picks its server with the "Domain-Name" header, whose value is
 * one of UrlConst's *Key constants; RetrofitHelper swaps in the matching *Value as the base URL.
 */
public interface IApiService {

    /**
     * The animal key carries the user, dynamic, comment, message and upload calls. Without an
     * entry for it, each of them fails with an IOException from RetrofitHelper's interceptor.
     */
    @Headers("Domain-Name: animal")
    @GET("user/info")
    Observable<BaseResult<UserInfo>> getUserInfo(@Query("token") String token, @Query("last") String last);

    @Headers("Domain-Name: animal")
    @GET("user/msg/num")
    Observable<BaseResult<ResultPost>> getUserMsgNum(@Query("token") String token);

    /**
     * QueryMap entries become query parameters; Retrofit rejects a null key or value in the map
     * with IllegalArgumentException.
     */
    @Headers("Domain-Name: emoji_wallpaper")
    @GET("emoji/list")
    Observable<BaseResult<BagList<BagData>>> getBagList(@QueryMap Map<String, String> map);

    /**
     * keyword fills the {keyword} segment of the path, not the query.
     */
    @Headers("Domain-Name: emoji_wallpaper")
    @GET("wallpaper/{keyword}")
    Observable<BaseResult<WallpaperVerticalList<WallPaperEntity>>> getWallpapers(@Path("keyword") String keyword,
                                                                                 @QueryMap Map<String, String> map);

    /**
     * The default key is also Retrofit's base URL, but this header still sends the request through
     * the map lookup.
     */
    @Headers("Domain-Name: default")
    @GET("avatar/list")
    Observable<BaseResult<AvatarList<Avatar>>> getAvatarList(@QueryMap Map<String, String> map);

    @Headers("Domain-Name: default")
    @GET("avatar/hot")
    Observable<BaseResult<AvatarList<Avatar>>> getHotList(@QueryMap Map<String, String> map);

    @Headers("Domain-Name: animal")
    @GET("dynamic/recommend")
    Observable<BaseResult<SocialList>> getDynamicRcmdList(@QueryMap Map<String, String> map);

    /**
     * The recommended list comes wrapped in SocialList, while this newest list returns its items
     * directly as res.
     */
    @Headers("Domain-Name: animal")
    @GET("dynamic/new")
    Observable<BaseResult<List<SocialInfo>>> getDynamicNewList(@QueryMap Map<String, String> map);

    /**
     * Form-encoded POST: each field goes in the request body, and Retrofit leaves out a field
     * whose value is null.
     */
    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("dynamic/praise")
    Observable<BaseResult<ResultPost>> postPraise(@Field("did") String dynamicId, @Field("token") String token,
                                                  @Field("type") String type);

    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("dynamic/delete")
    Observable<BaseResult<ResultPost>> delDynamic(@Field("did") String dynamicId, @Field("token") String token);

    @Headers("Domain-Name: animal")
    @GET("dynamic/detail")
    Observable<BaseResult<SocialInfo>> getDynamicById(@QueryMap Map<String, String> map);

    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("comment/post")
    Observable<BaseResult<ResultPost>> postComment(@FieldMap Map<String, String> map);

    @Headers("Domain-Name: animal")
    @GET("comment/list")
    Observable<BaseResult<List<CommentInfo>>> getDynamicCommentList(@QueryMap Map<String, String> map);

    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("comment/delete")
    Observable<BaseResult<ResultPost>> delComment(@FieldMap Map<String, String> map);

    @Headers("Domain-Name: animal")
    @GET("msg/list")
    Observable<BaseResult<MsgList>> getUserMsgList(@Query("type") String type, @Query("token") String token);

    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("msg/clean")
    Observable<BaseResult<ResultPost>> postCleanMsg(@Field("type") String type, @Field("token") String token);

    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("dynamic/report")
    Observable<BaseResult<ResultPost>> report(@FieldMap Map<String, String> map);

    /**
     * postDynamic and modifyUserInfo give res as a plain String; the other form posts give
     * ResultPost.
     */
    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("dynamic/post")
    Observable<BaseResult<String>> postDynamic(@FieldMap Map<String, String> map);

    @Headers("Domain-Name: animal")
    @GET("upload/files/token")
    Observable<BaseResult<ResultPost>> getUploadFilesToken(@Query("token") String token, @Query("count") String count);

    @Headers("Domain-Name: animal")
    @GET("upload/avatar/token")
    Observable<BaseResult<ResultPost>> getUploadAvatarToken(@Query("token") String token, @Query("time") String time);

    @Headers("Domain-Name: animal")
    @FormUrlEncoded
    @POST("user/modify")
    Observable<BaseResult<String>> modifyUserInfo(@FieldMap Map<String, String> map);

    @Headers("Domain-Name: animal")
    @GET("user/byid")
    Observable<BaseResult<UserInfo>> getUserInfoById(@Query("uid") String userId);

    @Headers("Domain-Name: animal")
    @GET("dynamic/user")
    Observable<BaseResult<List<SocialInfo>>> getDynamicListByUser(@QueryMap Map<String, String> map);

    /**
     * The only method returning a Retrofit Call of the raw body. Gson parses nothing, and the
     * request runs only when the caller executes or enqueues it. The body must be closed after
     * reading.
     */
    @Headers("Domain-Name: kv")
    @GET("kv/serverinfo")
    Call<ResponseBody> getServerInfo(@QueryMap Map<String, String> map);
}
