/*
 * Lets the user enter two weights and two percentages for a task taken from the fragment
 * arguments, with step buttons and input filters to help, and then runs two network round trips.
 * On submit, checkForm validates the text and multiply turns it into fixed-point longs held in
 * fields. An RxJava chain then fetches a price off the main thread, and showResultWindow opens
 * MissionPopWindow for a result. onActivityResult reads the same fields, so the price request and
 * the confirmation carry identical numbers. Each request shows a non-cancellable progress dialog
 * and turns an IOException into a null value, which shows a generic error. A successful
 * confirmation dispatches an event and finishes the host activity once the user presses OK.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draletor.oil.App;
import com.draletor.oil.EventDispatcher;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.ConfirmTask;
import com.draletor.oil.data.remote.pojo.Record;
import com.draletor.oil.data.remote.pojo.TaskPrice;
import com.draletor.oil.define.NotificationDefine;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.ui.main.me.activity.MissionPopWindow;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;
import com.draletor.oil.util.TextWatcherUtils;

import java.io.IOException;
import java.math.BigDecimal;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Form for confirming a delivery task. Submit validates the four inputs, asks the server for a
 * price and shows it in MissionPopWindow. When that window returns RESULT_CODE_SUBMIT, the
 * same values are sent to confirm the task.
 */
public class MissionConfirmFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Key for the task in the arguments Bundle. newInstance writes it and onCreate reads it back,
     * so both must use this same key.
     */
    private static final String ARG_MISSION = "mission";
    /**
     * Request code for the price window. onActivityResult compares against it to tell this result
     * apart from any other result the fragment receives.
     */
    public static final int REQUEST_POP_WINDOW = 101;
    @Bind(R.id.oilPlusBtn)
    public Button oilPlusBtn;
    @Bind(R.id.oilReduceBtn)
    public Button oilReduceBtn;
    @Bind(R.id.outOilPlusBtn)
    public Button outOilPlusBtn;
    @Bind(R.id.outOilReduceBtn)
    public Button outOilReduceBtn;
    @Bind(R.id.waterPlusBtn)
    public Button waterPlusBtn;
    @Bind(R.id.waterReduceBtn)
    public Button waterReduceBtn;
    @Bind(R.id.acidPlusBtn)
    public Button acidPlusBtn;
    @Bind(R.id.acidReduceBtn)
    public Button acidReduceBtn;
    @Bind(R.id.oilWeightEdit)
    public EditText oilWeightEdit;
    @Bind(R.id.outOilWeightEdit)
    public EditText outOilWeightEdit;
    @Bind(R.id.waterPctEdit)
    public EditText waterPctEdit;
    @Bind(R.id.acidPctEdit)
    public EditText acidPctEdit;
    @Bind(R.id.submitBtn)
    public Button submitBtn;

    // 任务，用来保存上一级传过来的任务
    private Record.Result mission;

    /**
     * Fixed-point values sent to the server. The two weights are scaled by 1000, and water and
     * acid by 10. They are set only by the submit handler, and onActivityResult reads them, so a
     * confirmation needs a completed submit first. They are kept in the saved state, so a
     * recreated fragment still confirms what the price window showed.
     */
    private Long finalWater;
    private Long finalAcid;
    private Long finalWeight;
    private Long finalOutWeight;
    /**
     * Read from the price response and shown divided by 100, so a value of 12345 is passed on as
     * 123.45 for pointsDecimal to format to two places.
     */
    private Long finalPrice;

    /**
     * The task goes into the arguments Bundle, so each instance keeps its own and gets it back
     * when it is restored.
     */
    public static MissionConfirmFragment newInstance(String param1, String param2, Record.Result mission) {
        MissionConfirmFragment fragment = new MissionConfirmFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putSerializable(ARG_MISSION, mission);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor that the framework uses to recreate the fragment. All setup
     * data arrives through the arguments set by newInstance.
     */
    public MissionConfirmFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read without a null check, so the fragment has to be created through
        // newInstance.
        mission = (Record.Result) getArguments().getSerializable(ARG_MISSION);
        // On a first creation the four fixed-point values stay null until a submit sets them.
        // After recreation they come back from onSaveInstanceState.
        if (savedInstanceState != null) {
            finalWater = (Long) savedInstanceState.getSerializable("finalWater");
            finalAcid = (Long) savedInstanceState.getSerializable("finalAcid");
            finalWeight = (Long) savedInstanceState.getSerializable("finalWeight");
            finalOutWeight = (Long) savedInstanceState.getSerializable("finalOutWeight");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as Serializable, so a still-null Long survives the round trip and onCreate reads
        // it back as null.
        outState.putSerializable("finalWater", finalWater);
        outState.putSerializable("finalAcid", finalAcid);
        outState.putSerializable("finalWeight", finalWeight);
        outState.putSerializable("finalOutWeight", finalOutWeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mission_confirm, container, false);

        // ButterKnife.bind fills the @Bind fields from this view. The three calls below all read
        // those fields, so binding has to come first.
        ButterKnife.bind(this, view);

        // 设置placeholder
        createPlaceHolder();

        // 设置默认值
        createDefaultValues();

        // 初始化监听器
        initListener();

        return view;
    }

    /**
     * Only REQUEST_POP_WINDOW with MissionPopWindow.RESULT_CODE_SUBMIT starts a confirmation.
     * Every other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 收货成功
        if (requestCode == REQUEST_POP_WINDOW && resultCode == MissionPopWindow.RESULT_CODE_SUBMIT) {
            // 没有网络
            if (!CommonUtils.isNetworkConnected(getActivity())) {
                // The OK listener is empty, so pressing OK only closes the dialog and no
                // confirmation request is made.
                Dialog errorDialog = DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_error, R.string.error_no_network, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                errorDialog.show();
            } else {
                // 添加旋转等待框
                final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "正在收货...");
                // With setCancelable(false), neither the back key nor an outside touch closes it,
                // so only the result callback below dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // The service call sits inside OnSubscribe so that subscribeOn below moves it to
                // the io scheduler. The task id and the four fixed-point fields are sent as
                // decimal strings, so a finalWeight of 888880 goes out as "888880".
                Observable<ConfirmTask> observable = Observable.create(new Observable.OnSubscribe<ConfirmTask>() {
                    @Override
                    public void call(Subscriber<? super ConfirmTask> subscriber) {
                        // App.get takes the activity, so the request runs only while the fragment
                        // is still attached.
                        if (getActivity() != null) {
                            try {
                                ConfirmTask confirmTask = App.get(getActivity()).getSYLServiceFacade().confirmSendOilTask(mission.getTaskID().toString(),
                                        finalWater.toString(),
                                        finalAcid.toString(),
                                        finalWeight.toString(),
                                        finalOutWeight.toString());
                                subscriber.onNext(confirmTask);
                                subscriber.onCompleted();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // 请求失败时也要关闭等待框并提示错误
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }
                    }
                });
                // subscribeOn runs the OnSubscribe body on an io thread, and observeOn delivers
                // the emitted value on the main thread, where dialogs can be shown. Only onNext is
                // handled. The IOException branch emits null instead of an error, so failures also
                // reach this callback.
                observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ConfirmTask>() {
                    @Override
                    public void call(ConfirmTask confirmTask) {
                        // The fragment may have been detached while the request ran; in that case
                        // the callback does nothing.
                        if (getActivity() != null) {
                            // 去掉Progress Dialog
                            progressDialog.dismiss();
                            if (confirmTask != null) {
                                // Success means errcode equals ResponseDefine.CODE_SUCCESS. Any
                                // other code shows the server's errmsg, and a null response shows
                                // the generic response_error text.
                                if (confirmTask.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                                    // 通知收货任务确认成功
                                    EventDispatcher.getInstance().dispatchEvent(NotificationDefine.NOTI_SEND_OIL_TASK_SUCCESS);
                                    Dialog dialog = DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_info, "收货成功", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 等用户点击“确定”后，关闭收货窗口
                                            getActivity().finish();
                                        }
                                    });
                                    // Non-cancellable, so the activity closes only through the OK
                                    // button, which calls finish.
                                    dialog.setCancelable(false);
                                    dialog.show();
                                } else {
                                    DialogFactory.createGenericErrorDialog(getActivity(), confirmTask.getErrmsg()).show();
                                }
                            } else {
                                DialogFactory.createGenericErrorDialog(getActivity(), getString(R.string.response_error)).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each hint carries a 16dip AbsoluteSizeSpan over its whole length, so the hint size does not
     * follow the edit text's own text size. The two weight fields share one spanned example, and
     * each percentage field gets its own.
     */
    private void createPlaceHolder() {
        SpannableString oilSS = new SpannableString("例如: 888.88");
        AbsoluteSizeSpan oilASS = new AbsoluteSizeSpan(16, true);
        oilSS.setSpan(oilASS, 0, oilSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        oilWeightEdit.setHint(new SpannedString(oilSS));
        outOilWeightEdit.setHint(new SpannableString(oilSS));

        SpannableString waterSS = new SpannableString("例如: 1.8");
        AbsoluteSizeSpan waterASS = new AbsoluteSizeSpan(16, true);
        waterSS.setSpan(waterASS, 0, waterSS.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        waterPctEdit.setHint(new SpannedString(waterSS));

        SpannableString ss = new SpannableString("例如: 1.8");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        acidPctEdit.setHint(new SpannedString(ss));
    }

    private void createDefaultValues() {
        System.out.println("weight: " + mission.getSendOilWeight());
        System.out.println("water: " + mission.getWaterPct());
        System.out.println("acid: " + mission.getAcidPct());
    }

    /**
     * Wires the step buttons, the submit flow and the input filters, and it must run after binding
     * because every statement uses a bound view. Weight buttons step by 1.0, and water and acid
     * buttons step by 0.1.
     */
    private void initListener() {
        oilPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plus(oilWeightEdit, 1.0d);
            }
        });
        oilReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce(oilWeightEdit, 1.0d);
            }
        });
        outOilPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plus(outOilWeightEdit, 1.0d);
            }
        });
        outOilReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce(outOilWeightEdit, 1.0d);
            }
        });
        waterPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plus(waterPctEdit, 0.1d);
            }
        });
        waterReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce(waterPctEdit, 0.1d);
            }
        });
        acidPlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plus(acidPctEdit, 0.1d);
            }
        });
        acidReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reduce(acidPctEdit, 0.1d);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有网络
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    Dialog errorDialog = DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_error, R.string.error_no_network, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    errorDialog.show();
                } else {
                    // checkForm shows its own error dialog when it returns false, so nothing else
                    // happens here in that case.
                    if (checkForm()) {
                        // 添加旋转等待框
                        final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "正在计算价格...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        // These run only after checkForm passes, so each string matches its number
                        // pattern and BigDecimal can parse it. For example, "888.88" becomes
                        // 888880 and a water value of "1.8" becomes 18. The results go into fields
                        // rather than locals because onActivityResult sends the same values to
                        // confirm.
                        finalWeight = multiply(oilWeightEdit.getText().toString().trim(), 1000);
                        finalOutWeight = multiply(outOilWeightEdit.getText().toString().trim(), 1000);
                        finalWater = multiply(waterPctEdit.getText().toString().trim(), 10);
                        finalAcid = multiply(acidPctEdit.getText().toString().trim(), 10);

                        // Same pattern as the confirmation: the price call runs on the io
                        // scheduler, and an IOException becomes a null value.
                        Observable<TaskPrice> observable = Observable.create(new Observable.OnSubscribe<TaskPrice>() {
                            @Override
                            public void call(Subscriber<? super TaskPrice> subscriber) {
                                if (getActivity() != null) {
                                    try {
                                        TaskPrice taskPrice = App.get(getActivity()).getSYLServiceFacade().countTaskPrice(mission.getTaskID().toString(),
                                                finalWater.toString(),
                                                finalAcid.toString(),
                                                finalWeight.toString(),
                                                finalOutWeight.toString());
                                        subscriber.onNext(taskPrice);
                                        subscriber.onCompleted();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // 请求失败时也要关闭等待框并提示错误
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                }
                            }
                        });
                        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<TaskPrice>() {
                            @Override
                            public void call(TaskPrice taskPrice) {
                                if (getActivity() != null) {
                                    // 去掉Progress Dialog
                                    progressDialog.dismiss();
                                    if (taskPrice != null) {
                                        // On success the fixed-point values are scaled back for
                                        // display. Weights are divided by 1000 and shown to two
                                        // places, the actual weight is inbound minus outbound,
                                        // water and acid are divided by 10 to one place, and the
                                        // price is divided by 100. For example, 888880 and 100000
                                        // become 888.88 and 100.0, and their difference of about
                                        // 788.88 is passed on to be given to two places.
                                        if (taskPrice.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
                                            // 获取价格，再转化为元
                                            finalPrice = taskPrice.getResult().getPrice();
                                            Log.e(TAG, finalPrice.toString());
                                            // 按位数保留小数
                                            showResultWindow(CommonUtils.pointsDecimal(((double) finalWeight) / 1000, 2),
                                                    CommonUtils.pointsDecimal(((double) finalOutWeight) / 1000, 2),
                                                    CommonUtils.pointsDecimal(((double) finalWeight) / 1000 - ((double) finalOutWeight) / 1000, 2),
                                                    CommonUtils.pointsDecimal(((double) finalWater) / 10, 1),
                                                    CommonUtils.pointsDecimal(((double) finalAcid) / 10, 1),
                                                    CommonUtils.pointsDecimal(((double) finalPrice) / 100, 2));
                                        } else {
                                            DialogFactory.createGenericErrorDialog(getActivity(), taskPrice.getErrmsg()).show();
                                        }
                                    } else {
                                        DialogFactory.createGenericErrorDialog(getActivity(), getString(R.string.response_error)).show();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // 限制文本框的输入类型
        TextWatcherUtils.setPricePoint(oilWeightEdit);
        TextWatcherUtils.setPricePoint(outOilWeightEdit);
        TextWatcherUtils.setPctPoint(waterPctEdit);
        TextWatcherUtils.setPctPoint(acidPctEdit);
    }

    /**
     * Adds offset through BigDecimals built from the decimal strings of both doubles, which avoids
     * binary drift: 0.1 plus 0.2 gives 0.3, not 0.30000000000000004. A blank field counts as 0, so
     * the first press on an empty water field shows 0.1. The text is written from a double, so 5
     * plus 1.0 shows as 6.0.
     */
    private void plus(EditText editText, double offset) {
        String weightStr = editText.getText().toString().trim();
        if (CommonUtils.isStringBlank(weightStr)) {
            weightStr = "0";
        }
        double weight = Double.valueOf(weightStr);
        BigDecimal b1 = new BigDecimal(Double.toString(weight));
        BigDecimal b2 = new BigDecimal(Double.toString(offset));
        editText.setText(String.valueOf(b1.add(b2).doubleValue()));
    }

    /**
     * Same arithmetic as plus, but it subtracts and clamps at zero, so reducing 0.05 by 0.1 shows
     * 0.0 rather than -0.05.
     */
    private void reduce(EditText editText, double offset) {
        String weightStr = editText.getText().toString().trim();
        if (CommonUtils.isStringBlank(weightStr)) {
            weightStr = "0";
        }
        double weight = Double.valueOf(weightStr);
        BigDecimal b1 = new BigDecimal(Double.toString(weight));
        BigDecimal b2 = new BigDecimal(Double.toString(offset));
        weight = b1.subtract(b2).doubleValue();
        if (weight < 0) {
            weight = 0;
        }
        editText.setText(String.valueOf(weight));
    }

    /**
     * BigDecimal keeps the decimal digits exact while scaling, and longValue then drops any
     * fraction that is left. For example, "1.85" times 10 is 18.50 and yields 18, and a weight of
     * "1.2345" times 1000 yields 1234.
     */
    private long multiply(String originalVal, int d) {
        BigDecimal b = new BigDecimal(originalVal);
        return b.multiply(new BigDecimal(d)).longValue();
    }

    /**
     * The checks run in a fixed order and stop at the first failure, so at most one error dialog
     * is shown per submit. It returns true only when every check passes.
     */
    private boolean checkForm() {
        boolean checkSuccess = false;
        String weightStr = oilWeightEdit.getText().toString().trim();
        String outWeightStr = outOilWeightEdit.getText().toString().trim();
        String waterStr = waterPctEdit.getText().toString().trim();
        String acidStr = acidPctEdit.getText().toString().trim();
        if (CommonUtils.isStringBlank(weightStr)) {
            DialogFactory.createGenericErrorDialog(getActivity(), "入厂重量不能为空").show();
        } else if (CommonUtils.isStringBlank(outWeightStr)) {
            DialogFactory.createGenericErrorDialog(getActivity(), "出厂重量不能为空").show();
        } else if (Double.valueOf(outWeightStr) > Double.valueOf(weightStr)) {
            DialogFactory.createGenericErrorDialog(getActivity(), "出厂重量不能大于入厂重量").show();
        } else if (Double.valueOf(weightStr) == 0) {
            DialogFactory.createGenericErrorDialog(getActivity(), "入厂重量不能为0").show();
        } else if (CommonUtils.isStringBlank(waterStr)) {
            DialogFactory.createGenericErrorDialog(getActivity(), "水杂不能为空").show();
        } else if (CommonUtils.isStringBlank(acidStr)) {
            DialogFactory.createGenericErrorDialog(getActivity(), "酸价不能为空").show();
        } else {
            // Accepts an integer, or a number with digits on both sides of a single point, such as
            // 12 or 0.05. Forms like "12.", ".5", "-1" or "1e3" fail.
            String regex = "^(([0-9]+\\.[0-9]*[0-9][0-9]*)|([0-9]*[0-9][0-9]*\\.[0-9]+)|([0-9]*[0-9][0-9]*))$";
            if (!weightStr.matches(regex)) {
                DialogFactory.createGenericErrorDialog(getActivity(), "入厂重量格式错误").show();
            } else if (!outWeightStr.matches(regex)) {
                DialogFactory.createGenericErrorDialog(getActivity(), "出厂重量格式错误").show();
            } else if (!waterStr.matches(regex)) {
                DialogFactory.createGenericErrorDialog(getActivity(), "水杂格式错误").show();
            } else if (Double.valueOf(waterStr) >= 100) {
                DialogFactory.createGenericErrorDialog(getActivity(), "水杂格式错误").show();
            } else if (!acidStr.matches(regex)) {
                DialogFactory.createGenericErrorDialog(getActivity(), "酸价格式错误").show();
            } else if (Double.valueOf(acidStr) >= 100) {
                DialogFactory.createGenericErrorDialog(getActivity(), "酸价格式错误").show();
            } else {
                checkSuccess = true;
            }
        }
        return checkSuccess;
    }

    /**
     * Puts the six display strings into the intent under fixed keys. The window's result is
     * delivered to onActivityResult with REQUEST_POP_WINDOW as the request code.
     */
    private void showResultWindow(String weight, String outWeight, String actWeight, String water, String acid, String price) {
        Intent intent = new Intent(getActivity(), MissionPopWindow.class);
        // 传入参数
        intent.putExtra("weight", weight);
        intent.putExtra("outWeight", outWeight);
        intent.putExtra("actWeight", actWeight);
        intent.putExtra("water", water);
        intent.putExtra("acid", acid);
        intent.putExtra("price", price);
        startActivityForResult(intent, REQUEST_POP_WINDOW);
    }
}
