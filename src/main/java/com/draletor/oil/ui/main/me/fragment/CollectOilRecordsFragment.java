/*
 * Shows the company's oil-collection summary above a paged list of send-oil records, with
 * pull-to-refresh. onCreateView binds views, adds a header with the total, week and month figures,
 * and calls loadData. loadData fetches the survey on an IO thread and, on success, calls
 * loadRecords with the current time. The first page replaces the adapter and fills the header from
 * the stored survey. The adapter requests later pages when a row near the end is bound and appends
 * them to the list. Paging stops once an appended page holds fewer than 30 records; the fields
 * record, survey, noMoreData and loadingMore carry state between these callbacks.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.data.remote.pojo.Survey;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;
import com.draletor.oil.util.SYLAnimation;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CollectOilRecordsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Bind(R.id.layout_list_container)
    public LinearLayout contentLayout;

    @Bind(R.id.swipeLayout)
    public SwipeRefreshLayout swipeLayout;

    @Bind(R.id.dataListView)
    public ListView dataListView;

    /**
     * Replaced on every first-page load, so a refresh drops any pages appended earlier; loadMore
     * is only started from this adapter, so it exists whenever a page is appended.
     */
    private ListAdapter listAdapter;

    /**
     * These labels are created in createHeaderView and written by fillSurveyData, so they exist
     * only after onCreateView has added the header.
     */
    private TextView totalTV;
    private TextView weekTV;
    private TextView monthTV;

    /**
     * Holds only the most recent page returned by loadRecords, not the accumulated list;
     * finishLoading reads it right after it is assigned.
     */
    private Record record;
    /**
     * Written on the IO thread by loadData's observable and read later on the main thread by
     * fillSurveyData, once the first page of records has arrived.
     */
    private Survey survey;
    /**
     * Set when an appended page has fewer than 30 records and cleared only by onRefresh; while it
     * is true, the adapter requests no further pages.
     */
    private boolean noMoreData;
    /**
     * True from loadMore until that page's callback runs, whether the page succeeded or failed; it
     * keeps rebinding rows from firing duplicate requests.
     */
    private boolean loadingMore;


    /**
     * Both strings go into the arguments bundle, so they are kept when the fragment is recreated.
     */
    public static CollectOilRecordsFragment newInstance(String param1, String param2) {
        CollectOilRecordsFragment fragment = new CollectOilRecordsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_collect_oil_records, container, false);
        // Binding must come before the lines below, because they use the bound swipeLayout and
        // dataListView fields.
        ButterKnife.bind(this, root);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        // The header is added before any adapter is set, which older Android versions require. The
        // adapter's getView positions remain data indexes, because the ListView offsets them past
        // the header.
        dataListView.addHeaderView(createHeaderView());

        loadData();

        return root;
    }

    @Override
    public void onRefresh() {
        // The Handler is bound to the looper of the thread that calls onRefresh, so loadData runs
        // on that thread after 500 ms. noMoreData is reset first so paging can resume after the
        // reload.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                noMoreData = false;
                loadData();
            }
        }, 500);
    }


    private void loadData() {
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            // With no connection only a dialog appears, and its OK listener does nothing, so the
            // refresh is not retried. The pull-to-refresh spinner stops.
            swipeLayout.setRefreshing(false);
            DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(),
                    R.string.dialog_title_error,
                    R.string.error_no_network, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            // The spinner is stopped as soon as the request is started, so it does not stay
            // visible while the survey and records load.
            swipeLayout.setRefreshing(false);

            Observable<Survey> observable = Observable.create(new Observable.OnSubscribe<Survey>() {
                @Override
                public void call(Subscriber<? super Survey> subscriber) {
                    // If the fragment is detached, nothing is emitted and the subscriber below never
                    // runs. An IOException emits null, which shows the error.
                    if (getActivity() != null) {
                        try {
                            // The survey is stored in the field because fillSurveyData reads it
                            // later, only after the first page of records succeeds.
                            survey = App.get(getActivity()).getSYLServiceFacade()
                                    .getCompanyOilSurvey();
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

            // The request runs on the IO scheduler and its result is delivered on the main thread,
            // where the callback touches views and starts the records request.
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Survey>() {
                        @Override
                        public void call(Survey s) {
                            if (getActivity() != null) {
                                if (s != null) {
                                    // The errcode is turned into a string before it is compared
                                    // with ResponseDefine.CODE_SUCCESS, whereas the records
                                    // response below compares its errcode directly.
                                    if (String.valueOf(s.getErrcode()).equals(ResponseDefine.CODE_SUCCESS)) {
                                        Log.i(TAG, "get survey success");
                                        // Records are requested only after the survey succeeds,
                                        // starting from the current epoch time in milliseconds
                                        // written as a decimal string.
                                        loadRecords(false, String.valueOf(System.currentTimeMillis()));
                                    } else {
                                        String errMsg = s.getErrmsg();
                                        if (TextUtils.isEmpty(errMsg)) {
                                            errMsg = getString(R.string.error_get_oil_survey);
                                        }
                                        showError(errMsg);
                                        // showContent runs on failure too, so the list container
                                        // still becomes visible when no data arrived.
                                        showContent();
                                    }
                                } else {
                                    Log.e(TAG, "get survey error");
                                    showError(getString(R.string.error_get_oil_survey));
                                    showContent();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Fetches one page of records created before timestamp on an IO thread; loadMore selects
     * whether a success replaces the list or is appended. A failed or rejected page shows an error
     * and leaves the list as it was.
     */
    private void loadRecords(final boolean loadMore, final String timestamp) {

        Observable<Record> observable = Observable.create(new Observable.OnSubscribe<Record>() {
            @Override
            public void call(Subscriber<? super Record> subscriber) {
                if (getActivity() != null) {
                    try {

                        subscriber.onNext(App.get(getActivity()).getSYLServiceFacade()
                                .getSendOilRecord(timestamp));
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
                        if (getActivity() != null) {
                            // loadingMore is cleared before the result is checked, so after a
                            // failed page the trigger row can request it again the next time it is
                            // bound.
                            if (loadMore) {
                                loadingMore = false;
                            }
                            if (r != null) {
                                if (r.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                                    Log.i(TAG, "get record success size: " + r.getResult().size());
                                    record = r;
                                    finishLoading(loadMore);
                                } else {
                                    String errMsg = r.getErrmsg();
                                    if (TextUtils.isEmpty(errMsg)) {
                                        errMsg = getString(R.string.error_get_oil_records);
                                    }
                                    showError(errMsg);
                                    showContent();
                                }
                            } else {
                                Log.e(TAG, "get record error");
                                showError(getString(R.string.error_get_oil_records));
                                showContent();
                            }
                        }
                    }
                });
    }

    private void loadMore(String timestamp) {
        // Set until the page arrives, so binding the row again does not request it again.
        loadingMore = true;
        loadRecords(true, timestamp);
    }

    /**
     * A first page always rebuilds the adapter and header, and its size is not checked; paging
     * then depends only on the adapter's rule that at least 30 rows exist. An appended page of 12
     * records sets noMoreData, while a page of 30 leaves paging on.
     */
    private void finishLoading(boolean loadMore) {
        showContent();
        if (!loadMore) {
            // The adapter keeps the page's own list object, and later addData calls append into
            // that same list.
            listAdapter = new ListAdapter(getActivity(), record.getResult());
            dataListView.setAdapter(listAdapter);

            fillSurveyData();
        } else {
            if (record.getResult().size() < 30) {
                noMoreData = true;
            }
            listAdapter.addData(record.getResult());
            listAdapter.notifyDataSetChanged();
        }
    }

    private void showContent() {
        // The fade-in restarts on every call, including after errors and after each appended page.
        contentLayout.startAnimation(SYLAnimation.animFadeIn());
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a vertical header of spacing, dividers and the oil-survey block, keeping references
     * to its three value labels for fillSurveyData.
     */
    private View createHeaderView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(getActivity()).inflate(R.layout.layout_margin_16dp, layout);
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_divider, layout);

        // inflate with a root view returns that root, so oilLayout is the header layout itself,
        // and the lookups below search every child added to it so far.
        View oilLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_oil_survey, layout);

        totalTV = (TextView) oilLayout.findViewById(R.id.totalTV);
        weekTV = (TextView) oilLayout.findViewById(R.id.weekTV);
        monthTV = (TextView) oilLayout.findViewById(R.id.monthTV);
        oilLayout.findViewById(R.id.image_view_next).setVisibility(View.INVISIBLE);

        LayoutInflater.from(getActivity()).inflate(R.layout.layout_divider, layout);
        LayoutInflater.from(getActivity()).inflate(R.layout.layout_margin_16dp, layout);

        return layout;
    }

    private void fillSurveyData() {
        // Each raw value is divided by 1000 × 1000 before being formatted to two decimal places;
        // for example, 2,500,000 becomes 2.5 and then "2.50".
        String total = CommonUtils.pointsDecimal(survey.getResult().getTotalOilValue() / 1000.0 / 1000.0, 2);
        totalTV.setText(total);

        String week = CommonUtils.pointsDecimal(survey.getResult().getWeekOilValue() / 1000.0 / 1000.0, 2);
        weekTV.setText(week);

        String month = CommonUtils.pointsDecimal(survey.getResult().getMonthOilValue() / 1000.0 / 1000.0, 2);
        monthTV.setText(month);
    }



    /**
     * Backs the record list with the list it was given and appends later pages into it. getItem
     * returns the position rather than the record.
     */
    public class ListAdapter extends BaseAdapter {

        private Context mContext;
        private List<Record.Result> data;

        /**
         * Formats confirm times as year-month-day hour:minute in the device's default time zone
         * and locale.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        public ListAdapter(Context context, List<Record.Result> dataArray) {
            mContext = context;
            data = dataArray;
        }

        /**
         * Appends into the list handed to the constructor, so the first page's list grows as pages
         * arrive; the caller must call notifyDataSetChanged afterwards.
         */
        public void addData(List<Record.Result> r) {
            data.addAll(r);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as it is; fillData overwrites every label it sets, so
                // no old values are left showing.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_fragment_oil_records, parent, false);
            }

            Record.Result result = data.get(position);

            fillData(convertView, result);

            // Paging starts when the second-to-last row is bound, and only once at least 30 rows
            // exist. With 30 rows, binding position 28 requests records before the last row's
            // create timestamp.
            if (position == data.size() - 2 && !noMoreData && !loadingMore && data.size() >= 30) {
                // The request uses the last row's create timestamp, so the next page continues
                // from the oldest record shown, while the row text shows confirm times.
                loadMore(data.get(data.size() - 1).getCreateTimeStamp());
            }

            return convertView;
        }

        private void fillData(View convertView, Record.Result result) {
            TextView weightTV = (TextView) convertView.findViewById(R.id.weightTV);
            TextView centerTV = (TextView) convertView.findViewById(R.id.centerTV);

            // The pricing weight is divided by 1000 × 1000 and shown in 吨. For example, 1,500,000
            // becomes 1.50 吨.
            String weight = CommonUtils.pointsDecimal(result.getPricingWeight() / 1000.0 / 1000.0, 2) + "吨";
            weightTV.setText(weight);
            String str = "送油单位 [" + result.getGatherCenterName() + "]";
            centerTV.setText(str);

            TextView timeTV = (TextView) convertView.findViewById(R.id.timeTV);

            try {
                // The confirm timestamp is parsed as epoch milliseconds; a non-numeric value
                // raises NumberFormatException, which this ParseException catch does not handle.
                timeTV.setText(formatDate(new Date(Long.parseLong(result.getConfirmTimeStamp()))));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        /**
         * Uses the single sdf instance of the adapter, so every row is formatted with the same
         * pattern.
         */
        public String formatDate(Date date) throws ParseException {
            return sdf.format(date);
        }

    }

}
