/*
 * Shows a company summary screen: a swipe-to-refresh list holding one cell with the company logo
 * and name, oil totals, a bar chart of records and a pending-task count. loadData starts a chain
 * of four requests, each run on the io scheduler and handled on the main thread. Each success
 * stores its response in a field and starts the next stage, and only after all four succeed does
 * finishLoading attach the adapter that reads those fields. Any failure shows an error and reveals
 * the content without a new adapter. Reloads come from view creation, pull-to-refresh, a task-sent
 * event and returning from the background.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.db.chart.view.BarChartView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.draletor.oil.App;
import com.draletor.oil.EventDispatcher;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.data.remote.pojo.PendingTaskCount;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.data.remote.pojo.Survey;
import com.draletor.oil.define.NotificationDefine;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.ui.main.chart.BarAppearance;
import com.draletor.oil.ui.main.me.activity.CollectOilRecordsAc;
import com.draletor.oil.ui.main.me.activity.CompanyInfoAc;
import com.draletor.oil.ui.main.me.activity.MissionInfoAc;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;
import com.draletor.oil.util.SYLAnimation;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EventDispatcher.OnEventListener {

    /**
     * Argument keys under which newInstance stores its two strings in the fragment's arguments
     * bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The three view fields are assigned by MeFragment$$ViewBinder when onCreateView calls
     * ButterKnife.bind, and they are null before that.
     */
    @Bind(R.id.layout_list_container)
    public LinearLayout contentLayout;

    @Bind(R.id.swipeLayout)
    public SwipeRefreshLayout swipeLayout;

    @Bind(R.id.dataListView)
    public ListView dataListView;

    /**
     * These hold the responses of the four loading stages. They are written on the io thread and
     * read by ListAdapter on the main thread, and each keeps the latest value fetched.
     */
    private CompanyInfo companyInfo;
    private Survey survey;
    private Record record;
    private PendingTaskCount unfinishedTaskCount;

    public MeFragment() {}

    /**
     * The strings go in through setArguments, so they survive when the system recreates the
     * fragment.
     */
    public static MeFragment newInstance(String param1, String param2) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered here and removed in onDestroy, so task-sent events arrive for
        // the span between onCreate and onDestroy.
        EventDispatcher.getInstance().registerOnEventListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_me, container, false);
        // Binding must come before the listener setup and the loadData call below, because both
        // use the bound views.
        ButterKnife.bind(this, root);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        // Each new view triggers a full reload, so returning to this fragment after its view was
        // destroyed fetches fresh data.
        loadData();

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregisterOnEventListener(this);
    }

    @Override
    public void onRefresh() {
        // Waits 500 ms before reloading. loadData turns the refresh spinner off itself, so the
        // spinner shows for roughly that delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }

    @Override
    public boolean onEventOccur(final Object event) {
        // Only a String equal to NOTI_SEND_OIL_TASK_SUCCESS triggers a refresh and other events
        // are ignored, yet true is returned for every event.
        if(event != null && event instanceof String && event.equals(NotificationDefine.NOTI_SEND_OIL_TASK_SUCCESS)) {
            System.out.println("=================重新加载主页数据");
            onRefresh();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAppActive comes from BaseFragment. onStop clears it when isAppOnForeground returns
        // false, so the next onResume reloads once and sets it again.
        if(!isAppActive) {
            isAppActive = true;
            //从后台进入该页面，刷新数据
            loadData();
        }
    }

    @Override
    public void onStop() {
        // The flag is cleared only when isAppOnForeground returns false at stop time; otherwise
        // onResume will not reload.
        if(!isAppOnForeground()) {
            isAppActive = false;
        }
        super.onStop();
    }

    private void loadData() {
        // Connectivity is checked first, and the four-stage chain below starts only when a network
        // is reported.
        if(!CommonUtils.isNetworkConnected(getActivity())) {

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            // Without a network no request is made; the spinner stops and the dialog's OK button
            // does nothing beyond closing it.
            swipeLayout.setRefreshing(false);
            DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_error, R.string.error_no_network, onClickListener).show();
        } else {
            // The spinner is stopped as soon as the request chain starts, not when it ends.
            swipeLayout.setRefreshing(false);

            // Stage one of four. If getActivity() is null when the io thread runs this, nothing is
            // emitted and the chain ends silently. On IOException the field keeps its previous
            // value and that value is emitted, so it is null only if no earlier call succeeded.
            Observable<CompanyInfo> observable = Observable.create(new Observable.OnSubscribe<CompanyInfo>() {
                @Override
                public void call(Subscriber<? super CompanyInfo> subscriber) {
                    if(getActivity() != null) {
                        try {
                            companyInfo = App.get(getActivity()).getSYLServiceFacade().getCompanyInfo();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        subscriber.onNext(companyInfo);
                        subscriber.onCompleted();
                    }
                }
            });

            // subscribeOn moves the network call to the io scheduler, and observeOn brings the
            // result back to the main thread, where views may be touched.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<CompanyInfo>() {
                        @Override
                        public void call(CompanyInfo company) {
                            if(getActivity() != null) {
                                if(company != null) {
                                    // errcode is converted to a String before it is compared with
                                    // CODE_SUCCESS. A match continues to loadOilSurvey; anything
                                    // else shows errmsg, or the default message when errmsg is
                                    // empty.
                                    if(String.valueOf(company.getErrcode()).equals(ResponseDefine.CODE_SUCCESS)) {
                                        //获取公司信息成功
                                        loadOilSurvey();
                                    } else {
                                        String errMsg = company.getErrmsg();
                                        if(TextUtils.isEmpty(errMsg)) {
                                            errMsg = getString(R.string.error_get_company_info);
                                        }
                                        //获取公司信息失败，显示错误信息
                                        showError(errMsg);

                                        // On failure the content is still revealed but no new
                                        // adapter is set, so the list keeps whatever adapter it
                                        // had, or none on a first load.
                                        showContent();
                                    }
                                } else {
                                    //获取公司信息失败
                                    showError(getString(R.string.error_get_company_info));

                                    showContent();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Stage two fetches the oil survey into survey and, on success, starts loadOilRecord.
     */
    private void loadOilSurvey() {
        Observable<Survey> observable = Observable.create(new Observable.OnSubscribe<Survey>() {
            @Override
            public void call(Subscriber<? super Survey> subscriber) {
                // As in stage one, a missing activity means nothing is emitted, so the chain stops
                // without any error shown.
                if(getActivity() != null) {
                    try {
                        // On IOException null is emitted, so the chain stops here with the error
                        // shown.
                        survey = App.get(getActivity()).getSYLServiceFacade().getCompanyOilSurvey();
                        subscriber.onNext(survey);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Survey>() {
                    @Override
                    public void call(Survey s) {
                        // a failed request emits null, and its message needs the activity
                        if(getActivity() == null) {
                            return;
                        }
                        if(s != null) {
                            if(String.valueOf(s.getErrcode()).equals(ResponseDefine.CODE_SUCCESS)) {
                                //获取公司收油概况成功
                                loadOilRecord();
                            } else {
                                String errMsg = s.getErrmsg();
                                if(TextUtils.isEmpty(errMsg)) {
                                    errMsg = getString(R.string.error_get_oil_survey);
                                }
                                //获取公司收油概况失败，显示错误
                                showError(errMsg);

                                showContent();
                            }
                        } else {
                            //获取公司收油概况失败
                            showError(getString(R.string.error_get_oil_survey));

                            showContent();
                        }
                    }
                });
    }

    /**
     * Stage three fetches the oil records, passing the current time in milliseconds as a string,
     * and on success starts loadMission.
     */
    private void loadOilRecord() {

        Observable<Record> observable = Observable.create(new Observable.OnSubscribe<Record>() {
            @Override
            public void call(Subscriber<? super Record> subscriber) {
                if(getActivity() != null) {
                    try {
                        record = App.get(getActivity()).getSYLServiceFacade().getSendOilRecord(String.valueOf(System.currentTimeMillis()));
                        subscriber.onNext(record);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Record>() {
                    @Override
                    public void call(Record r) {
                        if(getActivity() == null) {
                            return;
                        }
                        if(r != null) {
                            // Unlike the other stages, errcode is compared with equals directly,
                            // without String.valueOf.
                            if(r.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                                //获取收油记录成功
                                loadMission();
                            } else {
                                String errMsg = r.getErrmsg();
                                if(TextUtils.isEmpty(errMsg)) {
                                    errMsg = getString(R.string.error_get_oil_records);
                                }
                                //获取收油记录失败，显示错误
                                showError(errMsg);

                                showContent();
                            }
                        } else {
                            //获取收油记录失败
                            showError(getString(R.string.error_get_oil_records));

                            showContent();
                        }
                    }
                });
    }

    /**
     * The final stage fetches the pending task count, and only its success reaches finishLoading.
     */
    private void loadMission() {
        Observable<PendingTaskCount> observable = Observable.create(new Observable.OnSubscribe<PendingTaskCount>() {
            @Override
            public void call(Subscriber<? super PendingTaskCount> subscriber) {
                if(getActivity() != null) {
                    try {
                        unfinishedTaskCount = App.get(getActivity()).getSYLServiceFacade().getPendingTaskCount();
                        subscriber.onNext(unfinishedTaskCount);
                        subscriber.onCompleted();
                    } catch (IOException e) {
                        e.printStackTrace();
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                }
            }
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PendingTaskCount>() {
                    @Override
                    public void call(PendingTaskCount r) {

                        if(getActivity() != null) {
                            if(r != null) {
                                if(String.valueOf(r.getErrcode()).equals(ResponseDefine.CODE_SUCCESS)) {
                                    //获取未完成任务数成功
                                    finishLoading();
                                } else {
                                    String errMsg = r.getErrmsg();
                                    if(TextUtils.isEmpty(errMsg)) {
                                        errMsg = getString(R.string.error_get_unfinished_task);
                                    }
                                    //获取未完成任务数失败，显示错误
                                    showError(errMsg);

                                    showContent();
                                }
                            } else {
                                //获取未完成任务数失败
                                showError(getString(R.string.error_get_unfinished_task));

                                showContent();
                            }
                        }
                    }
                });
    }

    /**
     * This runs only after all four stages reported success, so every field the adapter reads
     * holds a successful response. A new adapter is built on each successful load, which redraws
     * the cell.
     */
    private void finishLoading() {
        showContent();
        ListAdapter listAdapter = new ListAdapter(getActivity());
        dataListView.setAdapter(listAdapter);
    }

    private void showContent() {
        // The fade-in runs on every call, including after errors and on repeated refreshes.
        contentLayout.startAnimation(SYLAnimation.animFadeIn());
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Presents exactly one cell built from the four stored responses. It reads the fragment's
     * fields when getView runs, not when the adapter is constructed.
     */
    public class ListAdapter extends BaseAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data, so getItem and getItemId just return the position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view is reused but fully refilled by createContent, so each section is
            // set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_fragment_me, parent, false);
            }

            createContent(convertView);

            return convertView;
        }

        /**
         * Fills the cell's four sections in order: logo and name, oil totals, chart, and pending
         * tasks.
         */
        private void createContent(View convertView) {
            createAvaView(convertView);

            createOilView(convertView);

            createChartView(convertView);

            createMissionView(convertView);
        }

        private void createAvaView(View convertView) {
            final ImageView avatar = (ImageView) convertView.findViewById(R.id.avaImgView);

            // The logo URL comes from the company response stored by stage one.
            String logoUrl = companyInfo.getResult().getOilCompanyLogo();

            // A blank URL shows the placeholder at once. Otherwise Ion downloads the bitmap
            // asynchronously, and the callback falls back to the placeholder on an error or a null
            // bitmap.
            if(CommonUtils.isStringBlank(logoUrl)) {
                avatar.setImageResource(R.drawable.icon_ava_placeholder);
            } else {
                Ion.with(mContext)
                        .load(logoUrl)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                if (e != null || result == null) {
                                    avatar.setImageResource(R.drawable.icon_ava_placeholder);
                                } else {
                                    avatar.setImageBitmap(result);
                                }
                            }
                        });
            }

            convertView.findViewById(R.id.avaLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CompanyInfoAc.class);
                    // The company result object is passed under the key "company" for
                    // CompanyInfoAc to read.
                    intent.putExtra("company", companyInfo.getResult());
                    startActivity(intent);
                }
            });

            TextView nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            nameTV.setText(companyInfo.getResult().getOilCompanyName());
        }

        private void createOilView(View convertView) {
            TextView totalTV = (TextView) convertView.findViewById(R.id.totalTV);
            // Each raw value is divided by 1000 twice and formatted with 2 as the decimal-places
            // argument; for example, 3,456,000 becomes 3.456 before formatting.
            String total = CommonUtils.pointsDecimal(survey.getResult().getTotalOilValue().doubleValue()/1000.0/1000.0, 2);
            totalTV.setText(total);
            TextView weekTV = (TextView) convertView.findViewById(R.id.weekTV);
            String week = CommonUtils.pointsDecimal(survey.getResult().getWeekOilValue().doubleValue()/1000.0/1000.0, 2);
            weekTV.setText(week);
            TextView monthTV = (TextView) convertView.findViewById(R.id.monthTV);
            String month = CommonUtils.pointsDecimal(survey.getResult().getMonthOilValue().doubleValue()/1000.0/1000.0, 2);
            monthTV.setText(month);

            convertView.findViewById(R.id.oilLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CollectOilRecordsAc.class);
                    startActivity(intent);
                }
            });
        }

        private void createChartView(View convertView) {
            BarChartView chart = (BarChartView) convertView.findViewById(R.id.chart3);

            // A null result in the record response hides the chart and shows the no-record text;
            // otherwise BarAppearance draws the record into the chart.
            if(record.getResult() != null) {
                convertView.findViewById(R.id.nonRecordTV).setVisibility(View.GONE);
                chart.setVisibility(View.VISIBLE);
                BarAppearance barAppearance = new BarAppearance(chart, getActivity(), record);
                barAppearance.show();
            } else {
                chart.setVisibility(View.GONE);
                convertView.findViewById(R.id.nonRecordTV).setVisibility(View.VISIBLE);
            }
        }

        private void createMissionView(View convertView) {

            TextView missionTV = (TextView) convertView.findViewById(R.id.missionTV);
            Button missionCountImg = (Button) convertView.findViewById(R.id.missionCountImg);
            ImageView arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);

            // The Long is unboxed for the comparisons below.
            Long count = unfinishedTaskCount.getResult().getCount();
            // A count of zero shows the no-task text, hides the badge and the arrow, and attaches
            // no click listener.
            if(count == 0) {
                missionTV.setText("目前没有新的任务");
                missionCountImg.setVisibility(View.INVISIBLE);
                arrowImg.setVisibility(View.INVISIBLE);
            } else {
                // The badge is capped at 99, so a count of 150 shows "99" and a count of 7 shows
                // "7".
                if(count > 99) {
                    missionCountImg.setText(String.valueOf(99));
                } else {
                    String c = String.valueOf(count);
                    missionCountImg.setText(c);
                }

                missionTV.setText("您有新的任务需要完成");
                missionCountImg.setVisibility(View.VISIBLE);
                arrowImg.setVisibility(View.VISIBLE);

                // Only a nonzero count makes the task row open MissionInfoAc.
                convertView.findViewById(R.id.missionLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MissionInfoAc.class);
                        startActivity(intent);
                    }
                });
            }


        }
    }
}
