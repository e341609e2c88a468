/*
 * Builds a vertical list in code with WidgetCreator. A separator comes first, then the
 * change-password and notice rows, another separator and the about-us row. Only the
 * change-password row is started for a result. onActivityResult watches for App.EXIT_APP from it
 * and then calls exitApp on the host SettingsActivity.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.nui.WidgetCreator;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.ui.main.more.activity.AboutUsActivity;
import com.draletor.oil.ui.main.more.activity.ChangePwdActivity;
import com.draletor.oil.ui.main.more.activity.NoticeActivity;
import com.draletor.oil.ui.main.more.activity.SettingsActivity;

/**
 * Rows for change password, notice and about us. A password change hands its exit result on to
 * the dashboard.
 */
public class SettingsFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Matched in onActivityResult. Because the request starts from the fragment, its result is
     * delivered back to this fragment.
     */
    private static final int REQUEST_CODE_CHANGE_PWD = 1001;

    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        WidgetCreator.addListSep(root);
        WidgetCreator.addListButtonWithIcon(root, getString(R.string.change_pwd), R.drawable.ic_lock_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result, unlike the other rows, so that ChangePwdActivity can
                // report App.EXIT_APP.
                startActivityForResult(new Intent(getActivity(), ChangePwdActivity.class), REQUEST_CODE_CHANGE_PWD);
            }
        });
        WidgetCreator.addListButtonWithIcon(root, getString(R.string.activity_notice), R.drawable.ic_notice_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NoticeActivity.class));
            }
        });
        WidgetCreator.addListSep(root);
        WidgetCreator.addListButtonWithIcon(root, getString(R.string.fragment_about_us), R.drawable.ic_info_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            }
        });
        return root;
    }

    /**
     * Only this request code together with App.EXIT_APP acts; any other result, including
     * RESULT_CANCELED from Back, does nothing. The cast needs the host to be a SettingsActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // the password changed: the dashboard restarts the app at MainActivity
        if (requestCode == REQUEST_CODE_CHANGE_PWD && resultCode == App.EXIT_APP) {
            ((SettingsActivity) getActivity()).exitApp();
        }
    }
}
