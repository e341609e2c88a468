/*
 * Hosts the mission screen. It supplies the NetworkActivity base with a string-resource title, a
 * new MissionInfoFragment built from two empty strings, and an enabled back button; no data is
 * read from the intent.
 */
package com.draletor.oil.ui.main.me.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.R;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.me.fragment.MissionInfoFragment;

public class MissionInfoAc extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return getString(R.string.activity_mission);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return MissionInfoFragment.newInstance("","");
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }
}
