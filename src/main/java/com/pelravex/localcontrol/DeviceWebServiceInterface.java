/*
 * Retrofit interface for the HTTP endpoints on a local control device, with paths resolved against
 * the base URL the Retrofit instance is built with. Each GET endpoint ending in .js returns a list
 * that the registered converter parses into data objects. Each POST endpoint ending in .cgi takes
 * the command as a string body and returns the unparsed response.
 */
package com.pelravex.localcontrol;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DeviceWebServiceInterface {
    /**
     * The caller gets the raw response body back and decides whether to read or discard it.
     */
    @POST("door2.cgi")
        //设备端接收端口
    Call<ResponseBody> doorOp2(@Body String postString);

    /**
     * GET endpoints send Connection: close, so the device drops the socket after each reply
     * instead of keeping it open for reuse.
     */
    @GET("door2.js")
    @Headers("Connection: close")
        //设备端接收端口
    Call<List<DoorData>> getDoors();

    @GET("idev2.js")
    @Headers("Connection: close")
        //设备端接收端口
    Call<List<InputDeviceData>> getInputDevices();

    @POST("odev2.cgi")
        //设备端接收端口
    Call<ResponseBody> outputDeviceOp2(@Body String postString);

    @GET("odev2.js")
    @Headers("Connection: close")
        //设备端接收端口
    Call<List<OutputDeviceData>> getOutputDevices();

    @POST("light2.cgi")
        //设备端接收端口
    Call<ResponseBody> lightOp2(@Body String postString);

    @GET("light2.js")
    @Headers("Connection: close")
        //设备端接收端口
    Call<List<LightData>> getLights();

    @POST("scene2.cgi")
        //设备端接收端口
    Call<ResponseBody> progressOp2(@Body String postString);

    @GET("scene2.js")
    @Headers("Connection: close")
        //设备端接收端口
    Call<List<ProgressData>> getProgress();

    /**
     * This data type is only read here; the interface has no matching POST endpoint for it.
     */
    @GET("mth2.js")
    @Headers("Connection: close")
        //设备端接收端口
    Call<List<MathData>> getMaths();

    @POST("pic2.cgi")
        //设备端接收端口
    Call<ResponseBody> pictureOp2(@Body String postString);

    @POST("bgm2.cgi")
        //设备端接收端口
    Call<ResponseBody> musicOp2(@Body String postString);

    /**
     * Unlike the other POST paths, this one has no 2 before the extension.
     */
    @POST("sef.cgi")
        //设备端接收端口
    Call<ResponseBody> effectOp2(@Body String postString);

    @POST("ae2.cgi")
        //设备端接收端口
    Call<ResponseBody> soundOp2(@Body String postString);

    @POST("vid2.cgi")
        //设备端接收端口
    Call<ResponseBody> videoOp2(@Body String postString);

    @GET("nd2.js")
    @Headers("Connection: close")
        //设备端接收端口
    Call<List<NetDeviceData>> getNetDevices();

    @POST("netgame2.cgi")
        //设备端接收端口
    Call<ResponseBody> netGameOp2(@Body String postString);

}
