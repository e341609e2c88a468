package com.draletor.oil.ui.main.chart;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.db.chart.model.BarSet;
import com.db.chart.view.BarChartView;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.util.CommonUtils;

import java.util.List;

/**
 * The bar chart of a page of oil records: one bar per record, oldest on the left, labelled by its
 * confirm date and valued at its pricing weight in tons.
 */
public class BarAppearance {

    private final BarChartView mChart;
    private final Context mContext;
    private final Record mRecord;

    public BarAppearance(BarChartView chart, Context context, Record record) {
        mChart = chart;
        mContext = context;
        mRecord = record;
    }

    public void show() {
        mChart.reset();
        List<Record.Result> results = mRecord.getResult();
        // the chart cannot measure an empty set: with no records it gets no data and is not shown
        if (results.isEmpty()) {
            return;
        }
        BarSet barSet = new BarSet();
        // the records come newest first
        for (int i = results.size() - 1; i >= 0; i--) {
            Record.Result result = results.get(i);
            String label = CommonUtils.parseTimeStampToString(Long.parseLong(result.getConfirmTimeStamp()), "MM-dd");
            barSet.addBar(label, (float) (result.getPricingWeight() / 1000.0 / 1000.0));
        }
        barSet.setColor(ContextCompat.getColor(mContext, R.color.colorPrimary));

        mChart.addData(barSet);
        mChart.show();
    }
}
