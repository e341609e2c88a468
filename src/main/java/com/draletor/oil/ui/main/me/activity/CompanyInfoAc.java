/*
 * Shows one company's details. onCreate reads the serialized CompanyInfo.Result passed under the
 * "company" intent extra. getContentFragment wraps it in a new CompanyInfoFragment for the
 * NetworkActivity base. The title comes from a string resource, and the back button is enabled.
 */
package com.draletor.oil.ui.main.me.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.ui.base.NetworkActivity;
import com.draletor.oil.ui.main.me.fragment.CompanyInfoFragment;

public class CompanyInfoAc extends NetworkActivity {

    private CompanyInfo.Result companyInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The field is set before super.onCreate runs, so it is already filled if
        // getContentFragment is called from inside the base onCreate; a missing extra leaves it
        // null.
        companyInfo = (CompanyInfo.Result) getIntent().getSerializableExtra("company");
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public String getActivityTitle() {
        return getString(R.string.activity_company_info);
    }

    @NonNull
    @Override
    public Fragment getContentFragment() {
        // The company object reaches the fragment through newInstance, which puts it in the
        // arguments bundle.
        return CompanyInfoFragment.newInstance("", "",companyInfo);
    }

    @Override
    public boolean isBackButtonEnabled() {
        return true;
    }
}
