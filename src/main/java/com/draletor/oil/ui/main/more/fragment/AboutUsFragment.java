/*
 * Shows the about screen: the installed app's version name and code, a check-update row, and a
 * hidden switch that turns on network logging. onCreateView inflates and binds the layout, then
 * onViewCreated fills the views and attaches the two click listeners. Each tap on the version text
 * raises mLogCount, and the tenth tap creates a flag file in the app's files directory. Tapping
 * the update row asks App whether an update is needed, then either shows an info dialog or opens
 * UpdateActivity with the downloaded APK path.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.ui.main.more.activity.UpdateActivity;
import com.draletor.oil.util.DialogFactory;

import java.io.File;
import java.io.IOException;

public class AboutUsFragment extends BaseFragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Counts taps on the version text and is never reset inside this class. Only the tenth tap can
	 * create the flag file, and every later tap leaves the file alone.
	 */
	private int mLogCount;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment AboutUsFragment.
	 */
	public static AboutUsFragment newInstance(String param1, String param2) {
		AboutUsFragment fragment = new AboutUsFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public AboutUsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_about_us, container, false);

		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		// Type 0 hides the type label, so this screen never shows it.
		createURLTV(0, view);

		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packageInfo;
		try {
			// Flag 0 asks for basic package data only. If the lookup throws, the version text gets
			// neither its text nor its tap listener.
			packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);

			TextView textViewVersion = (TextView) view.findViewById(R.id.text_view_version);
			// For example, versionName "1.2" with versionCode 5 gives "1.2 Version code 5".
			String versionInfo = packageInfo.versionName + " Version code " + packageInfo.versionCode;
			textViewVersion.setText(versionInfo);

			textViewVersion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(App.TAG, "version clicked");
					mLogCount++;
					// This is an exact comparison, so the block runs once per fragment instance,
					// and taps eleven and beyond skip it.
					if (mLogCount == 10) {
						// on the tenth tap, create the network_log flag file
						File root = getActivity().getFilesDir();
						String logFlagPath = root.getAbsolutePath() + "/network_log";
						File logFlag = new File(logFlagPath);
						try {
							// createNewFile returns false when the file already exists, so a
							// repeat on a new fragment instance logs nothing.
							if (logFlag.createNewFile()) {
								Log.d(App.TAG, "log file created");
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The update row uses the platform text1 id for its label and shows its arrow image.
		TextView textViewCheckUpdate = (TextView) view.findViewById(android.R.id.text1);
		ImageView imageViewNext = (ImageView) view.findViewById(R.id.image_view_next);
		textViewCheckUpdate.setText("检查更新");
		imageViewNext.setVisibility(View.VISIBLE);

		view.findViewById(R.id.liner_layout_check_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// App decides whether an update is waiting, and the APK path passed to
				// UpdateActivity comes from the same App instance.
				boolean isNeedToUpdate = App.get(getActivity().getApplicationContext()).isNeedToUpdate();
				if (!isNeedToUpdate) {
					showLatestVersion();
				} else {
					Intent intent = new Intent(getActivity(), UpdateActivity.class);
					intent.putExtra(UpdateActivity.KEY_UPDATE_APK_PATH, App.get(getActivity().getApplicationContext()).getApkDownloadPath());
					startActivity(intent);
				}
			}
		});
	}

	private void showLatestVersion() {
		Dialog dialog = DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_info, "已经是最新版本", null);
		dialog.show();
	}

	/**
	 * Sets the label by type. 0 hides it, 1 and 2 show a one-letter tag, and any other value
	 * leaves the view as it was.
	 */
	private void createURLTV(int type, View view) {
		TextView typeTV = (TextView) view.findViewById(R.id.typeTV);
		switch (type) {
		case 0:
			typeTV.setVisibility(View.GONE);
			break;
		case 1:
			typeTV.setText("t");
			typeTV.setVisibility(View.VISIBLE);
			break;
		case 2:
			typeTV.setText("v");
			typeTV.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
