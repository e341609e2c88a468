/*
 * Fills the NetworkActivity hooks for the update screen and passes the path stored under
 * KEY_UPDATE_APK_PATH in the launching intent to UpdateFragment as its first argument.
 */
package com.draletor.oil.ui.main.more.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.R;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.more.fragment.UpdateFragment;

public class UpdateActivity extends NetworkActivity {

    /**
     * Intent extra key that the launching code must set for the fragment to get a path.
     */
    public static final String KEY_UPDATE_APK_PATH = "key_update_apk_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle()
    {
        return getString(R.string.activity_update);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        // If the extra is absent, getStringExtra returns null and the fragment receives null.
        return UpdateFragment.newInstance(getIntent().getStringExtra(KEY_UPDATE_APK_PATH), "");
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }
}
