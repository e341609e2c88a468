/*
 * Shows a titled page whose body is a single MeFragment, placed into the layout_fragment_host
 * container of activity_common.
 */
package com.draletor.oil.ui.main;

import android.os.Bundle;
import android.widget.TextView;

import com.draletor.oil.R;
import com.draletor.oil.ui.base.BaseActivity;
import com.draletor.oil.ui.main.me.fragment.MeFragment;

/**
 * Hosts the company page. Its fragment's errors show as dialogs (BaseFragment.showError).
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        ((TextView) findViewById(R.id.text_view_title)).setText(R.string.activity_home);

        // On recreation the fragment manager restores the existing MeFragment, so a second replace
        // here would stack a fresh copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_fragment_host, MeFragment.newInstance("", ""))
                    .commit();
        }
    }
}
