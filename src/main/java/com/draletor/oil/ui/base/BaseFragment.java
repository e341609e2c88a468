/*
 * Abstract support-library fragment base with two helpers for subclasses: routing an error message
 * to the host activity, and checking whether the app's own process runs in the foreground. How an
 * error is shown depends on the host type: a NetworkActivity swaps in its error fragment, a
 * HomeActivity gets an OK dialog, and any other host shows nothing.
 */
package com.draletor.oil.ui.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.draletor.oil.R;
import com.draletor.oil.ui.main.HomeActivity;
import com.draletor.oil.util.DialogFactory;

import java.util.List;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "syl-fragment";

    public boolean isAppActive = true;

    public void showError(String errorMessage){
        Activity activity = getActivity();
        if(activity instanceof NetworkActivity){
            NetworkActivity networkActivity = (NetworkActivity) activity;
            networkActivity.onNetworkFail(errorMessage);
        }else if(activity instanceof HomeActivity){
            DialogFactory.createSimpleOkErrorDialogWithListener(activity, R.string.dialog_title_error, errorMessage,null).show();
        }
    }

    /**
     * Uses getActivity(), so it must only be called while the fragment is attached. It is true
     * only when a running process is named exactly like the package and has IMPORTANCE_FOREGROUND.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getActivity().getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
