/*
 * Shows an error message above a retry button. The message comes from the fragment's arguments,
 * and a click hands control back to the host activity's onNetworkFailRetry.
 */
package com.draletor.oil.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletor.oil.R;

/**
 * Shown by NetworkActivity.onNetworkFail in place of the content; retry puts the content back.
 */
public class NetworkErrorFragment extends Fragment {

    /**
     * The message shown in the view; ARG_PARAM2 is stored alongside it but never read here.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Build through this factory: onCreateView reads getArguments(), which stays null for a
     * fragment made with the plain constructor.
     */
    public static NetworkErrorFragment newInstance(String errorMessage, String param2) {
        NetworkErrorFragment fragment = new NetworkErrorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, errorMessage);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the view to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_network_error, container, false);

        ((TextView) view.findViewById(R.id.text_view_error)).setText(getArguments().getString(ARG_PARAM1));
        // The cast needs the host to be a NetworkActivity; under any other host, a click throws
        // ClassCastException.
        view.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NetworkActivity) getActivity()).onNetworkFailRetry();
            }
        });
        return view;
    }
}
