/*
 * Declares the station's HTTP endpoints as Retrofit POSTs whose results arrive as RxJava
 * Observables, together with a factory that builds the proxy. Factory.create combines a Gson
 * converter and the RxJava adapter with the client from createClient, whose two interceptors wrap
 * every call. HeaderIntercept attaches the stored token as the access_token header, and
 * ResponseBodyIntercept inspects each reply. When a reply carries the login-expired errmsg, it
 * logs in again synchronously, stores the new token and replays the request once. On errcode
 * "3001" it instead clears cached company info and saved passwords and dispatches a re-login
 * event.
 */
package com.draletor.oil.data.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draletor.oil.App;
import com.draletor.oil.EventDispatcher;
import com.draletor.oil.data.remote.pojo.CashFlow;
import com.draletor.oil.data.remote.pojo.ChangePwd;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.data.remote.pojo.ConfirmTask;
import com.draletor.oil.data.remote.pojo.Login;
import com.draletor.oil.data.remote.pojo.PendingTaskCount;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.data.remote.pojo.Survey;
import com.draletor.oil.data.remote.pojo.TaskPrice;
import com.draletor.oil.data.remote.pojo.UpdateInfo;
import com.draletor.oil.define.KeyDefine;
import com.draletor.oil.define.NotificationDefine;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.define.URLDefine;
import com.draletor.oil.util.ACache;
import com.draletor.oil.util.CommonUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpEngine;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface OilService {

    /**
     * OilService factory
     */
    class Factory {

        /**
         * Connect timeout in seconds used by createClient; read and write timeouts keep OkHttp's
         * defaults because only connectTimeout is set.
         */
        static final Integer TIMEOUT = 15;

        /**
         * Builds a new Retrofit and OkHttp client on every call, with interceptors holding the
         * Context passed here; the base URL is read from App.instance at build time, so a changed
         * URL needs another create call.
         */
        public static OilService create(Context ctx) {
            // The quoted 'T' and 'Z' are matched as literal text, so the trailing Z is not parsed
            // as a time zone.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .create();

            // The RxJava adapter is what lets these methods return Observable, and the Gson
            // converter maps each JSON body onto the declared pojo.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(App.instance.getBaseURL())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(createClient(ctx))
                    .build();
            return retrofit.create(OilService.class);
        }

        public static OkHttpClient createClient(Context ctx) {
            // OkHttp runs interceptors in the order added: HeaderIntercept sees the request first
            // and its proceed enters ResponseBodyIntercept, so the latter receives a request that
            // already carries the token whenever one is stored.
            return new OkHttpClient.Builder().connectTimeout(TIMEOUT, TimeUnit.SECONDS).addInterceptor(new HeaderIntercept(ctx)).addInterceptor(new ResponseBodyIntercept(ctx)).build();
        }

        /**
         * Checks response bodies for the login-expired errmsg and renews the token before the
         * caller ever sees that reply.
         */
        public static class ResponseBodyIntercept implements Interceptor {

            private Context context;

            public ResponseBodyIntercept(Context ctx)
            {
                context = ctx;
            }

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originRequest = chain.request();
                Response originResponse = chain.proceed(originRequest);
                // Responses without a body skip the check and are returned unchanged.
                if (HttpEngine.hasBody(originResponse)) {
                    ResponseBody body = originResponse.body();
                    BufferedSource source = body.source();
                    // Pulls the whole body into the source's buffer; reading a clone of that
                    // buffer leaves the original bytes in place, so the Gson converter can still
                    // consume the body afterwards.
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();
                    Charset charset = Charset.forName("UTF-8");
                    // The text is decoded as UTF-8 whatever charset the response declares, and the
                    // test below is a plain substring match that needs the exact "errmsg":"..."
                    // text with no spaces around the colon.
                    String response = buffer.clone().readString(charset);
                    if (!CommonUtils.isStringBlank(response))
                        if (response.contains("\"errmsg\":\"登录已过期\"")) {
                            // Logs in again on this thread with the stored account name and
                            // encrypted password; execute blocks until the reply arrives, and an
                            // IOException it throws leaves intercept and reaches the original
                            // caller.
                            Call<Login> call = App.get(context).getAPI().login(App.get(context).getUserFacade().getAccountName(), App.get(context).getUserFacade().getEncryptedPassword());
                            retrofit2.Response<Login> loginResp = call.execute();
                            Login login = loginResp.body();
                            // Retrofit gives a null body for a non-2xx login reply, in which case
                            // the expired response is returned as is.
                            if (login != null) {
                                // Only the success code leads to a retry; an errcode other than
                                // success or "3001" falls through and the expired response is
                                // returned.
                                if (login.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                                    String token = login.getResult().getAccessToken();
                                    // Storing the token before replaying means HeaderIntercept
                                    // attaches it to every later request.
                                    App.get(context).getUserFacade().storeToken(token);
                                    // Leaves exactly one access_token header, carrying the new
                                    // token, in place of whatever HeaderIntercept added.
                                    Request newRequest = originRequest.newBuilder()
                                            .removeHeader("access_token")
                                            .header("access_token", token)
                                            .build();
                                    // Releases the first response's body and connection before the
                                    // chain is proceeded a second time.
                                    originResponse.body().close();
                                    // The replay happens once; its reply is returned without being
                                    // checked again, even if it also reports expiry.
                                    originResponse = chain.proceed(newRequest);
                                } else if (login.getErrcode().equals("3001")) {
                                    // password reset, must login again
                                    ACache.get(context.getApplicationContext()).remove(KeyDefine.CACHE_COMPANY_INFO);
                                    // The cache and facade are reached through the application
                                    // context; after the event is dispatched, the expired response
                                    // is still returned to the caller.
                                    App.get(context.getApplicationContext()).getUserFacade().setPassword(null);
                                    App.get(context.getApplicationContext()).getUserFacade().setEncryptedPassword(null);
                                    EventDispatcher.getInstance().dispatchEvent(NotificationDefine.NOTI_PWD_RESET_RE_LOGIN);
                                }
                            }
                        }
                }
                // This is the untouched original, the replayed response, or the expired one when
                // re-login did not succeed.
                return originResponse;
            }
        }

        /**
         * Adds the stored access token to each outgoing request made through this client.
         */
        public static class HeaderIntercept implements Interceptor {

            private Context context;

            public HeaderIntercept(Context ctx) {
                context = ctx;
            }

            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is read again for each request, so a token stored by
                // ResponseBodyIntercept applies from the next call without rebuilding the client.
                String token = App.get(context).getUserFacade().getToken();
                // With a blank token the request goes out without an access_token header;
                // rebuilding it through newBuilder yields an equivalent request.
                if (CommonUtils.isStringBlank(token)) {
                    Request.Builder builder = chain.request().newBuilder();
                    return chain.proceed(builder.build());
                }
                Request originRequest = chain.request();
                // addHeader appends rather than replaces, so a request that already has an
                // access_token header ends up carrying both values.
                Request.Builder builder = originRequest.newBuilder().addHeader("access_token", token);
                Request newRequest = builder.build();
                return chain.proceed(newRequest);
            }
        }
    }

    /**
     * 加油站登录
     * @param oilCompanyUser 用户名
     * @param password 密码
     */
    @FormUrlEncoded
    @POST(URLDefine.LOGIN_URL)
    Observable<Login> login(@Field("oilCompanyUser") String oilCompanyUser,
                                          @Field("oilCompanyPwd") String password);
    /**
     * 获取加油站信息
     */
    @POST(URLDefine.GET_COMPANY_INFO_URL)
    Observable<CompanyInfo> getCompanyInfo();

    /**
     * 获取加油站概况
     */
    @POST(URLDefine.GET_COMPANY_OIL_SURVEY)
    Observable<Survey> getCompanyOilSurvey();

    /**
     * 获取加油站待确认的加油任务列表
     */
    @POST(URLDefine.GET_PENDING_TASK_LIST)
    Observable<Record> getPendingTask();

    /**
     * 获取加油站待确认的加油任务数
     */
    @POST(URLDefine.GET_PENDING_TASK_COUNT)
    Observable<PendingTaskCount> getPendingTaskCount();

    /**
     * 获取加油站送油记录
     */
    @FormUrlEncoded
    @POST(URLDefine.GET_SEND_OIL_RECORD)
    Observable<Record> getSendOilRecord(@Field("timestamp") String date);

    /**
     * 获取加油站资金流水
     */
    @FormUrlEncoded
    @POST(URLDefine.GET_CASH_FLOW)
    Observable<CashFlow> getCashFlow(@Field("timestamp") String date);

    /**
     * 计算加油任务价格
     */
    @FormUrlEncoded
    @POST(URLDefine.COUNT_SEND_OIL_TASK_PRICE)
    Observable<TaskPrice> countTaskPrice(@Field("taskID") String taskID, @Field("waterPct") String water,
                               @Field("acidPct") String acid, @Field("inWeight") String inWeight, @Field("outWeight") String outWeight);

    /**
     * 确认加油任务
     */
    @FormUrlEncoded
    @POST(URLDefine.CONFIRM_SEND_OIL_TASK)
    Observable<ConfirmTask> confirmSendOilTask(@Field("taskID") String taskID, @Field("waterPct") String water,
                                         @Field("acidPct") String acid, @Field("inWeight") String inWeight, @Field("outWeight") String outWeight);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST(URLDefine.CHANGE_PWD)
    Observable<ChangePwd> changePwd(@Field("oldPwd") String oldPwd,
                                                @Field("newPwd") String newPwd);

    /**
     * 获取应用升级信息
     *
     * @param type 应用类型
     */
    @FormUrlEncoded
    @POST(URLDefine.GET_UPDATE_INFO_URL)
    Observable<UpdateInfo> getAppUpdateInfo(@Field("appType") String type);
}
