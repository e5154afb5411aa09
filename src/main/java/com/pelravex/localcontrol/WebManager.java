/*
 * Talks to the cloud server over HTTP with Retrofit and Gson: it logs in, fetches the user's
 * boards and fetches a board's theme data. The Retrofit service is built on first use from a base
 * URL that a system property can override, then reused. The two orchestration methods run on an
 * RxJava IO thread. They call loginSync, then a blocking fetch, and store the results in
 * CloudCache while showing progress through Injection's loading box and toasts. The Sync methods
 * return null on failure; the Async methods report through Retrofit callbacks.
 */
package com.pelravex.localcontrol;

import android.util.Log;

import com.litesuits.common.assist.Toastor;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxIOTask;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebManager {
    private static WebManager instance = new WebManager();
    public static WebManager getInstance(){ return instance; }
    private WebManager(){ }

    // The system property "cloud.base.url" points the app at another cloud server.
    private String cloudServerBaseUrl = System.getProperty("cloud.base.url", "https://api.vendor.example/vendordm/");
    /**
     * Created by getCloudWebService on first use and kept for the singleton's lifetime.
     */
    private CloudWebServiceInterface cloudHttpService;

    private CloudWebServiceInterface getCloudWebService(){
        if(cloudHttpService == null){
            // If an overriding base URL has a path, it must end in "/"; otherwise Retrofit's
            // baseUrl throws IllegalArgumentException.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(cloudServerBaseUrl)
                    .addConverterFactory(GsonConverterFactory.create()).build();
            cloudHttpService = retrofit.create(CloudWebServiceInterface.class);
        }
        return cloudHttpService;
    }

    public boolean isCloudServerReachable(){
        String address = cloudServerBaseUrl;
        int i = address.indexOf("//");
        if(i >= 0){
            address = address.substring(i+2);
        }
        // Only the host is pinged: the path and a port are cut off.
        address = address.split("[/:]")[0];
        PingResult r = null;
        try {
            r = Ping.onAddress(address).setTimeOutMillis(1000).doPing();
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }

        if(r != null) {
            Log.e("11111111111111", "Cloud Server reachable = " + r.isReachable);
            return r.isReachable;
        }
        return false;
    }

    /**
     * Logs in, then fetches boards using the returned openid and jwt token, then caches the
     * credentials and boards and finishes the activity. A failure at either step shows a toast,
     * closes the loading box and returns without touching the cache. The Injection calls and
     * finish are made from the IO thread here.
     */
    public void loginAndGetBoardInfo(LocalControlLoginActivity loginActivity, final String username, final String password) {
        // The "123" is the task's input value; doInIOThread does not use it.
        RxJavaUtils.doInIOThread(new RxIOTask<String>("123") {
            @Override
            public Void doInIOThread(String input) {
                Injection.showLoadingBox(loginActivity, "正在登录...");
                LoginResponceData loginData = loginSync(username, password);
                if (loginData == null) {
                    Injection.showToast("登录失败！");
                    Injection.closeLoadingBox();
                    return null;
                } else {
                    Log.e(TAG, JsonUtils.toPrettyFormat(JsonUtils.objectToJson(loginData)));
                }
                List<BoardInfo> allBoardInfos = getAllBoardsInfoSync(loginData.getOpenid(), loginData.getJwt_token());
                if (allBoardInfos == null) {
                    Injection.showToast("获取数据失败！");
                    Injection.closeLoadingBox();
                    return null;
                } else {
                    Log.e(TAG, JsonUtils.toPrettyFormat(JsonUtils.objectToJson(allBoardInfos)));
                }
                // Credentials are stored only after both calls succeed, so a failure leaves any
                // earlier cached login and boards in place.
                CloudCache.storeLoginInfo(username, password);
                CloudCache.storeBoardInfo(allBoardInfos);
                Injection.closeLoadingBox();
                Injection.showToast("登录成功");
                loginActivity.finish();
                return null;
            }
        });
    }

    /**
     * Logs in again with the cached username and password to get a fresh jwt token, then fetches
     * theme data for boardGUID. Cached login info must exist, since its fields are read without a
     * null check.
     */
    public void loginAndGetThemeInfo(LocalControlSettingActivity settingActivity, final String boardGUID, final String boardUID) {
        RxJavaUtils.doInIOThread(new RxIOTask<String>("123") {
            @Override
            public Void doInIOThread(String input) {
                Injection.showLoadingBox(settingActivity, "正在更新数据...");
                CloudCache.LoginInfo cachedLoginInfo = CloudCache.getCachedLoginInfo();
                LoginResponceData loginData = loginSync(cachedLoginInfo.loginUserName, cachedLoginInfo.loginPassword);
                if (loginData == null) {
                    Injection.closeLoadingBox();
                    Injection.showToast("更新失败！");
                    return null;
                } else {
                    Log.e(TAG, JsonUtils.toPrettyFormat(JsonUtils.objectToJson(loginData)));
                }
                BoardThemeData theme_info = getThemeInfoSync(boardGUID, loginData.getJwt_token());
                if (theme_info == null) {
                    Injection.closeLoadingBox();
                    Injection.showToast("更新失败！");
                    return null;
                } else {
                    Log.e(TAG, JsonUtils.toPrettyFormat(JsonUtils.objectToJson(theme_info)));
                }
                // The result is stored under boardUID even though it was fetched by boardGUID, and
                // that board's cached favourite scenes are cleared with it.
                CloudCache.storeThemeInfo(boardUID, theme_info);
                CloudCache.clearFavScenes(boardUID);
                Injection.closeLoadingBox();
                Injection.showToast("更新成功");
                // Only checkLogin is posted to the UI thread; the toasts and loading box above are
                // called from the IO thread.
                RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                    @Override
                    public void doInUIThread(String input) {
                        settingActivity.checkLogin();
                    }
                });
                return null;
            }
        });
    }

    /**
     * Does not block. Retrofit runs the callback on its callback executor, which is the main
     * thread on Android, and a successful login passes openid and the token on to
     * getAllBoardsInfoAsync.
     */
    public void loginAsync(final String username, final String password){
        UserInfo user = new UserInfo();
        user.username = username;
        user.password = password;
        Call<LoginResponseInfo> loginCall = getCloudWebService().login(user);
        loginCall.enqueue(new Callback<LoginResponseInfo>() {
            @Override
            public void onResponse(Call<LoginResponseInfo> call, Response<LoginResponseInfo> response) {
                // A refused login (non-2xx) has no body: it fails as onFailure does.
                if (response.body() == null) {
                    onFailure(call, new IOException("login " + response.code()));
                    return;
                }
                String jwt_token = response.body().getData().getJwt_token();
                String openid = response.body().getData().getOpenid();
                // Logs only whether a token arrived, not the token itself.
                Log.e(TAG, "jwtToken received = " + (jwt_token != null));
                Log.e(TAG, "openid = " + openid);
                getAllBoardsInfoAsync(openid, jwt_token);
            }

            @Override
            public void onFailure(Call<LoginResponseInfo> call, Throwable t) {
                t.printStackTrace();
                // Reached from both a network failure and an empty body; the UI work is posted to
                // the main thread in both cases.
                RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                    @Override
                    public void doInUIThread(String input) {
                        Injection.closeLoadingBox();
                        Toastor toastor = new Toastor(Injection.provideContext());
                        toastor.showLongToast("登录失败");
                    }
                });
            }
        });
    }

    /**
     * Blocking version used by the IO-thread flows. It returns the body's data only for HTTP 200,
     * so other 2xx codes such as 201 also give null, as does any exception from execute.
     */
    public LoginResponceData loginSync(final String username, final String password) {
        UserInfo user = new UserInfo();
        user.username = username;
        user.password = password;
        Call<LoginResponseInfo> loginCall = getCloudWebService().login(user);
        Response<LoginResponseInfo> response;
        try{
            response = loginCall.execute();
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        if (response.code() != 200) {
            return null;
        } else {
            return response.body().getData();
        }
    }

    private static final String TAG = "WebManager";

    public void getAllBoardsInfoAsync(final String openid, final String jwt_token) {
    }

    /**
     * Blocks while fetching the board list for openid with the jwt token. It returns null on a
     * non-200 status or an IOException; other runtime exceptions reach the caller.
     */
    public List<BoardInfo> getAllBoardsInfoSync(final String openid, final String jwt_token) {
        Call<AllBoardsResponseInfo> boardsCall = getCloudWebService().getAllBoards(openid, jwt_token);
        // request() builds the outgoing request without sending it, so the URL is logged before
        // execute.
        Log.e(TAG, boardsCall.request().url().toString());
        // Logs only whether a "token" header is present, never its value.
        Log.e(TAG, "Request Token set = " + (boardsCall.request().header("token") != null));
        try{
            Response<AllBoardsResponseInfo> response = boardsCall.execute();
            if (response.code() != 200) {
                return null;
            } else {
                return response.body().getData();
            }
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same shape as getAllBoardsInfoSync, for one board's theme data: null on a non-200 status or
     * an IOException.
     */
    public BoardThemeData getThemeInfoSync(final String boardGUID, final String jwt_token) {
        Call<BoardThemesResponseInfo> themeCall = getCloudWebService().getThemeInfo(boardGUID, jwt_token);
        Log.e(TAG, themeCall.request().url().toString());
        Log.e(TAG, "Request Token set = " + (themeCall.request().header("token") != null));
        try{
            Response<BoardThemesResponseInfo> response = themeCall.execute();
            if (response.code() != 200) {
                return null;
            } else {
                return response.body().getData();
            }
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The response body is only logged and a failure is only printed; nothing is returned or
     * cached.
     */
    public void getThemeInfoAsync(final String boardGUID, final String jwt_token) {
        Call<BoardThemesResponseInfo> themeCall = getCloudWebService().getThemeInfo(boardGUID, jwt_token);
        Log.e(TAG, themeCall.request().url().toString());
        Log.e(TAG, "Request Token set = " + (themeCall.request().header("token") != null));
        themeCall.enqueue(new Callback<BoardThemesResponseInfo>() {
            @Override
            public void onResponse(Call<BoardThemesResponseInfo> call, Response<BoardThemesResponseInfo> response) {
                Log.e(TAG, JsonUtils.toPrettyFormat(JsonUtils.objectToJson(response.body())));
            }

            @Override
            public void onFailure(Call<BoardThemesResponseInfo> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
