/*
 * Shows the company dashboard. initUI builds the rows through WidgetCreator and keeps handles to
 * their text views. invokeRefresh then loads company info, the oil survey and the pending task
 * count one after another, and fillData writes them into those views; pull-to-refresh reruns the
 * same chain. The three response fields are shared by the background chain, fillData and the click
 * handlers. A settings result of App.EXIT_APP replaces this screen with the main page.
 */
package com.draletor.oil.nui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.OilService;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.data.remote.pojo.PendingTaskCount;
import com.draletor.oil.data.remote.pojo.Survey;
import com.draletor.oil.ui.main.MainActivity;
import com.draletor.oil.ui.main.me.activity.CollectOilRecordsAc;
import com.draletor.oil.ui.main.me.activity.CompanyInfoAc;
import com.draletor.oil.ui.main.me.activity.MissionInfoAc;
import com.draletor.oil.ui.main.more.activity.CashActivity;
import com.draletor.oil.ui.main.more.activity.SettingsActivity;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DashboardActivity extends Activity {

    /**
     * Created once in onCreate and reused by every refresh for all three requests.
     */
    private OilService mService;

    /**
     * Root list that holds every row; it stays invisible until the first successful load reaches
     * fillData.
     */
    private LinearLayout mContentView;

    /**
     * Handle of the latest refresh chain; each invokeRefresh replaces it, and onDestroy
     * unsubscribes whatever it holds at that point.
     */
    private Subscription mRefreshSubscription;

    public static Intent getIntent(Context callingContext) {
        Intent intent = new Intent(callingContext, DashboardActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        mService = OilService.Factory.create(getApplicationContext());

        // Order matters: invokeRefresh calls setRefreshing on mSwipeLayout, which stays null until
        // initUI has looked it up.
        initUI();
        invokeRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a load still running must not touch the views or show a dialog after the screen is gone
        if (mRefreshSubscription != null) {
            mRefreshSubscription.unsubscribe();
        }
    }

    private SwipeRefreshLayout mSwipeLayout;

    private TextView mOilCompanyNameView;
    private TextView mOilCompanyBalanceView;
    private TextView mPendingTaskCountView;
    private Button mPendingTaskIndicator;
    private TextView mTotalOilCountView;

    /**
     * Latest responses from the refresh chain. mCompanyInfo and mSurvey are written on an io
     * thread as each step succeeds, so after a later step fails they can come from a newer load
     * than mPendingTaskCount.
     */
    private CompanyInfo mCompanyInfo;
    private Survey mSurvey;
    private PendingTaskCount mPendingTaskCount;

    /**
     * Writes the three loaded responses into the rows and reveals the list. It reads all three
     * fields without null checks, so it is only reached from the success callback, after each has
     * been set.
     */
    private void fillData() {

        mContentView.setVisibility(View.VISIBLE);

        // The balance is divided by 100 for display, e.g. 12345 becomes 123.45. The survey total
        // is divided by 1,000,000, e.g. 2500000 becomes 2.5. Both are shown with two decimals.
        double balanceVal = mCompanyInfo.getResult().getOilCompanyBalance().doubleValue() / 100;
        double oilVal = mSurvey.getResult().getTotalOilValue().doubleValue() / 1000 / 1000;

        mOilCompanyNameView.setText(mCompanyInfo.getResult().getOilCompanyName());
        mOilCompanyBalanceView.setText("当前余额（元）: " + CommonUtils.pointsDecimal(balanceVal, 2));

        long wait = mPendingTaskCount.getResult().getCount();
        // The badge shows the exact count up to 99 and "99+" above it, e.g. 7 shows "7" and 150
        // shows "99+". Zero or less hides it and switches the subtitle to the no-orders text.
        if (wait > 0) {
            mPendingTaskIndicator.setVisibility(View.VISIBLE);
            if (wait > 99) {
                mPendingTaskIndicator.setText("99+");
            } else {
                mPendingTaskIndicator.setText(String.valueOf(wait));
            }
            mPendingTaskCountView.setText("请尽快处理订单");
        } else {
            mPendingTaskIndicator.setVisibility(View.GONE);
            mPendingTaskCountView.setText("目前没有待收订单");
        }

        mTotalOilCountView.setText(CommonUtils.pointsDecimal(oilVal, 2));
    }

    /**
     * Builds the dashboard rows in display order, with each addListSep adding a gap before a
     * group. It stores the row views that fillData updates later.
     */
    private void initUI() {

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSwipeLayout.setColorSchemeResources(
                R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorPrimaryDark
        );
        mSwipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        invokeRefresh();
                    }
                }
        );

        LinearLayout llRoot = (LinearLayout) findViewById(R.id.layout_root);

        WidgetCreator.addListSep(llRoot);
        WidgetCreator.WidgetPackage companyInfo = WidgetCreator.addListButtonWithTextIconVertical(llRoot, "...", "当前余额（元）: 获取中...", R.drawable.ic_person_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the first load has stored the company info; the next screen
                // receives its result object under the "company" key.
                if (mCompanyInfo != null) {
                    Intent intent = new Intent(getActivity(), CompanyInfoAc.class);
                    intent.putExtra("company", mCompanyInfo.getResult());
                    startActivity(intent);
                }
            }
        });
        mOilCompanyNameView = companyInfo.textView;
        mOilCompanyBalanceView = companyInfo.textSubtitle;

        WidgetCreator.addListSep(llRoot);
        WidgetCreator.WidgetPackage taskInfo = WidgetCreator.addListButtonWithTextIconVertical(llRoot, "待收货", "目前没有新的任务", R.drawable.ic_assignment_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the task list only when the last loaded count is above zero.
                if (mPendingTaskCount.getResult().getCount() > 0) {
                    Intent intent = new Intent(getActivity(), MissionInfoAc.class);
                    startActivity(intent);
                }
            }
        });
        mPendingTaskCountView = taskInfo.textSubtitle;
        mPendingTaskIndicator = taskInfo.indicator;


        WidgetCreator.addListSep(llRoot);
        WidgetCreator.WidgetPackage totalWaterInfo = WidgetCreator.addListButtonWithTextIconVertical(llRoot, "累计收货（吨）", "获取中...", R.drawable.ic_assessment_36dp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CollectOilRecordsAc.class);
                        startActivity(intent);
                    }
                });
        mTotalOilCountView = totalWaterInfo.textSubtitle;
        // Added without a separator, so it sits directly under the total row in the same group.
        WidgetCreator.addListButtonWithIcon(llRoot, "查看资金流水", R.drawable.ic_money_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CashActivity.class);
                startActivity(intent);
            }
        });

        WidgetCreator.addListSep(llRoot);
        WidgetCreator.addListButtonWithIcon(llRoot, "致电客服", R.drawable.ic_call_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callService();
            }
        });

        WidgetCreator.addListSep(llRoot);
        WidgetCreator.addListButtonWithIcon(llRoot, "设置", R.drawable.ic_settings_36dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DashboardActivity.this, SettingsActivity.class);
                // Started for a result so that onActivityResult can react when settings returns
                // App.EXIT_APP.
                startActivityForResult(intent, REQUEST_CODE_SETTINGS);
            }
        });

        // INVISIBLE rather than GONE keeps the rows laid out while hidden; fillData makes them
        // visible.
        llRoot.setVisibility(View.INVISIBLE);

        mContentView = llRoot;
    }

    /**
     * Each request starts only after the previous one returned errcode 0. A non-zero errcode
     * throws a RuntimeException carrying errmsg, which skips the remaining requests and lands in
     * the error action. Both outcomes arrive on the main thread, stop the spinner, and then either
     * fill the views or show a dialog.
     */
    private void invokeRefresh() {

        // Also called from the swipe listener while the spinner already shows; setting it here
        // covers the first load from onCreate.
        mSwipeLayout.setRefreshing(true);

        mRefreshSubscription = mService.getCompanyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<CompanyInfo, Observable<Survey>>() {
                    @Override
                    public Observable<Survey> call(CompanyInfo info) {
                        if (info.getErrcode().longValue() != 0L) {
                            throw new RuntimeException(info.getErrmsg());
                        }
                        mCompanyInfo = info;

                        return mService.getCompanyOilSurvey();
                    }
                }).flatMap(new Func1<Survey, Observable<PendingTaskCount>>() {
            @Override
            public Observable<PendingTaskCount> call(Survey info) {
                if (info.getErrcode().longValue() != 0L) {
                    throw new RuntimeException(info.getErrmsg());
                }
                mSurvey = info;

                return mService.getPendingTaskCount();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<PendingTaskCount>() {
                            @Override
                            public void call(PendingTaskCount info) {
                                // Same errcode check as the earlier steps. RxJava routes an
                                // exception thrown from this action to the error action below, so
                                // mPendingTaskCount keeps its old value.
                                if (info.getErrcode().longValue() != 0L) {
                                    throw new RuntimeException(info.getErrmsg());
                                }
                                mPendingTaskCount = info;

                                mSwipeLayout.setRefreshing(false);
                                fillData();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                mSwipeLayout.setRefreshing(false);
                                // toString gives the exception class name followed by its message,
                                // e.g. java.lang.RuntimeException: followed by the server's
                                // errmsg.
                                showEntranceFailedException(throwable.toString());
                            }
                        }
                );
    }

    public static final int REQUEST_CODE_SETTINGS = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result code from settings that sends the user back to the main page
        if (requestCode == REQUEST_CODE_SETTINGS && resultCode == App.EXIT_APP) {

            Intent nextPage = new Intent(this, MainActivity.class);
            startActivity(nextPage);

            // Finishing removes the dashboard, so going back from the main page does not return
            // here.
            finish();
        }
    }

    /**
     * Shows the failure text in an error dialog whose OK button only closes it. The list keeps
     * whatever it showed before, and stays hidden if no load has succeeded yet.
     */
    private void showEntranceFailedException(String msg) {
        DialogFactory.createSimpleOkErrorDialogWithListener(
                getActivity(),
                R.string.dialog_title_error,
                msg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Returns this activity so the anonymous listeners can pass it as a Context without writing
     * DashboardActivity.this.
     */
    private Context getActivity() {
        return this;
    }

    /**
     * Asks for CALL_PHONE and then always shows the same confirmation dialog. The grant result
     * only decides whether confirming places the call directly or opens the dialer. The number
     * comes from the service_tel string resource.
     */
    private void callService() {
        RxPermissions rxPermissions = RxPermissions.getInstance(getActivity());
        rxPermissions
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(final Boolean granted) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("致电客服");
                        // Not cancelable, so the dialog closes only through one of its two
                        // buttons.
                        builder.setCancelable(false);
                        builder.setMessage("将要拨打电话给示例公司客服");
                        builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                // Without the permission the dialer opens with the number instead.
                                intent.setAction(granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel://" + getString(R.string.service_tel)));
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }
                });
    }

}
