/*
 * Two-step sign-in. The fields are checked first, then the account is posted with Ion to the auth
 * host to fetch the area's base URL, which is stored in App. Next, the service facade's login runs
 * on an RxJava io thread with the hashed password, and its reply is handled on the main thread.
 * One progress dialog, which cannot be cancelled, spans both steps. Every failure dismisses it
 * through showError, and success stores the password, sets RESULT_OK and finishes.
 */
package com.draletor.oil.ui.main.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.AppInfo;
import com.draletor.oil.data.remote.pojo.Login;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.ui.base.BaseActivity;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Signs in with account and password. RESULT_OK once the account is logged in and stored; Back
 * leaves RESULT_CANCELED.
 */
public class LoginActivity extends BaseActivity {

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    /**
     * Made anew for each login attempt; showError and the success path both dismiss it, so they
     * must only run after login() has created it.
     */
    private ProgressDialog mProgressDialog;

    public static Intent getIntent(Context callingContext) {
        return new Intent(callingContext, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAccountEdit = (EditText) findViewById(R.id.edit_account);
        mPasswordEdit = (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * The two blank checks return before any dialog or request, so an empty field never starts a
     * network call.
     */
    private void login() {
        final String account = mAccountEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString().trim();

        if (CommonUtils.isStringBlank(account)) {
            DialogFactory.createGenericErrorDialog(this, getString(R.string.error_account_blank)).show();
            return;
        }
        if (CommonUtils.isStringBlank(password)) {
            DialogFactory.createGenericErrorDialog(this, getString(R.string.error_password_blank)).show();
            return;
        }

        mProgressDialog = DialogFactory.createProgressDialog(this, getString(R.string.logging_in));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // the account's area first: no API call works before the base URL is set
        Builders.Any.B load = Ion.with(this)
                .load("POST", "http://auth.service.example/user/app/getArea");
        // Sent as multipart form fields; appType picks this app's kind of account on the auth
        // host.
        load.setMultipartParameter("account", account);
        load.setMultipartParameter("appType", "oilCompany");
        load.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // The reply can arrive after the user has left; touching dialogs of a destroyed
                // activity would fail.
                if (isDestroyed()) {
                    return;
                }
                try {
                    // Parses only when there is no exception and a body came back. Any other case
                    // leaves null and falls through to the response_error dialog.
                    AppInfo appInfo = e == null && result != null ? new Gson().fromJson(result, AppInfo.class) : null;
                    if (appInfo != null && ResponseDefine.CODE_SUCCESS.equals(appInfo.getErrcode())) {
                        // setBaseURL must run before loginWithArea, which calls the service
                        // facade.
                        App.get(getApplicationContext()).setBaseURL(appInfo.getResult());
                        loginWithArea(account, password);
                        return;
                    }
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }
                showError(getString(R.string.response_error));
            }
        });
    }

    /**
     * The password is trimmed by the caller, then a fixed suffix is appended and hashed with
     * CommonUtils.md5 into 32 lower-case hex digits before it is sent.
     */
    private void loginWithArea(final String account, final String password) {
        // encrypted as ChangePwdFragment encrypts
        final String encryptedPassword = CommonUtils.md5(password + "jYtie7u");

        // The blocking login call runs inside the subscription. An IOException becomes a null item
        // rather than onError, and the main-thread handler maps that null to response_error.
        Observable<Login> observable = Observable.create(new Observable.OnSubscribe<Login>() {
            @Override
            public void call(Subscriber<? super Login> subscriber) {
                Login login = null;
                try {
                    login = App.get(getApplicationContext()).getSYLServiceFacade().login(account, encryptedPassword);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                subscriber.onNext(login);
                subscriber.onCompleted();
            }
        });

        // subscribeOn keeps the network call off the main thread, and observeOn brings the result
        // back there for dialogs, setResult and finish.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Login>() {
                    @Override
                    public void call(Login login) {
                        if (isDestroyed()) {
                            return;
                        }
                        // Success is judged only by errcode; on a reply with another errcode, the
                        // server's errmsg is shown instead.
                        if (login != null && ResponseDefine.CODE_SUCCESS.equals(login.getErrcode())) {
                            mProgressDialog.dismiss();
                            // MainActivity.entry renews the login at the next start only with it
                            App.get(getApplicationContext()).getUserFacade().setPassword(password);
                            // The caller sees RESULT_OK only on this path; every failure leaves
                            // the screen open for another try.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showError(login != null ? login.getErrmsg() : getString(R.string.response_error));
                        }
                    }
                });
    }

    /**
     * Dismisses the progress dialog first, so the error dialog is not left under a spinner that
     * cannot be cancelled.
     */
    private void showError(String errorMsg) {
        mProgressDialog.dismiss();
        DialogFactory.createGenericErrorDialog(this, errorMsg).show();
    }
}
