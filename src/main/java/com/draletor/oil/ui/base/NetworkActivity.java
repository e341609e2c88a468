/*
 * Template activity that hosts one content fragment in a shared layout with a title bar, and can
 * swap that fragment for an error screen when a request fails. Subclasses supply the title, the
 * fragment and whether a back button is shown. onCreate inflates the layout, fills the title bar,
 * and installs the content fragment only on a fresh start. onNetworkFail puts a
 * NetworkErrorFragment in the host container, and onNetworkFailRetry puts the fragment from
 * getContentFragment back.
 */
package com.draletor.oil.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draletor.oil.R;

public abstract class NetworkActivity extends BaseActivity{

    @NonNull
    public abstract String getActivityTitle();
    /**
     * Called again by each initFragment, so a retry also calls it again.
     */
    @NonNull
    public abstract Fragment getContentFragment();
    public abstract boolean isBackButtonEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initBackTitle(this, getActivityTitle());
        // a recreated activity gets its fragment back from the saved state
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    /**
     * If the back button view is missing, the title is not set either. When the button exists, the
     * title view is looked up and set without a null check.
     */
    public void initBackTitle(final AppCompatActivity activity, String title){
        Button back = (Button) activity.findViewById(R.id.button_title_back);
        if(back != null){
            // When disabled, the button keeps whatever visibility the layout gives it.
            if(isBackButtonEnabled()){
                back.setVisibility(View.VISIBLE);
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
            }
            TextView t = (TextView) activity.findViewById(R.id.text_view_title);
            t.setText(title);
        }
    }

    protected void initFragment(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever sits in the container, including an error fragment left by
        // onNetworkFail.
        transaction.replace(R.id.layout_fragment_host, getContentFragment());
        transaction.commit();
    }

    public void onNetworkFailRetry() {
        initFragment();
    }

    public void onNetworkFail(String errorMessage){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The second argument to newInstance is always an empty string here.
        transaction.replace(R.id.layout_fragment_host, NetworkErrorFragment.newInstance(errorMessage,""));
        transaction.commit();
    }

}
