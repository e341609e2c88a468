/*
 * Lists the account's cash flow records in a pull-to-refresh list that loads more pages as the
 * user scrolls. Each load runs the service call on an IO thread and handles the reply on the main
 * thread. A successful page is stored in cashFlow and passed to finishLoading. A fresh load, at
 * startup or after a pull, replaces the adapter, while a page load appends to it. Paging sends the
 * time of the last row as the next request's timestamp. noMoreData and loadingMore are shared
 * between the adapter's getView and loadData, so paging requests neither repeat nor continue past
 * the last page.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.app.Dialog;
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
import com.draletor.oil.data.remote.pojo.CashFlow;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CashFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CashFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@Bind(R.id.layout_list_container)
	public LinearLayout contentLayout;

	@Bind(R.id.swipeLayout)
	public SwipeRefreshLayout swipeLayout;

	@Bind(R.id.dataListView)
	public ListView dataListView;

	/**
	 * Holds only the most recently returned page, not the whole list.
	 */
	private CashFlow cashFlow;

	/**
	 * Set when a paged load returns fewer than 30 rows, and cleared only by pull-to-refresh.
	 */
	private boolean noMoreData;

	/**
	 * True while a page request is running. getView checks it so that scrolling near the end does
	 * not send a second request.
	 */
	private boolean loadingMore;

	private ListAdapter listAdapter;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment CashFragment.
	 */
	public static CashFragment newInstance(String param1, String param2) {
		CashFragment fragment = new CashFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public CashFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cash, container, false);
		ButterKnife.bind(this, view);

		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

		// The header adds spacing above the first row and is added here, before finishLoading
		// calls setAdapter.
		dataListView.addHeaderView(createHeaderView());

		// The first page is requested with the current time in milliseconds as its timestamp.
		loadData(false, String.valueOf(System.currentTimeMillis()));

		return view;
	}

	@Override
	public void onRefresh() {

		// The reload starts 500 ms after the pull and clears noMoreData, so paging can resume on
		// the new list.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				noMoreData = false;
				loadData(false, String.valueOf(System.currentTimeMillis()));
			}
		}, 500);
	}

	private View createHeaderView() {

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getActivity()).inflate(R.layout.layout_margin_16dp, layout);

		return layout;
	}

	private void loadData(final boolean loadMore, final String timestamp) {

		// The spinner is stopped at the start of every load, so no progress shows while the
		// request runs.
		swipeLayout.setRefreshing(false);

		// With no network, nothing is requested and loadingMore is left unchanged.
		if (!CommonUtils.isNetworkConnected(getActivity())) {
			Dialog dialog = DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_error, R.string.error_no_network, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
			return;
		}

		// 加载下一页期间不再重复请求
		if (loadMore) {
			loadingMore = true;
		}

		Observable<CashFlow> observable = Observable.create(new Observable.OnSubscribe<CashFlow>() {
			@Override
			public void call(Subscriber<? super CashFlow> subscriber) {

				// If the fragment is detached before the IO thread runs, nothing is emitted and
				// the reply handler is never called.
				if (getActivity() == null) {
					return;
				}

				try {
					// A successful call emits the service's reply, which can still carry an error
					// code.
					subscriber.onNext(App.get(getActivity()).getSYLServiceFacade().getCashFlow(timestamp));
					subscriber.onCompleted();
				} catch (IOException e) {
					e.printStackTrace();
					// 请求失败时也要提示错误
					subscriber.onNext(null);
					subscriber.onCompleted();
				}

			}
		});

		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<CashFlow>() {
					@Override
					public void call(CashFlow cash) {
						if (getActivity() == null) {
							return;
						}
						// Cleared before the reply is checked, so a failed page does not block
						// later paging.
						if (loadMore) {
							loadingMore = false;
						}

						if (cash != null) {
							// Only the success code stores the page. Any other code shows the
							// server's message, or a default one when it is empty, and reveals the
							// content without touching the list.
							if (cash.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
								cashFlow = cash;
								finishLoading(loadMore);
							} else {
								String errMsg = cash.getErrmsg();
								if (TextUtils.isEmpty(errMsg)) {
									errMsg = "获取资金流水记录错误, 请联系管理员";
								}
								showError(errMsg);
								showContent();
							}
						} else {
							Log.e(TAG, "get record error");
							showError("获取资金流水记录错误, 请联系管理员");
							showContent();
						}
					}
				});

	}

	private void loadMore(String timestamp) {
		loadData(true, timestamp);
	}

	private void finishLoading(boolean loadMore) {

		showContent();

		//add data if load more otherwise just refresh
		if (!loadMore) {
			// A fresh load builds a new adapter backed by this page's list, so rows from earlier
			// pages are dropped.
			listAdapter = new ListAdapter(getActivity(), cashFlow.getResult());
			dataListView.setAdapter(listAdapter);
		} else {
			// A page of fewer than 30 rows counts as the last one. For example, a page of 12 sets
			// noMoreData and getView stops requesting. The first page never sets this flag;
			// getView instead requires at least 30 loaded rows before it pages.
			if (cashFlow.getResult().size() < 30) {
				noMoreData = true;
			}
			// Appends to the list the adapter was created with.
			listAdapter.addData(cashFlow.getResult());
			listAdapter.notifyDataSetChanged();
		}

	}

	private void showContent() {
		contentLayout.startAnimation(SYLAnimation.animFadeIn());
		contentLayout.setVisibility(View.VISIBLE);
	}

	public class ListAdapter extends BaseAdapter {

		/**
		 * Formats times as year-month-day hour:minute in the default time zone.
		 */
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");

		private List<CashFlow.Result> data;
		private Context mContext;

		public ListAdapter(Context context, List<CashFlow.Result> dataArray) {
			mContext = context;
			data = dataArray;
		}

		public void addData(List<CashFlow.Result> r) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_cash, parent, false);
			}

			CashFlow.Result r = data.get(position);

			fillData(convertView, r);

			//load next page
			if (position == data.size() - 2 && !noMoreData && !loadingMore && data.size() >= 30) {
				loadMore(data.get(data.size() - 1).getTime().toString());
			}

			//add bottom line
			if (position == data.size() - 1) {
				convertView.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.bottomLine).setVisibility(View.GONE);
			}

			return convertView;
		}

		private void fillData(View convertView, CashFlow.Result r) {

			TextView amountTV = (TextView)convertView.findViewById(R.id.amountTV);
			TextView numberTV = (TextView)convertView.findViewById(R.id.numberTV);
			TextView typeTV = (TextView)convertView.findViewById(R.id.typeTV);
			TextView balanceTV = (TextView)convertView.findViewById(R.id.balanceTV);

			// Amounts arrive in hundredths, so 12345 becomes 123.45 before
			// CommonUtils.pointsDecimal formats it with 2 decimal places. The balance below is
			// handled the same way.
			String amount = CommonUtils.pointsDecimal(r.getTransactionAmount()/100.0, 2) + " 元";
			amountTV.setText(amount);

			String number = "流水号 " + r.getID();
			numberTV.setText(number);

			// Type 2 is labelled as goods received, and every other type value is labelled as a
			// recharge.
			String type = "类型 " + (r.getType() == 2 ? "收货" : "充值");
			typeTV.setText(type);

			String balance = "余额: " + CommonUtils.pointsDecimal(r.getBalance()/100.0, 2) + "元";
			balanceTV.setText(balance);

			TextView timeTV = (TextView)convertView.findViewById(R.id.timeTV);

			try {
				// The record time is passed to Date as milliseconds since the epoch.
				timeTV.setText(formatDate(new Date(r.getTime())));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		public String formatDate(Date date) throws ParseException {
			return sdf.format(date);
		}
	}
}
