/*
 * Shows a password change form with the old password, a new password and a confirmation, and posts
 * the change to a server. Each field strips non-alphanumeric characters as the user types and
 * briefly shows its clear button. ModifyOnClickListener checks the fields in a fixed order and
 * calls mdpwd only when every check passes. mdpwd hashes both passwords with MD5, adds the session
 * appId and token from MyApplication plus a PublicSource signature, and reports the reply in a
 * dialog, closing the screen on success. smsSend signs its request the same way for another
 * endpoint.
 */
package com.altator.zhice.etc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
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
import com.ab.util.AbMd5;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 密码修改界面
 *
 */
public class PasswordModifyActivity extends FragmentActivity {

	private EditText newPassword;

	private EditText newPassword2;

	private EditText oldPassword;

	private ImageButton mClear1;

	private ImageButton mClear2;
	
	private ImageButton mClear3;

	// 全局的
	private MyApplication application;

	// 日志
	private Logger logger;

	private ImageButton imgBtnFinish;
	private TextView tvTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView and setFeatureInt after it. The
		// custom title layout has to be in place before imgBtnFinish and tvTitle are looked up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.modifypassword);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.comfirm_password);
		
		application = (MyApplication) getApplication();

		logger = LoggerFactory.getLogger(PasswordModifyActivity.class);
		
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		newPassword2 = (EditText) findViewById(R.id.newPassword2);
		mClear1 = (ImageButton) findViewById(R.id.clearName);
		mClear2 = (ImageButton) findViewById(R.id.clearPwd);
		mClear3 = (ImageButton) findViewById(R.id.clearPwd2);

		Button ModifyBtn = (Button) findViewById(R.id.ModifyBtn);
		ModifyBtn.setOnClickListener(new ModifyOnClickListener());

		// 原密码
		oldPassword.addTextChangedListener(new TextWatcher() {
			// Runs on every edit of the old password. If the trimmed text contains anything
			// outside a-z, A-Z and 0-9, the field is rewritten without those characters, the
			// cursor is moved to the end, and a toast is shown. For example, typing "ab c!" leaves
			// "abc" in the field.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String name = oldPassword.getText().toString().trim();
				int maxLen = name.length();
				if (maxLen > 0) {
					mClear1.setVisibility(View.VISIBLE);
					
					if (!AbStrUtil.isNumberLetter(name)) {  //只允许字母和数字，去掉其他字符
						name = name.replaceAll("[^a-zA-Z0-9]", "");
						oldPassword.setText(name);
						name = oldPassword.getText().toString().trim();
						int len = name.length();
						oldPassword.setSelection(len);
						AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_name_expr);
					}
					
					// Hide timers are never cancelled, so the clear button hides 5000 ms after the
					// earliest pending edit and reappears on the next edit.
					mClear1.postDelayed(new Runnable() {
						@Override
						public void run() {
							mClear1.setVisibility(View.INVISIBLE);
						}
					}, 5 * 1000);
				} else {
					mClear1.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// 新密码
		newPassword.addTextChangedListener(new TextWatcher() {
			// Uses the same filtering and clear-button timing as the old password watcher, applied
			// to the new password and mClear2.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String name = newPassword.getText().toString().trim();
				int maxLen = name.length();
				if (maxLen > 0) {
					mClear2.setVisibility(View.VISIBLE);
					
					if (!AbStrUtil.isNumberLetter(name)) {  //只允许字母和数字，去掉其他字符
						name = name.replaceAll("[^a-zA-Z0-9]", "");
						newPassword.setText(name);
						name = newPassword.getText().toString().trim();
						int len = name.length();
						newPassword.setSelection(len);
						AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_name_expr);
					}
					
					mClear2.postDelayed(new Runnable() {
						@Override
						public void run() {
							mClear2.setVisibility(View.INVISIBLE);
						}
					}, 5 * 1000);
				} else {
					mClear2.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// 再次确认新密码
		newPassword2.addTextChangedListener(new TextWatcher() {
			// Uses the same filtering and clear-button timing again, applied to the confirmation
			// field and mClear3.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String name = newPassword2.getText().toString().trim();
				int maxLen = name.length();
				if (maxLen > 0) {
					mClear3.setVisibility(View.VISIBLE);
					
					if (!AbStrUtil.isNumberLetter(name)) {  //只允许字母和数字，去掉其他字符
						name = name.replaceAll("[^a-zA-Z0-9]", "");
						newPassword2.setText(name);
						name = newPassword2.getText().toString().trim();
						int len = name.length();
						newPassword2.setSelection(len);
						AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_name_expr);
					}
					
					mClear3.postDelayed(new Runnable() {
						@Override
						public void run() {
							mClear3.setVisibility(View.INVISIBLE);
						}
					}, 5 * 1000);
				} else {
					mClear3.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// setText("") fires the field's watcher, which sees empty text and hides this button.
		mClear1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oldPassword.setText("");
			}
		});

		mClear2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newPassword.setText("");
			}
		});
		
		mClear3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				newPassword2.setText("");
			}
		});

		initTitleRightLayout();
	}

	private  void initTitleRightLayout(){
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and focuses the
	 * failing field. The old password must be non-empty and at most 30 characters. The new
	 * password must be 6 to 16 characters and pass isLetterDigit. The confirmation must be
	 * non-empty, 6 to 16 characters, and equal to the new password. For example, "abc123" passes,
	 * while "abcdef" stops at isLetterDigit.
	 */
	public class ModifyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String strOldPassword = oldPassword.getText().toString().trim();
			String strNewPassword = newPassword.getText().toString().trim();
			String strNewPassword2 = newPassword2.getText().toString().trim();
			
			if (AbStrUtil.isEmpty(strOldPassword)) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd);
				oldPassword.setFocusable(true);
				oldPassword.requestFocus();
			} else if (AbStrUtil.strLength(strOldPassword)<1) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd_length1);
				oldPassword.setFocusable(true);
				oldPassword.requestFocus();
			} else if (AbStrUtil.strLength(strOldPassword)>30) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd_length2);
				oldPassword.setFocusable(true);
				oldPassword.requestFocus();
			} else if (AbStrUtil.isEmpty(strNewPassword)) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd);
				newPassword.setFocusable(true);
				newPassword.requestFocus();
			} else if (AbStrUtil.strLength(strNewPassword)<6) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd_length1);
				newPassword.setFocusable(true);
				newPassword.requestFocus();
			} else if (AbStrUtil.strLength(strNewPassword)>16) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd_length2);
				newPassword.setFocusable(true);
				newPassword.requestFocus();
			} else if (!isLetterDigit(strNewPassword)) {  //新密码必须包含字母和数字
				AbToastUtil.showToast(PasswordModifyActivity.this, "密码需同时包含数字和字母。");
				newPassword.setFocusable(true);
				newPassword.requestFocus();
			} else if (AbStrUtil.isEmpty(strNewPassword2)) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd);
				newPassword2.setFocusable(true);
				newPassword2.requestFocus();
			} else if (AbStrUtil.strLength(strNewPassword2)<6) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd_length1);
				newPassword2.setFocusable(true);
				newPassword2.requestFocus();
			} else if (AbStrUtil.strLength(strNewPassword2)>16) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd_length2);
				newPassword2.setFocusable(true);
				newPassword2.requestFocus();
			} else if (!strNewPassword.equals(strNewPassword2)) {
				AbToastUtil.showToast(PasswordModifyActivity.this, R.string.error_pwd_match);
				newPassword2.setFocusable(true);
				newPassword2.requestFocus();
			} else {
				// The plain text values are passed in; hashing happens inside mdpwd.
				mdpwd(strOldPassword, strNewPassword);
			}
		}

	}

	/**
	 * 修改密码
	 */
	
	public void mdpwd(String strOldPassword,String strNewPassword)
	{
		// Not cancellable, so the user cannot dismiss it while the request runs; onFailure or
		// onFinish closes it.
		final ProgressDialog proDis = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在修改密码");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();
		
		String url = "https://api.example:5050/iot-esb/esb/app/user/mdpwd";

		// Every value that goes into the signature is collected here. getSig is computed over this
		// map, and then each entry is sent alongside sig, so a value added after getSig is not
		// covered by it. Entries are cast to String when copied, so each value put here must be a
		// String or the loop throws ClassCastException.
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("oldPassWord", AbMd5.MD5(strOldPassword));
		paramMap.put("passWord", AbMd5.MD5(strNewPassword));
		
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);//会话Token
		
		paramMap.put("appKey", "YOUR_APP_KEY");
		// A new 8-character nonce and the current timestamp are generated on every call, so no two
		// requests share the same signed values.
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig",strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for ( Map.Entry<Object, Object> entry : set) { 
			params.put((String)entry.getKey(),(String)entry.getValue());		
	    }
		logger.info("修改密码发送");
		
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The 20000 ms timeout is set on the instance returned by getInstance before posting.
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("修改密码返回："+content);
				
				try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					
					if((success==null)||(success.equals("false"))){
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						//信息展示
						AbDialogUtil.showAlertDialog(PasswordModifyActivity.this, R.drawable.ic_alert, "修改密码", "失败："+"\r\n"+errorCode+ "\r\n" +errorMessage);					
					}
					
					else if(success.equals("true")){
						//成功后提示
						AlertDialog.Builder builder = new AlertDialog.Builder(PasswordModifyActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						builder.setTitle("修改密码");
						builder.setMessage("成功！");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the success path closes the activity; every failure keeps
								// the form open so the user can try again.
								PasswordModifyActivity.this.finish();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				}catch(JSONException e) {
					AbDialogUtil.showAlertDialog(PasswordModifyActivity.this, R.drawable.ic_alert, "修改密码", "json:" + "\r\n" + e.getMessage());
				}
			}

			@Override
			public void onStart() {
				proDis.show();
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				// The progress dialog is dismissed before the error alert appears, so it does not
				// cover the alert.
				proDis.dismiss();
				// 信息展示
				AbDialogUtil.showAlertDialog(PasswordModifyActivity.this, R.drawable.ic_alert, "修改密码", "失败："+"\r\n"+statusCode+ "\r\n" +content+ "\r\n" +error);		
			}

			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});	
	}
	
	/**
	 * 发送短信
	 */
	public void smsSend(String strphone) {
		 
			// Signs phone, appKey, nonce and timestamp the same way mdpwd does, but without appId
			// or token. A success reply produces no visible change. Failures are shown in a
			// dialog, and transport failures are also logged.
			String url = "https://api.example:5050/iot-esb/esb/app/sms/send";

			Map<Object, Object> paramMap = new HashMap<Object, Object>();
			paramMap.put("phone", strphone);
			paramMap.put("appKey", "YOUR_APP_KEY");
			paramMap.put("nonce", PublicSource.getRandomString(8));
			paramMap.put("timestamp", PublicSource.getNowTimeStamp());

			String strSig = PublicSource.getSig(paramMap);
			AbRequestParams params = new AbRequestParams();
			params.put("sig", strSig);
			Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
			for (Map.Entry<Object, Object> entry : set) {
				params.put((String) entry.getKey(), (String) entry.getValue());
			}
			// Logs the whole parameter string, including sig.
			logger.info("短信下发发送："+params.getParamString());

			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
			mAbHttpUtil.setTimeout(20000);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

				@Override
				public void onSuccess(int statusCode, String content) {
					logger.info("短信下发返回："+content);
					
					try {
						JSONObject newsObject = new JSONObject(content);
						String success = newsObject.getString("success");
						
						if((success==null)||(success.equals("false"))){
							String errorCode = newsObject.getString("errorCode");
							String errorMessage = newsObject.getString("errorMessage");
							AbDialogUtil.showAlertDialog(PasswordModifyActivity.this, R.drawable.ic_alert, "获取验证码失码", "失败："+"\r\n"+errorCode+ "\r\n" +errorMessage);
						}
						
						else if(success.equals("true")){
						}
					}catch(JSONException e) {
						AbDialogUtil.showAlertDialog(PasswordModifyActivity.this, R.drawable.ic_alert, "获取验证码失码", "json:"+"\r\n"+e.getMessage());
					}
					
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					// 信息展示
					AbDialogUtil.showAlertDialog(PasswordModifyActivity.this, R.drawable.ic_alert, "获取验证码失码", "失败："+"\r\n"+statusCode+ "\r\n" +content+ "\r\n" +error);		
					logger.info("短信下发出错返回："+"\r\n"+statusCode+ "\r\n" +content+ "\r\n" +error);
					
				}

				@Override
				public void onFinish() {
				}
			});
	 }  	
	
	/**
	 * 使用Java正则表达式判断字符串是否为同时包含字母和数字
	 * @param str
	 * @return
	 */
	 public static boolean isLetterDigit(String str) {  
		 // The scan sets a flag for any digit and any letter. Character.isLetter also accepts
		 // non-Latin letters, so the regex then limits the string to ASCII letters and digits with
		 // a length of 6 to 16. For example, "abc123" returns true, "123456" returns false because
		 // it has no letter, and "abc12" returns false because it is only 5 characters long.
		 boolean isDigit=false;// 定义一个boolean值，用来表示是否包含数字  
	     boolean isLetter=false;//定义一个boolean值，用来表示是否包含字母   
	     for (int i=0;i<str.length();i++) {   
	    	 if (Character.isDigit(str.charAt(i))) {   //用char包装类中的判断数字的方法判断每一个字符   
	    		 isDigit=true;   
	    	 } else if(Character.isLetter(str.charAt(i))){//用char包装类中的判断字母的方法判断每一个字符   
	    		 isLetter=true;   
	    	 }   
	     }   
	     String regex = "^[a-zA-Z0-9]{6,16}$"; //密码6-16位字母和数字组成
	     return isDigit && isLetter && str.matches(regex);		
	}
}
