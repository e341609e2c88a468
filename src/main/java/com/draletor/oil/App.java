/*
 * Application subclass that lazily builds and holds the app-wide service client, the
 * preferences-backed user facade and the synchronous service facade. Each getter creates its
 * object from the application context on first use and reuses it afterwards. setBaseURL writes the
 * new URL to preferences and drops both network objects, so the next getters rebuild them. The
 * update flag and APK download path are kept only in memory. onCreate publishes the instance
 * statically and clears the crash cache.
 */
package com.draletor.oil;

import android.app.Application;
import android.content.Context;

import com.draletor.oil.data.facade.ISYLServiceFacade;
import com.draletor.oil.data.facade.ISYLServiceFacadeImpl;
import com.draletor.oil.data.facade.IUserFacade;
import com.draletor.oil.data.facade.IUserFacadePrefImpl;
import com.draletor.oil.data.local.PreferencesHelper;
import com.draletor.oil.data.remote.SYLService;
import com.draletor.oil.define.KeyDefine;
import com.draletor.oil.util.CrashHandler;

/**
 * Custom implementation of the {@link Application}, providing access to application context.
 * Maintains as singleton
 */
public class App extends Application {
    public final static String TAG = "syl";
    public static App instance;

    public final static int EXIT_APP = 12345;

    private SYLService mAPI;
    private String apkDownloadPath;
    private IUserFacade mUserFacade;
    private boolean isNeedToUpdate;
    private ISYLServiceFacade mSYLServiceFacade;

    /**
     * Casting the application context only works when App is this process's Application class;
     * otherwise a ClassCastException is thrown.
     */
    public static App get(Context context) {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static handle that stays null until the framework calls onCreate.
        instance = this;

        CrashHandler.getInstance().cleanCrashCache(this);
    }

    public SYLService getAPI() {
        if (mAPI == null) {
            mAPI = SYLService.Factory.create(getApplicationContext());
        }

        return mAPI;
    }

    public IUserFacade getUserFacade() {
        if (mUserFacade == null) {
            mUserFacade = new IUserFacadePrefImpl(PreferencesHelper.getInstance(getApplicationContext()));
        }

        return mUserFacade;
    }

    public ISYLServiceFacade getSYLServiceFacade() {
        if (mSYLServiceFacade == null) {
            mSYLServiceFacade = new ISYLServiceFacadeImpl(getApplicationContext());
        }

        return mSYLServiceFacade;
    }

    public String getBaseURL() {
        return PreferencesHelper.getInstance(getApplicationContext()).getString(KeyDefine.BASE_URL);
    }

    public void setBaseURL(final String baseURL) {
        // Clearing both cached network objects makes getAPI and getSYLServiceFacade build new ones
        // on their next call; the user facade is kept.
        mAPI = null;
        mSYLServiceFacade = null;
        PreferencesHelper.getInstance(getApplicationContext()).setString(KeyDefine.BASE_URL, baseURL);
    }

    public boolean isNeedToUpdate() {
        return isNeedToUpdate;
    }

    public void setIsNeedToUpdate(final boolean isNeedToUpdate) {
        this.isNeedToUpdate = isNeedToUpdate;
    }

    public String getApkDownloadPath() {
        return apkDownloadPath;
    }

    public void setApkDownloadPath(final String apkDownloadPath) {
        this.apkDownloadPath = apkDownloadPath;
    }
}
