/*
 * Lets the user change the login password through a form with old, new and repeated password
 * fields and a submit button. A tap on submit checks the network, validates the form with
 * checkForm and hashes both passwords. It then sends them to the service on an IO thread while a
 * non-cancelable progress dialog shows. The reply is handled on the main thread. On success, a
 * confirmation clears the cached company info and stored passwords and then exits the app. A
 * server error or failed request shows an error dialog.
 */
package com.draletor.oil.ui.main.more.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.draletor.oil.App;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.ChangePwd;
import com.draletor.oil.define.KeyDefine;
import com.draletor.oil.define.ResponseDefine;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.ui.main.more.activity.ChangePwdActivity;
import com.draletor.oil.util.ACache;
import com.draletor.oil.util.CommonUtils;
import com.draletor.oil.util.DialogFactory;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChangePwdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChangePwdFragment extends BaseFragment {

	@Bind(R.id.edit_old_pwd)
	public EditText edit_old_pwd;

	@Bind(R.id.edit_pwd)
	public EditText edit_pwd;

	@Bind(R.id.edit_repeat_pwd)
	public EditText edit_repeat_pwd;

	@Bind(R.id.submitBtn)
	public Button submitBtn;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment ChangePwdFragment.
	 */
	public static ChangePwdFragment newInstance(String param1, String param2) {
		ChangePwdFragment fragment = new ChangePwdFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public ChangePwdFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_pwd, container, false);
		ButterKnife.bind(this, view);

		// The listeners use the bound views, so this must run after ButterKnife.bind.
		initListeners();

		return view;
	}

	private void initListeners() {

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!CommonUtils.isNetworkConnected(getActivity())) {
					Dialog dialog = DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_error, R.string.error_no_network, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
					return;
				}

				if (!checkForm()) {
					return;
				}

				// Inputs are trimmed here just as in checkForm, so the values that were validated
				// are the ones sent.
				final String oldPwd = edit_old_pwd.getText().toString().trim();
				final String pwd = edit_pwd.getText().toString().trim();

				// Not cancelable, so the user cannot submit again while the request runs. The
				// reply handler dismisses it.
				final ProgressDialog progressDialog = DialogFactory.createProgressDialog(getActivity(), "正在修改密码...");
				progressDialog.setCancelable(false);
				progressDialog.show();

				final String encryptedOldPassword = CommonUtils.md5(oldPwd + "jYtie7u");//加密算法 原密码 ＋ 常量字符串 ＋ 单射加密
				// Both passwords are hashed the same way, and only these hashes are passed to the
				// service.
				final String encryptedNewPassword = CommonUtils.md5(pwd + "jYtie7u");

				Observable<ChangePwd> observable = Observable.create(new Observable.OnSubscribe<ChangePwd>() {
					@Override
					public void call(Subscriber<? super ChangePwd> subscriber) {

						// If the fragment is already detached, nothing is emitted and the reply
						// handler never runs.
						if (getActivity() == null) {
							return;
						}

						try {
							ChangePwd changePwd = App.get(getActivity()).getSYLServiceFacade().changePwd(encryptedOldPassword, encryptedNewPassword);
							subscriber.onNext(changePwd);
							subscriber.onCompleted();
						} catch (IOException e) {
							e.printStackTrace();
							// 请求失败时也要关闭等待框并提示错误
							subscriber.onNext(null);
							subscriber.onCompleted();
						}
					}
				});

				observable.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<ChangePwd>() {
							@Override
							public void call(ChangePwd changePwd) {

								if (getActivity() == null) {
									return;
								}

								if (changePwd != null) {
									// Only the success code counts. Any other code shows the
									// server's error message unchanged.
									if (changePwd.getErrcode().equals(ResponseDefine.CODE_SUCCESS)) {
										progressDialog.dismiss();
										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										// The confirmation cannot be dismissed, so the user must
										// press OK, which runs the cleanup and exit.
										builder.setCancelable(false);
										builder.setTitle(getString(R.string.dialog_title_info));
										builder.setMessage("修改密码成功");
										builder.setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												// Removes the cached company info and clears both
												// the plain and hashed stored passwords before
												// exiting, so no stored credentials remain.
												ACache.get(getActivity().getApplicationContext()).remove(KeyDefine.CACHE_COMPANY_INFO);
												App.get(getActivity().getApplicationContext()).getUserFacade().setPassword(null);
												App.get(getActivity().getApplicationContext()).getUserFacade().setEncryptedPassword(null);
												// The cast requires the host to be
												// ChangePwdActivity; any other host throws
												// ClassCastException here.
												ChangePwdActivity activity = (ChangePwdActivity) getActivity();
												activity.exitApp();
											}
										});
										builder.show();
									} else {
										progressDialog.dismiss();
										String errMsg = changePwd.getErrmsg();
										DialogFactory.createGenericErrorDialog(getActivity(), errMsg).show();
									}
								} else {
									progressDialog.dismiss();
									Log.e(TAG, "get record error");
									DialogFactory.createGenericErrorDialog(getActivity(), "修改密码失败").show();
								}
							}
						});
			}
		});
	}

	/**
	 * Checks the fields in order and stops at the first failure with an error dialog. The order
	 * is: old password not blank, new password not blank, new password format, then repeat equal
	 * to new.
	 */
	private boolean checkForm() {
		String oldPwd = edit_old_pwd.getText().toString().trim();
		String pwd = edit_pwd.getText().toString().trim();
		String repeat = edit_repeat_pwd.getText().toString().trim();

		if (CommonUtils.isStringBlank(oldPwd)) {
			DialogFactory.createGenericErrorDialog(getActivity(), "旧密码不能为空").show();
			return false;
		}

		if (CommonUtils.isStringBlank(pwd)) {
			DialogFactory.createGenericErrorDialog(getActivity(), "新密码不能为空").show();
			return false;
		}

		// Allows 4 to 20 ASCII letters or digits. "abc1" passes, "abc" is too short, and "ab c1"
		// fails on the inner space.
		String regex = "^[a-zA-Z0-9]{4,20}$";
		if (!pwd.matches(regex)) {
			DialogFactory.createGenericErrorDialog(getActivity(), "密码只能由4到16为字母和数字组成，不能包含特殊字符").show();
			return false;
		}

		// Both values are compared after trimming, so a trailing space in only one field still
		// counts as a match.
		if (!pwd.equals(repeat)) {
			DialogFactory.createGenericErrorDialog(getActivity(), "两次输入的密码不一致").show();
			return false;
		}

		return true;
	}

	/**
	 * Shows a non-cancelable info dialog whose OK button finishes the host activity.
	 */
	private void alertChangePwdSuccess() {
		Dialog dialog = DialogFactory.createSimpleOkErrorDialogWithListener(getActivity(), R.string.dialog_title_info, "修改密码成功", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
}
