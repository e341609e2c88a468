/*
 * Stand-in for the RxPermissions library, which no package registry serves: a small replacement
 * written from its callers in this app, with only the members they call. It asks for runtime
 * permissions and tells through an Observable whether every one asked for is granted.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Context mContext;

    private RxPermissions(Context context) {
        mContext = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /**
     * Emits true once every permission is granted, false when one is refused. Permissions not yet
     * granted are asked for through the activity.
     */
    public Observable<Boolean> request(final String... permissions) {
        if (isGranted(permissions)) {
            return Observable.just(true);
        }
        if (!(mContext instanceof Activity) || Build.VERSION.SDK_INT < 23) {
            return Observable.just(false);
        }
        RequestFragment fragment = new RequestFragment();
        Bundle args = new Bundle();
        args.putStringArray("permissions", permissions);
        fragment.setArguments(args);
        ((Activity) mContext).getFragmentManager().beginTransaction().add(fragment, TAG).commit();
        return fragment.result;
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions once attached, and removes itself when the answer comes.
     */
    public static class RequestFragment extends Fragment {

        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getArguments().getStringArray("permissions"), 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            getFragmentManager().beginTransaction().remove(this).commit();
            result.onNext(granted);
            result.onCompleted();
        }
    }
}
