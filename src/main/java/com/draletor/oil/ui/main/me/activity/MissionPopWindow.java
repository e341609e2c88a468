/*
 * A plain Activity shown as a popup that summarizes a mission's figures and lets the user continue
 * or dismiss it. initView fills six labels from intent string extras, appending a unit to each.
 * nextStep sets RESULT_CODE_SUBMIT as the result and finishes. closeWindow, a touch that no view
 * consumes, or the back key finish without setting a result, so the caller receives the default
 * cancelled result.
 */
package com.draletor.oil.ui.main.me.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletor.oil.R;

public class MissionPopWindow extends Activity {
    /**
     * The caller compares the returned result code with this value to learn that the user chose
     * the next step.
     */
    public static final int RESULT_CODE_SUBMIT = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_window);
        initView();
    }

    /** 触碰事件 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 触碰窗口外部区域关闭窗口
        finish();

        // Returning true consumes the event; the finish above runs on the first touch event that
        // reaches the activity, so the window closes as soon as such a touch begins.
        return true;
    }

    /**
     * Ends the popup without calling setResult, so the caller sees the same outcome as a tap
     * outside the panel.
     */
    public void closeWindow(View v) {
        // 触碰关闭按钮关闭窗口
        finish();
    }

    /**
     * The result must be set before finish, because the result code is delivered to the caller
     * when the activity finishes.
     */
    public void nextStep(View v) {
        // 触碰下一步按钮,返回提交结果码并关闭窗口.

        setResult(RESULT_CODE_SUBMIT);

        finish();
    }

    private void initView() {
        LinearLayout popLayout = (LinearLayout) findViewById(R.id.popLayout);
        // Taps on the panel are consumed by this listener, which shows a hint; they do not fall
        // through to onTouchEvent, which would close the window.
        popLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),
                        "提示：点击窗口外部关闭窗口！", Toast.LENGTH_SHORT).show();
            }
        });



        TextView oilWeightTV = (TextView)findViewById(R.id.oilWeightTV);
        TextView outOilWeightTV = (TextView)findViewById(R.id.outOilWeightTV);
        TextView weightTV = (TextView)findViewById(R.id.weightTV);
        TextView waterTV = (TextView)findViewById(R.id.waterTV);
        TextView acidTV = (TextView)findViewById(R.id.acidTV);
        TextView priceTV = (TextView)findViewById(R.id.priceTV);


        // Each value is shown as sent, with only a unit appended; a missing extra is null, and
        // concatenation turns it into the text "null" followed by the unit.
        String oilWeight = getIntent().getStringExtra("weight") + "公斤";
        String outOilWeight = getIntent().getStringExtra("outWeight") + "公斤";
        String weight = getIntent().getStringExtra("actWeight") + "公斤";
        String water = getIntent().getStringExtra("water") + "%";
        String acid = getIntent().getStringExtra("acid") + "%";
        String price = getIntent().getStringExtra("price") + "元";

        oilWeightTV.setText(oilWeight);
        outOilWeightTV.setText(outOilWeight);
        weightTV.setText(weight);
        waterTV.setText(water);
        acidTV.setText(acid);
        priceTV.setText(price);

    }
}
