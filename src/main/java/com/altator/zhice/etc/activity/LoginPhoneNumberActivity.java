/*
 * Collects a phone number, checks it locally and posts it to a validate endpoint, then routes the
 * user by the reply. onCreate wires the title bar, a clear button that shows while the field has
 * text, and a watcher that strips every character outside ASCII letters and digits.
 * NextOnClickListener runs three checks in order: not empty, digits only, and 11 characters. Only
 * when all three pass does it call vaildate. vaildate shows a modal progress dialog and sends
 * signed parameters. Its response listener opens either the password screen or the registration
 * screen with the number as PhoneNumber, then finishes this activity.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPhoneNumberActivity extends FragmentActivity {

	private MyApplication	application;
	private Logger			logger;
	private ImageButton		imgBtnFinish;
	private TextView tvTitle;
	
	/** 用户名输入框. */
	private EditText userName = null;
	private ImageButton mClear1;
	private Button btnNext;

	/** 用户名称. */
	private String mStrName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and the custom title layout
		// can only be applied after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.phonenumber);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		imgBtnFinish = (ImageButton)findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.im_login);
		application = (MyApplication) getApplication();
		logger = LoggerFactory.getLogger(LoginPhoneNumberActivity.class);
		userName = (EditText) this.findViewById(R.id.userName);
		
		mClear1 = (ImageButton) this.findViewById(R.id.clearName);

		btnNext = (Button) this.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new LoginPhoneNumberActivity.NextOnClickListener());
		
		Button btnPhoneInvalid = (Button) this.findViewById(R.id.btnPhoneInvalid);
		// The button is hidden from the start, so its toast is never reached through this screen
		// as written.
		btnPhoneInvalid.setVisibility(View.INVISIBLE);
		btnPhoneInvalid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String strWhy = "要我何用？";
                AbToastUtil.showToast(LoginPhoneNumberActivity.this,strWhy);
            }
        });
		//名称的输入监听
		userName.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Reads the field itself rather than s, trimmed, so text made only of spaces
					// counts as empty and hides the clear button.
					String str = userName.getText().toString().trim();
					int le = str.length();
					if (le > 0) {
						
						mClear1.setVisibility(View.VISIBLE);
						// For example, "13a8 8" fails the letter/digit test and becomes "13a88".
						// setText fires this watcher again, but the second pass finds clean text
						// and stops. The cursor is then moved to the end.
						if (!AbStrUtil.isNumberLetter(str)) {
							str = str.replaceAll("[^a-zA-Z0-9]", "");
							userName.setText(str);
							str = userName.getText().toString().trim();
							userName.setSelection(str.length());
							AbToastUtil.showToast(LoginPhoneNumberActivity.this, R.string.error_name_expr);
						}
						// Each non-empty edit queues its own hide after 5000 ms. Earlier queued
						// hides still run, so the button can vanish less than 5 s after the latest
						// keystroke.
						mClear1.postDelayed(new Runnable() {
							public void run() {
								mClear1.setVisibility(View.INVISIBLE);
							}
						}, 5000);
					} else {
						mClear1.setVisibility(View.INVISIBLE);
					}
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
		
		mClear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userName.setText("");
			}
		});
	}
	
	/**
	 * 下一步执行.
	 */
	public class NextOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The listener is a public class, so it checks the view and only acts for btnNext.
			if (v == btnNext) {				
				mStrName = userName.getText().toString();
				//手机号码不能空
				if (TextUtils.isEmpty(mStrName)) {
					AbToastUtil.showToast(LoginPhoneNumberActivity.this, "手机号不能为空");
					userName.setFocusable(true);
					userName.requestFocus();
					
				}else{
					if (!AbStrUtil.isNumber(mStrName)) {
						AbToastUtil.showToast(LoginPhoneNumberActivity.this,"手机号只能为数字！");
						userName.setFocusable(true);
						userName.requestFocus();
					}else{
						// Only an 11-character number reaches the server; for example,
						// "1380013800" (10 digits) stops here with a toast.
						if (AbStrUtil.strLength(mStrName) != 11) {
							AbToastUtil.showToast(LoginPhoneNumberActivity.this,"手机号长度必须为11位！");
							userName.setFocusable(true);
							userName.requestFocus();
						}else{
							vaildate(mStrName);
						}
					}
				}
			}
		}
	}
	
	public void vaildate(final String mStr_name){
		final ProgressDialog proDis;
		proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在手机号码验证");
		proDis.setMessage("请耐心等待...");
		// The dialog cannot be cancelled by the user, so it stays up until the listener dismisses
		// it in onFailure or onFinish.
		proDis.setCancelable(false);
		proDis.show();
		String url = "https://backend.example:5050/iot-esb/esb/app/user/vaildate";
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("phone", mStr_name);
		paramMap.put("appKey", "YOUR_APP_KEY");
		// The signature covers exactly these four entries: phone, appKey, an 8-character nonce and
		// a timestamp. sig is added to the request afterwards, so it is not part of its own input.
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			java.util.Map.Entry<Object, Object> entry = (java.util.Map.Entry<Object, Object>) it
					.next();
			// Every key and value is cast to String, so any non-String value put in paramMap would
			// throw ClassCastException here.
			params.put((String) entry.getKey(), (String) entry.getValue());
		}
		logger.info("手机号码验证发送："+params.getParamString());
		AbHttpUtil mAbHttpUtil = AbHttpUtil
				.getInstance(LoginPhoneNumberActivity.this);
		// Timeout is in milliseconds, so 20 s.
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url,params,
				new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						logger.info("手机号码验证返回："+content);
						JSONObject jObject;
						try {
							jObject = new JSONObject(content);
							// getString throws JSONException when "success" is missing, and the
							// catch below then shows the alert.
							final String success = jObject.getString("success");
							if (success == null) {
								AbToastUtil.showToast(LoginPhoneNumberActivity.this, "手机号码验证返回有误。success=null");
							} else if (success.equals("false")) {
								Intent intent01 = new Intent(LoginPhoneNumberActivity.this, LoginPasswordActivity.class);
								intent01.putExtra("PhoneNumber", mStr_name);
								startActivity(intent01);
								finish();
							} else if(success.equals("true")) {
								Intent intent = new Intent(LoginPhoneNumberActivity.this, RegisterFillValidActivity.class);
								intent.putExtra("bRegister", true);
								intent.putExtra("PhoneNumber", mStr_name);
								startActivity(intent);
								finish();
							}
							
						} catch (JSONException e) {
							AbDialogUtil.showAlertDialog(LoginPhoneNumberActivity.this, R.drawable.ic_alert, "手机号码验证", "json:\r\n" + e.getMessage());
						}
					}

					@Override
					public void onStart() {
						// The dialog was already shown before the request was posted.
						proDis.show();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// The toast shows the HTTP status, the response body and the error on
						// separate lines.
						proDis.dismiss();
						AbToastUtil.showToast(LoginPhoneNumberActivity.this, "手机号码验证失败：\r\n" + statusCode + "\r\n"
										+ content + "\r\n" + error);
					}

					@Override
					public void onFinish() {
						proDis.dismiss();
					}
				});
	}
	
}
