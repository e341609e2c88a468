/*
 * Downloads an APK from the URL given to newInstance and hands it to the installer. Once the view
 * exists it asks for external-storage write permission, and only when that is granted does update
 * start an Ion download. The progress bar and the text label both track the bytes received. On
 * success the file goes to CommonUtils.installApp and the host activity is finished; on failure
 * the label shows an error. Pausing the fragment cancels every request on Ion's default instance,
 * so the download stops if the user leaves.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.draletor.oil.R;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import rx.functions.Action1;

public class UpdateFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mApkUrl;
    private TextView mUpdateInfo;

    public UpdateFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle so they survive fragment recreation, but onCreate
     * reads back only the URL.
     */
    public static UpdateFragment newInstance(String apkUrl, String info) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, apkUrl);
        args.putString(ARG_PARAM2, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mApkUrl = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUpdateInfo = (TextView) view.findViewById(R.id.text_view_update);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_update_apk);

        // The subscriber is told whether permission was granted; a refusal shows an error dialog
        // and no download is started.
        RxPermissions.getInstance(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (!granted) {
                    DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_error, "获取权限失败，需要您的授权才能更新", null).show();
                } else {
                    update(progressBar);
                }
            }
        });
    }

    private void update(ProgressBar progressBar) {
        mUpdateInfo.setText("正在下载中...");
        // The millisecond timestamp gives each download its own file name instead of overwriting
        // an earlier one.
        final String downloadFileName = "/sdcard/app-oil-" +System.currentTimeMillis()+".apk";
        Ion.with(getActivity()).load(mApkUrl).progressBar(progressBar).progress(new ProgressCallback() {
            @Override
            public void onProgress(final long downloaded, final long total) {
                // Progress may be reported off the main thread, so the label change is posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 512 of 2048 bytes gives 25.00; with a total of 0 the double
                        // division yields NaN or Infinity rather than throwing.
                        double percent = (((double)downloaded) / total) * 100;
                        mUpdateInfo.setText("正在下载中...  " + String.format("%.2f", percent)+"%");
                    }
                });

            }
        }).write(new File(downloadFileName)).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File apkFile) {
                if (e != null) {
                    mUpdateInfo.setText("下载失败，请稍后再试");
                } else {
                    mUpdateInfo.setText("下载完成");
                    // The activity is closed right after the file is handed to the installer.
                    CommonUtils.installApp(getActivity(), apkFile);
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // This cancels all requests on the shared default Ion instance, not just this download, so
        // any other Ion load in the app stops too.
        Ion.getDefault(getActivity().getApplicationContext()).cancelAll();
    }
}
