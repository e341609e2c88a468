/*
 * Fills the NetworkActivity hooks for the settings screen: a title from string resources, a
 * SettingsFragment built with two empty arguments, and an enabled back button. exitApp lets other
 * code close the screen and report App.EXIT_APP to the caller.
 */
package com.draletor.oil.ui.main.more.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.more.fragment.SettingsFragment;

public class SettingsActivity extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return getString(R.string.activity_settings);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        // Each call returns a new fragment instance.
        return SettingsFragment.newInstance("", "");
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    /**
     * The result code is set before finish(), so the caller receives App.EXIT_APP in onActivityResult.
     */
    public void exitApp() {
        setResult(App.EXIT_APP);
        finish();
    }
}
