/*
 * Declares the cloud service endpoints for Retrofit, which builds the implementation. Each method
 * returns a Call that only runs when it is executed or enqueued, and its path is resolved against
 * the base URL.
 */
package com.pelravex.localcontrol;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

// 这是用retrofit2
public interface CloudWebServiceInterface {

    // 直接POST JSON
    @POST("user/login")
    Call<LoginResponseInfo> login(@Body UserInfo body);

    /**
     * Same endpoint as login, but sent as a form with username and password fields, and the reply
     * is parsed as TokenInfo.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<TokenInfo> login2(@Field("username") String user, @Field("password") String password);

    /**
     * The openid fills the path segment, and the token is sent as a request header.
     */
    @GET("user-board/all/{openid}")
    Call<AllBoardsResponseInfo> getAllBoards(@Path("openid") String openid, @Header("token") String token);

    /**
     * The board's chip id is sent as the board_guid query parameter.
     */
    @GET("device/ctrl/board/theme/info2")
    Call<BoardThemesResponseInfo> getThemeInfo(@Query("board_guid") String boardChipUID,
                                               @Header("token") String token);

    @Multipart//文件上传模式
    @POST("videos/{path}")
    Call<ResponseBody> getData(@Path("path")String path,//控制path
                               @Header("Authorization")String authorization,//添加请求头
                               @Part("key") RequestBody name,
                               @Part MultipartBody.Part file);

}
