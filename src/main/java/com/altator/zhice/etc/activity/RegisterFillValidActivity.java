/*
 * Drives the phone-verification step of registration. On opening, it shows the phone number from
 * the intent, starts a 60-second countdown on tv_yzm and requests an SMS code; tapping tv_yzm
 * repeats both. The Next button checks the typed code locally, hands the phone number and code to
 * RegisterPasswordActivity and finishes. smsSend and vaildate build the same signed parameter map
 * (phone, appKey, nonce, timestamp), post it with a "sig" field and branch on the "success" string
 * in the JSON reply.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.altator.zhice.etc.util.CountDownTimerUtils;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterFillValidActivity extends FragmentActivity {
	// ---注册参数---
	private TextView tvPhoneNum;
	private EditText etVerifyCode;
	/**
	 * Read from the "PhoneNumber" extra, so it is null if the caller gave none; it is displayed,
	 * passed to every smsSend call and forwarded to the password screen.
	 */
	private String strPhoneNumber;

	// ---验证码参数---
	private EditText verifyCode = null;
	private TextView tv_yzm;

	private MyApplication application;// 全局变量
	private Logger logger;

	private boolean bRegister;
	private ImageButton imgBtnFinish; // Xml源文件中的名字
	private TextView tvTitle;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.etcfillvalid);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("手机号验证");

		application = (MyApplication) getApplication();
		Intent intent = getIntent();
		// Defaults to false when the intent carries no "bRegister" extra.
		bRegister = intent.getBooleanExtra("bRegister", false);
		strPhoneNumber = intent.getStringExtra("PhoneNumber");
		logger = LoggerFactory.getLogger(FindPasswordActivity.class);
		// layout05 is hidden on this screen.
		findViewById(R.id.layout05).setVisibility(View.GONE);

		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
		tvPhoneNum.setText(strPhoneNumber);
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		// ---倒计时效果---
		tv_yzm = (TextView) findViewById(R.id.tv_yzm);
		// 60000 ms total with a tick every 1000 ms gives 60 ticks before the timer ends.
		CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_yzm, 60000, 1000);
		mCountDownTimerUtils.start();
		// The first SMS request goes out as soon as the screen opens, alongside the countdown.
		smsSend(strPhoneNumber);
		tv_yzm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap builds and starts a new 60-second timer and sends another SMS request
				// for the same number.
				CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_yzm, 60000, 1000);
				mCountDownTimerUtils.start();
				smsSend(strPhoneNumber);
			}

		});

		Button btnNext2 = (Button) findViewById(R.id.btnNext2);
		btnNext2.setOnClickListener(new Next2OnClickListener());
	}

	/**
	 * Checks run in order; the first failure shows a toast, puts focus back on the code field and
	 * returns without leaving the screen.
	 */
	public class Next2OnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String strVerifyCode = etVerifyCode.getText().toString().trim();

			// 验证码编辑框判断
			if (TextUtils.isEmpty(strVerifyCode)) {
				AbToastUtil.showToast(RegisterFillValidActivity.this, "验证码不能为空！");
				etVerifyCode.setFocusable(true);
				etVerifyCode.requestFocus();
				return;
			}
			// Only codes that AbStrUtil.isNumberLetter accepts go on to the length checks.
			if (!AbStrUtil.isNumberLetter(strVerifyCode)) {
				AbToastUtil.showToast(RegisterFillValidActivity.this, "验证码只能是数字或字母！");
				etVerifyCode.setFocusable(true);
				etVerifyCode.requestFocus();
				return;
			}
			// Together with the next check, the accepted length is 4 to 6 inclusive as counted by
			// AbStrUtil.strLength; for example "12345" passes and "123" stops here.
			if (AbStrUtil.strLength(strVerifyCode) < 4) {
				AbToastUtil.showToast(RegisterFillValidActivity.this, "验证码长度不能小于4！");
				etVerifyCode.setFocusable(true);
				etVerifyCode.requestFocus();
				return;
			}
			if (AbStrUtil.strLength(strVerifyCode) > 6) {
				AbToastUtil.showToast(RegisterFillValidActivity.this, "验证码长度不能大于6！");
				etVerifyCode.setFocusable(true);
				etVerifyCode.requestFocus();
				return;
			}
			// 开始界面转换
			Intent intent = new Intent(RegisterFillValidActivity.this, RegisterPasswordActivity.class);
			intent.putExtra("PhoneNumber", strPhoneNumber);
			intent.putExtra("VerifyCode", strVerifyCode);
			startActivity(intent);
			// Finishing means the back key on the password screen skips this screen.
			finish();
		}
	};

	/**
	 * Posts a signed phone-check request behind a blocking progress dialog; a "false" reply
	 * triggers smsSend and a toast, a "true" reply shows an alert dialog.
	 */
	public void vaildate(final String mStr_name) {// 调用一次验证手机号码是否存在
		final ProgressDialog proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在手机号码验证");
		proDis.setMessage("请耐心等待...");
		// The dialog cannot be dismissed by the user; only onFailure or onFinish closes it.
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://iot.service.example:5050/iot-esb/esb/app/user/vaildate";

		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("phone", mStr_name);
		paramMap.put("appKey", "YOUR_APP_KEY");
		// The random 8-character nonce and the current timestamp make each signed request differ
		// even for the same phone.
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// The signature is computed over the map before "sig" is added, so sig never signs itself.
		final String strSig = PublicSource.getSig(paramMap);

		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		// The casts assume every key and value is a String; any other type would throw
		// ClassCastException here.
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for (Entry<Object, Object> entry : set) {
			params.put((String) entry.getKey(), (String) entry.getValue());
		}

		logger.info("手机号码验证发送：" + params.getParamString());
		final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("手机号码验证返回：" + content);
				try {
					JSONObject newsObject = new JSONObject(content);
					// A reply with no "success" field throws JSONException and lands in the catch;
					// a value other than "true" or "false" does nothing.
					String success = newsObject.getString("success");
					if (success == null || success.equals("false")) {
						// If errorCode or errorMessage is absent, JSONException is thrown before
						// smsSend runs, so no code is requested.
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						smsSend(mStr_name);
						AbToastUtil.showToast(RegisterFillValidActivity.this, "已请求验证码！");
					} else if (success.equals("true")) {
						AbDialogUtil.showAlertDialog(RegisterFillValidActivity.this, R.drawable.ic_alert, "手机号码验证", "此号码未注册！");
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(RegisterFillValidActivity.this, R.drawable.ic_alert, "手机号码验证", "json:\r\n" + e.getMessage());
				}
			}

			@Override
			public void onStart() {
				// Shows the dialog again; it is already visible from the show() call above.
				proDis.show();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(RegisterFillValidActivity.this, R.drawable.ic_alert, "手机号码验证", "失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}

			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});

	}

	/**
	 * Sends the SMS-code request with the same signing steps as vaildate but no progress dialog; a
	 * "true" reply is silent and only failures are reported to the user.
	 */
	public void smsSend(String strphone) {
		String url = "https://iot.service.example:5050/iot-esb/esb/app/sms/send";
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("phone", strphone);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);

		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for (Entry<Object, Object> entry : set) {
			params.put((String) entry.getKey(), (String) entry.getValue());
		}

		logger.info("短信下发发送：" + params.getParamString());
		final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("短信下发返回：" + content);
				try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					// On "false" the server's errorCode and errorMessage are shown in an alert;
					// missing fields fall through to the JSON catch instead.
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(RegisterFillValidActivity.this, R.drawable.ic_alert, "获取验证码失码", "失败：\r\n" + errorCode + "\r\n" + errorMessage);
					} else if (success.equals("true")) {
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(RegisterFillValidActivity.this, R.drawable.ic_alert, "获取验证码失码", "json:\r\n" + e.getMessage());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Network or HTTP failures are both shown to the user and logged with status, body
				// and error.
				AbDialogUtil.showAlertDialog(RegisterFillValidActivity.this, R.drawable.ic_alert, "获取验证码失码", "失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
				logger.info("短信下发出错返回：" + "\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
