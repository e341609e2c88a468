/*
 * Builds the notice page in code as one padded TextView showing R.string.notice_content; no layout
 * file is inflated.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletor.oil.R;
import com.draletor.oil.nui.WidgetCreator;
import com.draletor.oil.ui.base.BaseFragment;

/**
 * The notice page.
 */
public class NoticeFragment extends BaseFragment {

    /**
     * Both arguments are stored by newInstance but not read by this fragment.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static NoticeFragment newInstance(String param1, String param2) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView notice = new TextView(getActivity());
        // The same value serves as padding on all four sides of the text.
        int padding = WidgetCreator.dpToPx(16);
        notice.setPadding(padding, padding, padding, padding);
        notice.setText(R.string.notice_content);
        return notice;
    }
}
