/*
 * Lets the user set a new password after phone verification. The phone number and verification
 * code arrive as intent extras, the password field strips anything but letters and digits as the
 * user types, and the reset button checks length and character mix before posting a signed
 * request. The request carries the MD5 of the password plus app key, nonce and timestamp, all
 * signed through PublicSource.getSig. The JSON reply's success field decides between an error
 * dialog and finishing the screen, while a non-cancelable progress dialog covers the whole
 * request.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class FindPasswordActivity extends FragmentActivity {
	private MyApplication application;
	// 返回按钮
	private ImageButton imgBtnFinish;
	// 界面标题
	private TextView tvTitle;
	// 创建日志器对象
	private Logger logger;
	
	/**
	 * Both this and strPhoneNumber come from the starting intent and are null if the caller did
	 * not put the extras.
	 */
	private String strVerifyCode;//获取的验证码
	private String strPhoneNumber;//要重置密码的电话号码
	// 密码编辑框
	private EditText userPwd = null;
	// 清空密码按钮
	private ImageButton mClear2  ;
	
	/**
	 * Read from the intent, and false when the extra is absent.
	 */
	private boolean bRegister;//是否注册执行的Activity
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自己的标题栏
		setContentView(R.layout.etcregister);
		// 设置自己定义的标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		//头部的标题栏
		imgBtnFinish = (ImageButton)findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.find_password);

		application = (MyApplication)getApplication();
		
		// 创建日志器
		logger = LoggerFactory.getLogger(LoginPhoneNumberActivity.class);
	
		Intent intent=getIntent();
		strPhoneNumber=intent.getStringExtra("PhoneNumber");
		strVerifyCode=intent.getStringExtra("VerifyCode");
		bRegister=intent.getBooleanExtra("bRegister",false);
		
		// 创建日志器
		logger = LoggerFactory.getLogger(LoginPhoneNumberActivity.class);
		
		// 编辑框
		userPwd = (EditText) this.findViewById(R.id.userPwd);
		//删除密码
		mClear2 = (ImageButton) this.findViewById(R.id.clearPwd);
		//隐藏不需要的控件
		this.findViewById(R.id.layout05).setVisibility(View.GONE);

		Button registerBtn = (Button) this.findViewById(R.id.registerBtn);
		registerBtn.setOnClickListener(new ResetPasswordOnClickListener());
		
		 userPwd.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		     // When AbStrUtil.isNumberLetter rejects the text, every non-alphanumeric character is
		     // removed, as in "ab#12" becoming "ab12". The setText call fires this watcher again
		     // with the cleaned text, which then passes, so it does not loop. The cursor is moved
		     // to the end and a toast explains the rejection.
		     String UserPwdString = userPwd.getText().toString().trim();

		     int l = UserPwdString.length();
		     if (l>0) {
		      mClear2.setVisibility(View.VISIBLE);
		      if(!AbStrUtil.isNumberLetter(UserPwdString)){
		       UserPwdString = UserPwdString.replaceAll("[^a-zA-Z0-9]", "");
		       userPwd.setText(UserPwdString);
		       UserPwdString = userPwd.getText().toString().trim();        		
		       //设置新的光标所在位置
		       userPwd.setSelection(UserPwdString.length());
		       AbToastUtil.showToast(FindPasswordActivity.this, R.string.error_name_expr);	
		      }
		      // Every change posts its own hide, and earlier posts are not cancelled, so the clear
		      // button disappears five seconds after the earliest pending change even while typing
		      // continues.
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
		   
		 
		 //清空密码框
		 mClear2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		     userPwd.setText("");
		    }
		   });
		 
	}
	
	// 重置密码按钮的监听接口
	public class ResetPasswordOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 取出密码
			String mStr_pwd = userPwd.getText().toString().trim();
			// 判断密码是否为空
			if (AbStrUtil.isEmpty(mStr_pwd)) {
				AbToastUtil.showToast(FindPasswordActivity.this, R.string.error_pwd);
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			} else if (AbStrUtil.strLength(mStr_pwd) < 6) {
				AbToastUtil.showToast(FindPasswordActivity.this,R.string.error_pwd_length1);
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			}else if (AbStrUtil.strLength(mStr_pwd) > 16) {
				AbToastUtil.showToast(FindPasswordActivity.this,R.string.error_pwd_length2);
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			}else if (isLetterDigit(mStr_pwd)==false) {
				AbToastUtil.showToast(FindPasswordActivity.this,"密码需同时包含数字和字母。");
				userPwd.setFocusable(true);
				userPwd.requestFocus();
				return;
			} else
			{
				resetpwd(strPhoneNumber,strVerifyCode,mStr_pwd);
			}
		}	
	}
	
	/**
	 * 重置密码(密码找回)
	 * @param mStr_name
	 * @param mverifyCode
	 * @param mStr_pwd
	 */
	public void resetpwd(String mStr_name,String mverifyCode,String mStr_pwd) 
	{
		// The dialog cannot be cancelled by the user; it is closed only in onFailure or onFinish.
		final ProgressDialog proDis = new ProgressDialog(
				FindPasswordActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在密码重置");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();
		
		//服务器的URL
		String url = "https://iot.example:5050/iot-esb/esb/app/user/resetpwd";
		// Every value put here must be a String, because the loop below casts each key and value
		// to String when copying them into params.
		Map<Object,Object> paramMap=new HashMap<Object,Object>();
		paramMap.put("phone",mStr_name);  
		paramMap.put("code",mverifyCode);
		// Only the MD5 of the trimmed password is sent, so the plain text never appears in the
		// request.
		paramMap.put("passWord",AbMd5.MD5(mStr_pwd));
		paramMap.put("appKey", "YOUR_APP_KEY");
		// The 8-character random nonce and the current timestamp are added before signing, so they
		// are covered by sig.
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		
		// The signature is computed over paramMap before sig is added to params, so sig itself is
		// not part of the signed data.
		String strSig=PublicSource.getSig(paramMap);
		
		//拼装请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		
		Set<Map.Entry<Object,Object>> set = paramMap.entrySet();
		for (Map.Entry<Object,Object> entry : set) 
		{
			params.put((String)entry.getKey(), (String)entry.getValue());
		}

		logger.info("密码重置发送："+url);
		
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// The request times out after 20 seconds (20 × 1000 ms).
		mAbHttpUtil.setTimeout(20 * 1000);
		
		//提交密码重置请求
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				// 获取数据Start ——显示进度条
				proDis.show();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// 对返回数据RESULT_JSON进行解析
				logger.info("密码重置返回："+content);

				// success is read as a string: "false" shows errorCode and errorMessage, "true"
				// shows a toast and closes the screen, and any other value does nothing. A missing
				// key makes getString throw JSONException, which the catch shows as a dialog.
				try {
					// 通过JSONObject获取相关的值
					JSONObject newsObject = new JSONObject(content);
					// 返回相关参数情况
					String success=newsObject.getString("success");
					if((success==null||success.equals("false")))
					{
						String errorCode=newsObject.getString("errorCode");//错误码
						String errorMessage=newsObject.getString("errorMessage");//错误消息
						AbDialogUtil.showAlertDialog(FindPasswordActivity.this,
								R.drawable.ic_alert,"密码重置","失败："+"\r\n"+errorCode+"\r\n"+errorMessage);
					} else if(success.equals("true")) 
					{
						AbToastUtil.showToast(FindPasswordActivity.this,"密码重置成功!\r\n请重新登录！");
						finish();
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(FindPasswordActivity.this,
							R.drawable.ic_alert,"密码重置","json:"+"\r\n"+e.getMessage());
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// The failure dialog shows the HTTP status, the response body and the error text,
				// each on its own line.
				proDis.dismiss();	
				AbDialogUtil.showAlertDialog(FindPasswordActivity.this,
						R.drawable.ic_alert,"密码重置","失败："+"\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}
			@Override
			public void onFinish() {
				// 获取数据finish-———关闭进度条
				proDis.dismiss();
			}
		});         
	}
	/**
	 * Returns true only if the string has at least one digit and one letter and also matches 6 to
	 * 16 ASCII letters or digits. Character.isLetter accepts non-ASCII letters, but the regex then
	 * rejects them. For example, "abc123" is true, "abcdef" is false because it has no digit, and
	 * "ab1" is false because it is too short.
	 */
	public static boolean isLetterDigit(String str) {
		boolean isDigit = false;// 定义一个boolean值，用来表示是否包含数字
		boolean isLetter = false;// 定义一个boolean值，用来表示是否包含字母
		for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
			if (Character.isDigit(str.charAt(i))) { // 用char包装类中的判断数字的方法判断每一个字符
				isDigit = true;
			} else if (Character.isLetter(str.charAt(i))) { // 用char包装类中的判断字母的方法判断每一个字符
				isLetter = true;
			}
		}
		String regex = "^[a-zA-Z0-9]{6,16}$";
		boolean isRight = isDigit && isLetter && str.matches(regex);
		return isRight;
	}
}
