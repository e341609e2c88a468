/*
 * Fills the NetworkActivity hooks for the password-change screen: a title from string resources, a
 * ChangePwdFragment built with two empty arguments, and an enabled back button. exitApp lets other
 * code finish the activity with the App.EXIT_APP result.
 */
package com.draletor.oil.ui.main.more.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.more.fragment.ChangePwdFragment;

public class ChangePwdActivity extends NetworkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return getString(R.string.change_pwd);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        // Each call returns a new fragment instance.
        return ChangePwdFragment.newInstance("", "");
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }

    /**
     * The caller receives result code App.EXIT_APP in onActivityResult once this activity finishes.
     */
    public void exitApp() {
        setResult(App.EXIT_APP);
        finish();
    }
}
