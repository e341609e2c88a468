/*
 * Shows the confirmation screen for one mission. onCreate reads the Record.Result sent under the
 * "mission" intent extra. getContentFragment passes it with two empty strings to a new
 * MissionConfirmFragment, with a back button enabled.
 */
package com.draletor.oil.ui.main.me.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.me.fragment.MissionConfirmFragment;

public class MissionConfirmAc extends NetworkActivity {

    private Record.Result result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is ready if the base class asks for the content
        // fragment during its own onCreate.
        result = (Record.Result) getIntent().getSerializableExtra("mission");
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return getString(R.string.activity_mission_confirm);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return MissionConfirmFragment.newInstance("","", result);
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }
}
