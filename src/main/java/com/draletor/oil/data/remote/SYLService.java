/*
 * Declares the same station endpoints as Retrofit POSTs whose methods mostly return plain Call
 * objects, plus a factory that builds the proxy and its client. The caller runs each Call with
 * execute or enqueue, while getAppUpdateInfo returns an Observable through the RxJava adapter.
 * Every request goes through HeaderIntercept, which adds the stored access_token, and then
 * ResponseBodyIntercept, which looks for the login-expired errmsg. On that message it re-logs in
 * synchronously, saves the token and replays the request once, or on errcode "3001" clears cached
 * company info and passwords and dispatches a re-login event.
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

public interface SYLService {

    /**
     * SYLService factory
     */
    class Factory {

        /**
         * Seconds allowed to open a connection; it is the only timeout set on the builder.
         */
        static final Integer TIMEOUT = 15;

        /**
         * Each call creates a separate Retrofit instance and OkHttp client bound to ctx, reading
         * the base URL from App.instance at that moment.
         */
        public static SYLService create(Context ctx) {
            // 'T' and 'Z' are quoted, so Gson matches them as fixed characters rather than
            // treating Z as a zone offset.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .create();

            // Plain Call return types need no adapter, but getAppUpdateInfo's Observable depends
            // on the RxJava factory registered here.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(App.instance.getBaseURL())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(createClient(ctx))
                    .build();
            return retrofit.create(SYLService.class);
        }

        public static OkHttpClient createClient(Context ctx) {
            // HeaderIntercept is added first and therefore wraps ResponseBodyIntercept, which
            // always sees the request after any token header has been applied.
            return new OkHttpClient.Builder().connectTimeout(TIMEOUT, TimeUnit.SECONDS).addInterceptor(new HeaderIntercept(ctx)).addInterceptor(new ResponseBodyIntercept(ctx)).build();
        }

        /**
         * Intercepts replies that report an expired login and tries to recover by logging in and
         * repeating the request.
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
                // Bodiless responses are passed back without inspection.
                if (HttpEngine.hasBody(originResponse)) {
                    ResponseBody body = originResponse.body();
                    BufferedSource source = body.source();
                    // Buffers the entire body; the clone read below copies those bytes, so the
                    // body stays readable for the converter that parses it later.
                    source.request(Long.MAX_VALUE);
                    Buffer buffer = source.buffer();
                    Charset charset = Charset.forName("UTF-8");
                    // Decodes as UTF-8 regardless of the declared charset; the expiry check is an
                    // exact substring match on the raw JSON.
                    String response = buffer.clone().readString(charset);
                    if (!CommonUtils.isStringBlank(response))
                        if (response.contains("\"errmsg\":\"登录已过期\"")) {
                            // The login call runs synchronously on the current request thread, and
                            // an IOException thrown by execute propagates out of intercept.
                            Call<Login> call = App.get(context).getAPI().login(App.get(context).getUserFacade().getAccountName(), App.get(context).getUserFacade().getEncryptedPassword());
                            retrofit2.Response<Login> loginResp = call.execute();
                            Login login = loginResp.body();
                            // A non-2xx login reply yields a null body here, and the expired
                            // response is then returned unchanged.
                            if (login != null) {
                                // Only success triggers the replay; codes other than success and
                                // "3001" leave the expired reply as the result.
                                if (login.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                                    String token = login.getResult().getAccessToken();
                                    // Later requests pick up this stored token in HeaderIntercept.
                                    App.get(context).getUserFacade().storeToken(token);
                                    // header replaces any existing access_token value, so the
                                    // replayed request carries only the new token.
                                    Request newRequest = originRequest.newBuilder()
                                            .removeHeader("access_token")
                                            .header("access_token", token)
                                            .build();
                                    // Closing the first body frees its connection before
                                    // proceeding with the new request.
                                    originResponse.body().close();
                                    // One replay only; this response is returned without a second
                                    // expiry check.
                                    originResponse = chain.proceed(newRequest);
                                } else if (login.getErrcode().equals("3001")) {
                                    // password reset, must login again
                                    ACache.get(context.getApplicationContext()).remove(KeyDefine.CACHE_COMPANY_INFO);
                                    // The passwords are cleared through the application context,
                                    // and the expired reply is still what intercept returns.
                                    App.get(context.getApplicationContext()).getUserFacade().setPassword(null);
                                    App.get(context.getApplicationContext()).getUserFacade().setEncryptedPassword(null);
                                    EventDispatcher.getInstance().dispatchEvent(NotificationDefine.NOTI_PWD_RESET_RE_LOGIN);
                                }
                            }
                        }
                }
                // Result is the original response, the replayed one, or the expired one when
                // recovery failed.
                return originResponse;
            }
        }

        /**
         * Supplies the access_token header from the user facade on each request.
         */
        public static class HeaderIntercept implements Interceptor {

            private Context context;

            public HeaderIntercept(Context ctx) {
                context = ctx;
            }

            @Override
            public Response intercept(Chain chain) throws IOException {
                // The token is looked up per request, so a renewed token is used on the next call
                // with the same client.
                String token = App.get(context).getUserFacade().getToken();
                // A blank token sends the request without the header, as an equivalent rebuilt
                // copy.
                if (CommonUtils.isStringBlank(token)) {
                    Request.Builder builder = chain.request().newBuilder();
                    return chain.proceed(builder.build());
                }
                Request originRequest = chain.request();
                // addHeader adds a value without removing any access_token header the request
                // already had.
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
    Call<Login> login(@Field("oilCompanyUser") String oilCompanyUser,
                                          @Field("oilCompanyPwd") String password);
    /**
     * 获取加油站信息
     */
    @POST(URLDefine.GET_COMPANY_INFO_URL)
    Call<CompanyInfo> getCompanyInfo();

    /**
     * 获取加油站概况
     */
    @POST(URLDefine.GET_COMPANY_OIL_SURVEY)
    Call<Survey> getCompanyOilSurvey();

    /**
     * 获取加油站待确认的加油任务列表
     */
    @POST(URLDefine.GET_PENDING_TASK_LIST)
    Call<Record> getPendingTask();

    /**
     * 获取加油站待确认的加油任务数
     */
    @POST(URLDefine.GET_PENDING_TASK_COUNT)
    Call<PendingTaskCount> getPendingTaskCount();

    /**
     * 获取加油站送油记录
     */
    @FormUrlEncoded
    @POST(URLDefine.GET_SEND_OIL_RECORD)
    Call<Record> getSendOilRecord(@Field("timestamp") String date);

    /**
     * 获取加油站资金流水
     */
    @FormUrlEncoded
    @POST(URLDefine.GET_CASH_FLOW)
    Call<CashFlow> getCashFlow(@Field("timestamp") String date);

    /**
     * 计算加油任务价格
     */
    @FormUrlEncoded
    @POST(URLDefine.COUNT_SEND_OIL_TASK_PRICE)
    Call<TaskPrice> countTaskPrice(@Field("taskID") String taskID, @Field("waterPct") String water,
                               @Field("acidPct") String acid, @Field("inWeight") String inWeight, @Field("outWeight") String outWeight);

    /**
     * 确认加油任务
     */
    @FormUrlEncoded
    @POST(URLDefine.CONFIRM_SEND_OIL_TASK)
    Call<ConfirmTask> confirmSendOilTask(@Field("taskID") String taskID, @Field("waterPct") String water,
                                         @Field("acidPct") String acid, @Field("inWeight") String inWeight, @Field("outWeight") String outWeight);

    /**
     * 修改密码
     */
    @FormUrlEncoded
    @POST(URLDefine.CHANGE_PWD)
    Call<ChangePwd> changePwd(@Field("oldPwd") String oldPwd,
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
