/*
 * Hosts the collect-oil-records screen. The NetworkActivity base asks it for a title, a content
 * fragment and a back-button flag. It answers with a string resource, a new
 * CollectOilRecordsFragment built from two empty strings, and true.
 */
package com.draletor.oil.ui.main.me.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.R;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.me.fragment.CollectOilRecordsFragment;

public class CollectOilRecordsAc extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return getString(R.string.activity_collect_oil_records);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        return CollectOilRecordsFragment.newInstance("", "");
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }
}
