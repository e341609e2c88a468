/*
 * Fills the NetworkActivity hooks for the cash screen: a title from string resources, a
 * CashFragment built with two empty arguments as content, and an enabled back button.
 */
package com.draletor.oil.ui.main.more.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.R;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.more.fragment.CashFragment;

public class CashActivity extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return getString(R.string.activity_cash);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        // Each call returns a new fragment instance.
        return CashFragment.newInstance("", "");
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }
}
