/*
 * Final registration step: the user sets a password for the phone number and code passed in by
 * RegisterFillValidActivity. A text watcher strips disallowed characters as the user types and
 * shows a clear button for a few seconds. The register button checks the password in order
 * (non-empty, length, letters plus digits) and then posts phone, code and the MD5 of the password
 * with a signature. A "true" reply toasts and closes the screen, and other replies show an alert.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterPasswordActivity extends FragmentActivity {
	// ---密码设置参数---
	private EditText userPwd = null;
	private ImageButton mClear2;

	/**
	 * Both values come from intent extras written by RegisterFillValidActivity and are sent
	 * unchanged to register.
	 */
	private String strPhoneNumber;
	private String strVerifyCode;
	private Logger logger;

	private ImageButton imgBtnFinish; // Xml源文件中的名字
	private TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.etcregister);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("设置登录密码");

		logger = LoggerFactory.getLogger(LoginPhoneNumberActivity.class);

		Intent intent = getIntent();
		strPhoneNumber = intent.getStringExtra("PhoneNumber");
		strVerifyCode = intent.getStringExtra("VerifyCode");
		logger = LoggerFactory.getLogger(LoginPhoneNumberActivity.class);

		userPwd = (EditText) findViewById(R.id.userPwd);
		mClear2 = (ImageButton) this.findViewById(R.id.clearPwd);

		findViewById(R.id.layout05).setVisibility(View.GONE);
		Button registerBtn = (Button) findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(new RegisterOnClickListener());
		userPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check runs on the trimmed text, so surrounding spaces never trigger
				// stripping.
				String str = userPwd.getText().toString().trim();
				int length = str.length();
				if (length > 0) {
					mClear2.setVisibility(View.VISIBLE);
					if (!AbStrUtil.isNumberLetter(str)) {
						// Removes every character outside ASCII letters and digits; for example
						// "ab#1" becomes "ab1", and setText fires this watcher again with the
						// stripped text.
						str = str.replaceAll("[^a-zA-Z0-9]", "");
						userPwd.setText(str);
						str = userPwd.getText().toString().trim();
						// setText moves the cursor, so it is put back at the end of the new text.
						userPwd.setSelection(str.length());
						AbToastUtil.showToast(RegisterPasswordActivity.this, R.string.error_name_expr);
					}
					// Every change posts a new hide after 5000 ms and earlier posts are not
					// removed, so the button can vanish sooner than 5 s after the latest
					// keystroke.
					mClear2.postDelayed(new Runnable() {
						public void run() {
							mClear2.setVisibility(View.INVISIBLE);
						}
					}, 5000);

				} else {
					mClear2.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		mClear2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing the field fires the watcher with length 0, which hides the clear
				// button.
				userPwd.setText("");
			}

		});
	}

	/**
	 * 注册监听器
	 */
	public class RegisterOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String mStr_pwd = userPwd.getText().toString().trim();
			if (AbStrUtil.isEmpty(mStr_pwd)) {
				AbToastUtil.showToast(RegisterPasswordActivity.this, R.string.error_pwd);
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			}

			else if (AbStrUtil.strLength(mStr_pwd) < 6) {
				AbToastUtil.showToast(RegisterPasswordActivity.this, R.string.error_pwd_length1);
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			} else if (AbStrUtil.strLength(mStr_pwd) > 16) {
				AbToastUtil.showToast(RegisterPasswordActivity.this, R.string.error_pwd_length2);
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			} else if (!isLetterDigit(mStr_pwd)) {
				AbToastUtil.showToast(RegisterPasswordActivity.this, "密码需同时包含数字和字母。");
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			}

			register(strPhoneNumber, strVerifyCode, mStr_pwd);
		}
	}

	// 注册接口
	public void register(final String mStr_name, String mverifyCode, String mStr_pwd) {
		// The dialog cannot be cancelled by the user and stays until onFailure or onFinish
		// dismisses it.
		final ProgressDialog proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在注册");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://iot.service.example:5050/iot-esb/esb/app/user/register";
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("phone", mStr_name);
		paramMap.put("code", mverifyCode);
		// Only AbMd5.MD5 of the password goes into the request and its signature, never the typed
		// text.
		paramMap.put("passWord", AbMd5.MD5(mStr_pwd));
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// The signature covers phone, code, hashed password, appKey, nonce and timestamp, and is
		// computed before "sig" is added.
		String strSig = PublicSource.getSig(paramMap);

		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for(Entry<Object, Object> entry : set){
			params.put((String) entry.getKey(), (String) entry.getValue());
		}
		
		// 不记录密码等参数
		logger.info("注册发送：" + mStr_name);
		final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("注册返回：" + content);
				try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					// A missing "success", errorCode or errorMessage field throws JSONException
					// and is shown through the catch instead.
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(RegisterPasswordActivity.this, R.drawable.ic_alert, "注册", "失败：\r\n" + errorCode + "\r\n" + errorMessage);
					} else if (success.equals("true")) {
						AbToastUtil.showToast(RegisterPasswordActivity.this, "注册成功!\r\n请重新登录！");
						// Finishing returns to whatever activity lies below; the verification
						// screen has already finished itself.
						finish();
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(RegisterPasswordActivity.this, R.drawable.ic_alert, "注册", "json:\r\n" + e.getMessage());
				}
			}

			@Override
			public void onStart() {
				proDis.show();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(RegisterPasswordActivity.this, R.drawable.ic_alert, "注册", "失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}

			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});
	}

	/**
	 * 验证输入的密码格式是否符合数字加字母
	 * 
	 * @param str
	 *            输入的字符串
	 * @return 如果是符合格式的字符串,返回 <b>true </b>,否则为 <b>false </b>
	 */
	public static boolean isLetterDigit(String str) {
		boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
		boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母
		// Character.isDigit and isLetter also accept non-ASCII digits and letters, so these flags
		// alone would pass text like Chinese letters plus digits; the regex below rules that out.
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {// 用char包装类中的判断数字的方法判断每一个字符
				isDigit = true;
			} else if (Character.isLetter(str.charAt(i))) {// 用char包装类中的判断字母的方法判断每一个字符
				isLetter = true;
			}
		}
		// The password must match 6 to 16 ASCII letters or digits; "abc123" returns true, "abcdef"
		// fails for lack of a digit and "ab1" fails on length.
		String regex = "^[a-zA-Z0-9]{6,16}$";// 定义验证条件的字符串
		return isDigit && isLetter && str.matches(regex);
	}

}
