/*
 * Fetches the pending task record on an IO thread and lists its results, one row each with amount,
 * task id, driver name, a clickable phone link, an arrival time and a confirm button. A load
 * starts from onCreateView, from pull-to-refresh, or from a NOTI_SEND_OIL_TASK_SUCCESS event; the
 * last two wait 500 ms first. The response is handled on the main thread: a success is kept in
 * unfinishedTask, and finishLoading wraps its result list in a new ListAdapter. The fragment
 * registers with EventDispatcher in onCreateView and unregisters in onDestroy.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draletor.oil.App;
import com.draletor.oil.EventDispatcher;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.define.NotificationDefine;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.ui.main.me.activity.MissionConfirmAc;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;
import com.draletor.oil.util.SYLAnimation;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MissionInfoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EventDispatcher.OnEventListener{

    /**
     * Argument keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Not private because the generated view binder assigns these fields directly; they are null
     * before bind and after unbind.
     */
    @Bind(R.id.layout_list_container) public LinearLayout contentLayout;
    @Bind(R.id.swipeLayout) public SwipeRefreshLayout swipeLayout;
    @Bind(R.id.dataListView) public ListView dataListView;

    /**
     * Last successful response, written only in the main-thread subscriber and read by
     * finishLoading right after.
     */
    private Record unfinishedTask;


    /**
     * Each call builds a new fragment with both strings in its arguments bundle, which the
     * framework keeps when it re-creates the fragment.
     */
    public static MissionInfoFragment newInstance(String title1, String title2) {
        MissionInfoFragment fragment = new MissionInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title1);
        args.putString(ARG_PARAM2, title2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mission_info, container, false);
        // Binding must come before the swipeLayout calls below, which read the bound fields.
        ButterKnife.bind(this, view);

        /**
         * 配置更新数据UI
         */
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        EventDispatcher.getInstance().registerOnEventListener(this);
        loadData();
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventDispatcher.getInstance().unregisterOnEventListener(this);
    }

    @Override
    public void onRefresh() {
        // new Handler() uses the looper of the thread calling onRefresh, so that thread must have
        // one; loadData runs on it 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }

    @Override
    public boolean onEventOccur(Object event) {
        // Only String events are compared, so null and every other type are ignored; true is
        // returned for every event either way.
        if (event != null && event instanceof String)
        {
            if (event.equals(NotificationDefine.NOTI_SEND_OIL_TASK_SUCCESS)) {
                onRefresh();
            }
        }
        return true;
    }





///////////////////////  Data  ///////////////////////

    private void loadData() {

        // Without a network, this stops the spinner, shows an error dialog and returns before any
        // request is made.
        if (!CommonUtils.isNetworkConnected(getActivity()))
        {
            swipeLayout.setRefreshing(false);
            DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_error, R.string.error_no_network, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
            return;
        }

        // The spinner is hidden before the request starts, not when it ends.
        swipeLayout.setRefreshing(false);

        // The OnSubscribe body runs once per subscription, on an IO thread because of subscribeOn
        // below.
        Observable<Record> observable = Observable.create(new Observable.OnSubscribe<Record>() {
            @Override
            public void call(Subscriber<? super Record> subscriber) {
                // A detached fragment emits nothing, so the callback below is never called for
                // this load.
                if (getActivity() == null) {
                    return;
                }

                try {
                    // getPendingTask blocks, so it runs off the main thread; its record is emitted
                    // as is and its errcode is checked in the callback.
                    subscriber.onNext(App.get(getActivity()).getSYLServiceFacade().getPendingTask());
                    subscriber.onCompleted();
                } catch (IOException exp) {
                    exp.printStackTrace();
                    // A failed request shows the error too.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        });


        // observeOn moves the callback onto the main thread so it can touch views and
        // unfinishedTask.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Record>() {
                    @Override
                    public void call(Record r) {
                        // The fragment can detach while the request is in flight; getString below
                        // would throw on a detached fragment.
                        if (getActivity() == null) {
                            return;
                        }

                        if (r != null) {
                            // Only CODE_SUCCESS fills the list; any other code shows the server's
                            // errmsg, or the fallback string when that is null or empty, and
                            // leaves the current list as it is.
                            if (r.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                                Log.i(TAG, "get unfinishedTask success");
                                // Assigned here, on the main thread, so that finishLoading reads
                                // this response.
                                unfinishedTask = r;
                                finishLoading();
                            } else {
                                String msg = r.getErrmsg();
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(R.string.error_get_unfinished_task);
                                }
                                showError(msg);
                                // The container is shown on errors too, with whatever adapter the
                                // list already had.
                                showContent();
                            }
                        } else {
                            Log.e(TAG, "get unfinishedTask error");
                            showError(getString(R.string.error_get_unfinished_task));
                            showContent();
                        }
                    }
                });
        


    }

    /**
     * Needs unfinishedTask and its result list to be non-null, because the adapter calls size on
     * the list.
     */
    private void finishLoading() {
        showContent();

        ListAdapter listAdapter = new ListAdapter(getActivity(),unfinishedTask.getResult());
        dataListView.setAdapter(listAdapter);
    }

    private void showContent() {
        // The fade-in runs on every call, even when the container is already visible.
        contentLayout.startAnimation(SYLAnimation.animFadeIn());
        contentLayout.setVisibility(View.VISIBLE);
    }


    //内部类,点击链接后跳转到对应界面

    private class JayceSpan extends ClickableSpan {
        JayceSpan(String span) {
            super();
            mSpan = span;
        }
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Set after super so this color replaces the link color that super applies.
            ds.setColor(ContextCompat.getColor(getActivity(), R.color.colorHyperlink));
        }@Override
        public void onClick(View widget) {// 打开链接对应的界面
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(mSpan));
            startActivity(i);
        }

        private String mSpan;

    }

    /**
     * Row adapter over the pending task's results; it keeps the list it was given.
     */
    public class ListAdapter extends BaseAdapter{

        private Context mContext;
        private List<Record.Result> data;

        public ListAdapter (Context context,List<Record.Result> dataArray)
        {
            mContext =context;
            data = dataArray;
        }
        @Override
        public int getCount(){
            return data.size();
        }
        @Override
        public Object getItem(int position){
            // Returns the boxed position, not the Result at that position.
            return position;
        }
        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so each view below is set on every call and no value from an
            // earlier position stays.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_fragment_mission_info,parent,false);
            }
            final Record.Result result = data.get(position);

            TextView barrelTV = (TextView) convertView.findViewById(R.id.barrelTV);
            // getSendOilCount and getTaskID must be non-null, since toString is called on them.
            String barrelText = result.getSendOilCount().toString();
            barrelTV.setText(barrelText);

            TextView taskIDTV = (TextView) convertView.findViewById(R.id.taskIDTV);
            String taskIdText = result.getTaskID().toString();
            taskIDTV.setText(taskIdText);


            TextView gatherTV = (TextView) convertView.findViewById(R.id.gatherTV);
            String gatherText = result.getDriverName();
            gatherTV.setText(gatherText);

            TextView phoneTV = (TextView) convertView.findViewById(R.id.phoneTV);



            // With this mask set, setText turns the links it finds, such as phone numbers, into
            // URLSpans in the shown text.
            phoneTV.setAutoLinkMask(Linkify.ALL);//匹配所有链接 见Linkify
            phoneTV.setText(result.getDriverPhone());
            if(phoneTV.getText() instanceof Spannable) {
                int end = phoneTV.getText().length();
                Spannable sp = (Spannable) phoneTV.getText();//所包含的链接信息对象
                URLSpan[] us = sp.getSpans(0, end, URLSpan.class);// 获取所有链接信息对象
                // The builder copies the text with its spans, and clearSpans drops them so that
                // each URLSpan is replaced over the same range, read from sp; for an 11-digit
                // number linked over 0 to 11, one JayceSpan is set over 0 to 11.
                SpannableStringBuilder style = new SpannableStringBuilder(phoneTV.getText());//符串属性建立者
                style.clearSpans();//清除所有
                for (URLSpan u : us) {
                    JayceSpan myURLSpan = new JayceSpan(u.getURL());// 自定义对象
                    // 在原链接的起止位置设置自定义点击对象
                    style.setSpan(myURLSpan, sp.getSpanStart(u), sp.getSpanEnd(u), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                phoneTV.setText(style);// 设置显示内容
            }

            TextView timeTV = (TextView) convertView.findViewById(R.id.timeTV);

            // The timestamp string must parse as a long of milliseconds or parseLong throws; a day
            // difference of 0, 1 or -1 puts the today, tomorrow or yesterday label before HH:mm,
            // while a difference of 3 shows the full yyyy-MM-dd HH:mm.
            int day = CommonUtils.daysOfTwo(new Date(System.currentTimeMillis()), new Date(Long.parseLong(result.getEstimateArriveTimeStamp())));
            String time = CommonUtils.parseTimeStampToString(Long.parseLong(result.getEstimateArriveTimeStamp()), "HH:mm");
            String txt;
            if (day == 0) {
                txt = "今天 " + time;
            } else if (day == 1) {
                txt = "明天 " + time;
            } else if (day == -1) {
                txt = "昨天 " + time;
            } else {
                txt = CommonUtils.parseTimeStampToString(Long.parseLong(result.getEstimateArriveTimeStamp()), "yyyy-MM-dd HH:mm");
            }

            timeTV.setText(txt);

            Button submitBtn = (Button) convertView.findViewById(R.id.submitBtn);
            // Set on every call so a recycled button opens its current row's result; putExtra
            // needs Record.Result to be Serializable or Parcelable.
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MissionConfirmAc.class);
                    intent.putExtra("mission", result);
                    startActivity(intent);
                }
            });
            // State 1 enables the button, labelled 收货 (receive goods) in colorPrimary; any other
            // state disables it with 待中转站确认 (awaiting transit station confirmation) in
            // colorDivider, so its click listener cannot run.
            if (result.getCurrentState() == 1) {
                submitBtn.setEnabled(true);
                submitBtn.setText("收货");
                submitBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
            } else {
                submitBtn.setEnabled(false);
                submitBtn.setText("待中转站确认");
                submitBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDivider));
            }

            return convertView;
        }

    }




}
