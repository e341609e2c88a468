/*
 * Startup flow that decides where the user goes after launch. It checks connectivity, fetches the
 * server config, handles version upgrades, looks up the account's area to set the base URL, then
 * renews the login before opening the dashboard. The steps chain through Ion async callbacks:
 * entrance fetches the config, update compares the installed versionCode, getArea posts the
 * account and stores the returned base URL on App, and entry logs in again on an RxJava io thread.
 * A blank account or password, or any failure routed through showErrorAndLogin, leads to
 * LoginActivity for a result. onActivityResult then opens the dashboard or closes. Every network
 * and Rx callback checks isDestroyed before touching the UI.
 */
package com.draletor.oil.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.future.ResponseFuture;
import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.data.facade.IUserFacade;
import com.draletor.oil.data.remote.pojo.AppInfo;
import com.draletor.oil.data.remote.pojo.Config;
import com.draletor.oil.data.remote.pojo.Login;
import com.draletor.oil.data.remote.pojo.MessageResult;
import com.draletor.oil.define.KeyDefine;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.nui.DashboardActivity;
import com.draletor.oil.ui.base.BaseActivity;
import com.draletor.oil.ui.main.login.LoginActivity;
import com.draletor.oil.ui.main.more.activity.UpdateActivity;
import com.draletor.oil.util.ACache;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.CrashHandler;
import com.draletor.oil.util.DialogFactory;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity {

    /**
     * Request code for every LoginActivity launch; onActivityResult acts only on this code.
     */
    private static final int REQUEST_CODE_LOGIN = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.e(getClass().toString(), "MainActivity start");

        setContentView(R.layout.activity_main);

        // With no connection, no request is made; the only path is a dialog whose OK closes the
        // activity.
        if(!CommonUtils.isNetworkConnected(this)){
            DialogFactory.createSimpleOkErrorDialogWithListener(this,
                    R.string.dialog_title_error,
                    R.string.error_no_network,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }else{
            // On every online start the cached company info entry is removed before the first
            // request goes out.
            cleanCache();
            entrance();
        }
    }

    /**
     * Step one: a POST with no parameters to the config endpoint. Only a success errcode together
     * with the status "available" moves on to update.
     */
    private void entrance(){
        //step1: get config
        String url = "http://auth.service.example/user/app/p/oc";

        Builders.Any.B load = Ion.with(this)
                .load("POST", url);

        ResponseFuture<JsonObject> future = load.asJsonObject();
        future.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // If the activity was destroyed while the request was in flight, the whole result
                // is ignored.
                if(!isDestroyed()){

                    // A transport failure closes the app through the finish dialog, whereas a null
                    // body or bad JSON offers login instead.
                    if(e != null){
                        showEntranceFailedException("无法获取服务器配置信息, 请稍后重试");
                        return;
                    }

                    if(result == null){
                        showErrorAndLogin(getString(R.string.response_error));
                        return;
                    }

                    Log.e(getClass().toString(), "result: " + result.toString());

                    String s = result.toString();
                    Gson gson = new Gson();
                    Config config;

                    try {
                        config = gson.fromJson(s, Config.class);

                        // errcode is compared as a string against ResponseDefine.CODE_SUCCESS; any
                        // other code ends with the finish dialog.
                        if ( !config.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                            showEntranceFailedException("无法获取服务器配置信息, 请稍后重试");
                            return;
                        } else {
                            // "maintain" and "down" show the same maintenance message, and any
                            // other unknown status shows the generic config error. All three
                            // dialogs finish the activity on OK.
                            switch (config.getResult().getServerStatus()) {
                                case "maintain":
                                    showEntranceFailedException("服务器正在维护, 请稍后重试");
                                    break;
                                case "down":
                                    showEntranceFailedException("服务器正在维护, 请稍后重试");
                                    break;
                                case "available":
                                    update(config);
                                    break;
                                default:
                                    showEntranceFailedException("无法获取服务器配置信息, 请稍后重试");
                            }
                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                        showErrorAndLogin(getString(R.string.response_error));
                    }
                }
            }
        });
    }

    /**
     * Step two: reads latestVersion and isForceUpgrade from the config and compares latestVersion
     * with the installed versionCode. When the app is not older, crash info is reported and the
     * flow goes straight to getArea.
     */
    private void update(final Config config){
        long version = config.getResult().getLatestVersion();
        final int forceUpgrade = config.getResult().getIsForceUpgrade();

        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String title = getString(R.string.dialog_title_info);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            // The dialog cannot be cancelled, so back cannot dismiss it and the user must pick a
            // button.
            builder.setCancelable(false);

            // versionCode is widened to long for the comparison. For example, installed 12 against
            // latest 13 shows an upgrade dialog, while a latest of 12 or lower skips it.
            if (pi.versionCode < version) {

                // Only the value 1 forces the upgrade; any other value is treated as optional. In
                // the forced case both buttons finish this activity, so the app cannot continue
                // without updating.
                if (forceUpgrade == 1) {//强制升级
                    builder.setTitle("版本过期");
                    builder.setMessage("您的App版本太旧，" +
                            "必须升级到最新版本才能继续使用，请升级到最新版本使用最新功能");

                    builder.setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                            // The APK download path from the config travels to UpdateActivity as
                            // an extra.
                            intent.putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, config.getResult().getApkDownloadPath());
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

                    builder.show();
                } else { //非强制升级
                    // Optional upgrade: OK goes to UpdateActivity just like the forced case, while
                    // cancel carries on with the normal startup.
                    builder.setTitle("发现新版本");
                    builder.setMessage("请升级到最新版本使用最新功能");


                    builder.setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(MainActivity.this, UpdateActivity.class);
                            intent.putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, config.getResult().getApkDownloadPath());
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //come back later
                            reportCrashInfo();

                            // Marks on App that an update is pending and keeps the APK path, then
                            // continues exactly like the up-to-date case.
                            App.get(getApplicationContext()).setIsNeedToUpdate(true);
                            App.get(getApplicationContext()).setApkDownloadPath(config.getResult().getApkDownloadPath());
                            getArea();
                        }
                    });

                    builder.show();
                }
            }else{
                reportCrashInfo();
                getArea();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info lookup throws, only the stack trace is printed; no dialog
            // appears and getArea is not reached.
            e.printStackTrace();
        }
    }

    /**
     * Step three needs a stored account name; a blank one goes straight to login. Otherwise it
     * posts the account and a fixed appType as multipart fields.
     */
    private void getArea(){
        String account = App.get(getApplicationContext()).getUserFacade().getAccountName();

        if (CommonUtils.isStringBlank(account)) {
            startActivityForResult(LoginActivity.getIntent(MainActivity.this), REQUEST_CODE_LOGIN);
            return;
        }

        String url = "http://auth.service.example/user/app/getArea";
        Builders.Any.B load = Ion.with(MainActivity.this)
                .load("POST", url);

        load.setMultipartParameter("account", account);
        load.setMultipartParameter("appType", "oilCompany");

        ResponseFuture<JsonObject> future = load.asJsonObject();
        future.setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // Unlike entrance, every failure here offers login rather than closing: transport
                // errors, an empty body, a bad errcode and bad JSON alike.
                if(isDestroyed()){
                    return;
                }

                if(e != null){
                    showErrorAndLogin(getString(R.string.response_error));
                    return;
                }

                if(result == null){
                    showErrorAndLogin(getString(R.string.response_error));
                    return;
                }

                String s = result.toString();
                Gson gson = new Gson();
                AppInfo appInfo;

                try {
                    appInfo = gson.fromJson(s, AppInfo.class);

                    if (!appInfo.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                        showErrorAndLogin(getString(R.string.response_error));
                    } else {
                        // The response's result is stored as the App-wide base URL before the flow
                        // moves on to entry.
                        App.get(getApplicationContext()).setBaseURL(appInfo.getResult());
                        entry();
                    }
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    showErrorAndLogin(getString(R.string.response_error));
                }
            }
        });
    }

    /**
     * Step four: a blank stored password, or a user not logged in, goes to login. Otherwise the
     * stored account and encrypted password are sent to login again to renew the token.
     */
    private void entry(){
        IUserFacade user = App.get(getApplicationContext()).getUserFacade();

        if (CommonUtils.isStringBlank(user.getPassword())) {
            startActivityForResult(LoginActivity.getIntent(MainActivity.this), REQUEST_CODE_LOGIN);
            return;
        }

        if (user.isLoggedIn()) {
            Log.d(TAG, "renew token");
            // The login call can throw IOException, so it runs on the io scheduler; the result is
            // delivered on the main thread.
            Observable<Login> observable = Observable.create(new Observable.OnSubscribe<Login>() {
                @Override
                public void call(Subscriber<? super Login> subscriber) {
                    // If the activity is destroyed before the work starts, nothing is emitted, so
                    // the subscriber below never runs.
                    if (!isDestroyed()) {
                        String phoneNumber = App.get(getApplicationContext()).getUserFacade().getAccountName();
                        String encryptedPassword = App.get(getApplicationContext()).getUserFacade().getEncryptedPassword();

                        Login login = null;
                        try {
                            login = App.get(getApplicationContext()).getSYLServiceFacade().login(phoneNumber, encryptedPassword);
                        } catch (IOException e) {
                            // On an IOException login stays null, which the subscriber treats as a
                            // failed request rather than a refusal.
                            e.printStackTrace();
                        }

                        subscriber.onNext(login);
                        subscriber.onCompleted();

                    }
                }
            });

            // subscribeOn moves the blocking login off the main thread, and observeOn brings the
            // Login back so the UI calls below are made on the main thread.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Login>() {
                        @Override
                        public void call(Login login) {

                            if (!isDestroyed()) {
                                // Success needs a non-null response whose errcode equals
                                // CODE_SUCCESS; the dashboard then opens and this activity
                                // finishes.
                                if (login != null && ResponseDefine.CODE_SUCCESS.equals(login.getErrcode())) {
                                    startActivity(DashboardActivity.getIntent(MainActivity.this));
                                    finish();
                                } else {
                                    // The server's errmsg is preferred; a null response falls back
                                    // to the generic response_error string.
                                    String errMsg = login != null ? login.getErrmsg() : getString(R.string.response_error);
                                    showErrorAndLogin(errMsg);

                                    // a failed request keeps the account; only a refusal signs out
                                    if (login != null) {
                                        IUserFacade user = App.get(getApplicationContext()).getUserFacade();
                                        user.logout();
                                    }
                                }
                            }

                        }
                    });
        } else {
            Log.d(TAG, "not signed in");
            startActivityForResult(LoginActivity.getIntent(MainActivity.this), REQUEST_CODE_LOGIN);
        }
    }

    /**
     * Only REQUEST_CODE_LOGIN is handled. RESULT_OK finishes this activity and opens the
     * dashboard, RESULT_CANCELED just finishes, and any other result code leaves the activity as
     * it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                switch (resultCode) {
                    case RESULT_OK://登陆成功
                        finish();
                        startActivity(DashboardActivity.getIntent(MainActivity.this));
                        break;
                    case RESULT_CANCELED:
                        finish();
                        break;
                }
                break;
        }
    }

    private void cleanCache(){
        ACache.get(getApplicationContext()).remove(KeyDefine.CACHE_COMPANY_INFO);
    }

    /**
     * Used where startup cannot go on at all: OK on this dialog finishes the activity.
     */
    private void showEntranceFailedException(String errorMsg){
        DialogFactory.createSimpleOkErrorDialogWithListener(this,
                R.string.dialog_title_error,
                errorMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * OK relaunches LoginActivity under REQUEST_CODE_LOGIN, so its outcome returns through
     * onActivityResult.
     */
    private void showErrorAndLogin(String errorMsg){
        DialogFactory.createSimpleOkErrorDialogWithListener(this,
                R.string.dialog_title_error,
                errorMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(LoginActivity.getIntent(MainActivity.this), REQUEST_CODE_LOGIN);
                    }
                }).show();
    }

    /**
     * 上报崩溃日志
     */
    private void reportCrashInfo(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and in that case
        // nothing is sent either.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // only upload over Wi-Fi
        if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
            // The stored crash content is read from CrashHandler and sent as the message field.
            String crashMsg = CrashHandler.getInstance().getCrashContent(this);

            //上传服务器
            PackageManager pm = getPackageManager();
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(getPackageName(), 0);
                String sysVersion = Build.VERSION.SDK;
                String appType = "oil";
                // versionCode and versionName are joined with no separator; for example, code 12
                // and name 1.2.0 give 121.2.0.
                String appVersion = pi.versionCode + pi.versionName;
                String phoneType = Build.MODEL;
                // networkMode is always sent as an empty string.
                String networkMode= "";
                String messageType= "crash";
                // The upload is started without waiting: the callers go on to getArea at once, so
                // both requests run side by side.
                LoadBuilder<Builders.Any.B> loadBuilder = Ion.with(this);
                Builders.Any.B load = loadBuilder
                        .load("POST", "http://auth.service.example/user/app/message");
                load.setMultipartParameter("sysVersion", sysVersion);
                load.setMultipartParameter("appType", appType);
                load.setMultipartParameter("appVersion", appVersion);
                load.setMultipartParameter("phoneType", phoneType);
                load.setMultipartParameter("networkMode", networkMode);
                load.setMultipartParameter("messageType", messageType);
                load.setMultipartParameter("message", crashMsg);

                ResponseFuture<JsonObject> future = load.asJsonObject();
                future.setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // If the activity is gone when the reply arrives, the crash cache is kept
                        // even after a successful upload.
                        if(!isDestroyed()){
                            if(e == null){
                                if(result != null){
                                    String s = result.toString();
                                    Gson gson = new Gson();
                                    MessageResult messageResult;

                                    try {
                                        messageResult = gson.fromJson(s, MessageResult.class);
                                        // errcode is compared as an int here, and the crash cache
                                        // is cleared only on 0; any other reply or a parse error
                                        // keeps it for a later upload.
                                        if(messageResult.getErrcode() == 0){
                                            //clean the crash dir
                                            CrashHandler.getInstance().cleanCrashCache(MainActivity.this);
                                        }
                                    } catch (JsonSyntaxException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
