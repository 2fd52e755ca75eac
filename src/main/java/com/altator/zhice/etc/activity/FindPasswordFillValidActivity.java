/*
 * Shows the phone number passed in the Intent and asks the server to send it an SMS verification
 * code, both when the screen opens and each time the resend text is tapped. Each request is signed
 * and posted asynchronously. tv_yzm is used as the resend control and also shows a 60-second
 * countdown. The typed code is only checked for format here; the phone number, code and bRegister
 * flag are then handed to FindPasswordActivity, and this screen closes.
 */
package com.altator.zhice.etc.activity;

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
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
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

public class FindPasswordFillValidActivity  extends FragmentActivity{	
	//日志对象
    private Logger logger;
    /** 返回按钮*/
	private ImageButton imgBtnFinish;
	private TextView tvTitle;
	private MyApplication application;
	private TextView tvPhoneNum;
	/**
	 * Comes from the "PhoneNumber" extra; it is displayed, sent in every SMS request and passed on
	 * to the next screen.
	 */
	private String strPhoneNumber;
	private EditText verifyCode = null;
	private AbTitleBar mAbTitleBar = null;
	private EditText etVerifyCode;
	/**
	 * Read from the "bRegister" extra, defaulting to false when the extra is absent; it is only
	 * passed through to the next screen unchanged.
	 */
	private boolean bRegister;
	/**
	 * Serves both as the resend button and as the text the countdown timer updates.
	 */
	private TextView tv_yzm;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
        // custom title is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.etcfillvalid);
		//自定义标题
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);		
		//按钮=============
		imgBtnFinish = (ImageButton)findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				FindPasswordFillValidActivity.this.finish();
			}
		});
		//标题=======================
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("手机号验证");
		//全局变量
		application = (MyApplication)getApplication();
		//取得传入参数
		Intent	intent =getIntent();
		bRegister = intent.getBooleanExtra("bRegister", false);
		strPhoneNumber = intent.getStringExtra("PhoneNumber");
		//获取日志记录器对象 
		logger = LoggerFactory.getLogger(FindPasswordActivity.class);
		findViewById(R.id.layout05).setVisibility(View.GONE);
		//电话==========================
		tvPhoneNum = (TextView)findViewById(R.id.tvPhoneNum);
		tvPhoneNum.setText(strPhoneNumber);
		//验证码=============================
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		//验证码重新获取=============================
		tv_yzm = (TextView) findViewById(R.id.tv_yzm);

		
    	// A total of 60000 ms with a 1000 ms tick gives 60 one-second steps. The countdown starts
    	// before the request is sent, so it runs even if sending fails.
    	CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_yzm, 60000, 1000);
    	mCountDownTimerUtils.start();
		// 初次获取
    	smsSend(strPhoneNumber);    	
		//重新获取验证码===============================
		tv_yzm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
		    	// Every tap creates and starts a new 60-second timer on the same TextView, then
		    	// requests another code for the same number.
		    	CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(tv_yzm, 60000, 1000);
		    	mCountDownTimerUtils.start();
				smsSend(strPhoneNumber);
			}
		});
    	//下一步=====================================
		Button btnNext2 = (Button) findViewById(R.id.btnNext2);
		btnNext2.setOnClickListener(new Next2OnClickListener());
    }
    /**
     * Builds four parameters (phone, appKey, an 8-character random nonce and the current
     * timestamp) and signs them with PublicSource.getSig. It posts the signature together with
     * those same four values and handles the reply in callbacks. The method returns before the
     * reply arrives.
     */
    public void smsSend(String strphone) {
  	    String url="https://api.service.example:5050/iot-esb/esb/app/sms/send";
  	    //签名参数==================
	    String strSig="";
	    Map<Object,Object> paramMap= new HashMap<Object,Object>();
	    paramMap.put("phone", strphone);
	    paramMap.put("appKey", "YOUR_APP_KEY");
	    paramMap.put("nonce",PublicSource.getRandomString(8));
	    paramMap.put("timestamp",PublicSource.getNowTimeStamp());
	    //生成签名==============================
	    strSig=PublicSource.getSig(paramMap);		 
  	    //生成POST参数==========================
	    AbRequestParams params  = new AbRequestParams();  
	    // The signature is computed over paramMap only, so "sig" is not one of the signed values.
	    params.put("sig", strSig);
	    //得到参数的Set对象
	    Set<Entry<Object, Object>> set = paramMap.entrySet(); 
	    for (Entry<Object, Object> entry : set) 
		{								
		    // These casts hold because every value placed in paramMap above is a String; a value
		    // of any other type would throw ClassCastException.
		    params.put((String)entry.getKey(), (String)entry.getValue());
		}
	    logger.info("短信下发发送：" + params.getParamString());
		//取得AbHttpUtil实例============================
	    AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
	    //设置超时
	    mAbHttpUtil.setTimeout(20000);
	    //开始POST方法===========================  
	    mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
	        //执行成功时调用
	        @Override
			public void onSuccess(int statusCode, String content) {	
	     	    logger.info("短信下发返回："+content);
	            try {
	            	JSONObject newsObject = new JSONObject(content);
	            	String success = newsObject.getString("success");
	            	// Only a "success" value of "false" shows the server's errorCode and
	            	// errorMessage. A value of "true" needs no further action, and any other value
	            	// is silently ignored.
	            	if (success==null||success.equals("false"))
	            	{
	            		String errorCode = newsObject.getString("errorCode");
	            		String errorMessage = newsObject.getString("errorMessage");            		
	            		AbToastUtil.showToast(FindPasswordFillValidActivity.this, "获取验证码失败：\r\n" + errorCode + "\r\n" + errorMessage);
	            	}
	            	else if (success.equals("true"))
	            	{
	            	}
				} catch (JSONException e) {
					// Any parse problem lands here, including a missing "success", "errorCode" or
					// "errorMessage" key, because getString throws when the key is absent.
					AbToastUtil.showToast(FindPasswordFillValidActivity.this, "获取验证码失败：\r\njson:" + e.getMessage());
				}		
	        }
	        @Override
			public void onStart() {
		    }
	        @Override
	        //执行出错时调用
	        public void onFailure(int statusCode, String content, Throwable error) {
	     	    // Called for transport or HTTP failures; the status, body and exception are all
	     	    // shown to the user and logged.
	     	    AbToastUtil.showToast(FindPasswordFillValidActivity.this, "获取验证码失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
	     	    logger.info("短信下发出错返回：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
	        }
	        @Override
			public void onFinish() {
	        }
	    });
	}
    /**
     * Checks the code in a fixed order: not empty, then letters and digits only, then at least 4
     * and at most 6 characters. The first rule that fails shows a toast, focuses the field and
     * stops. For example, "12-34" fails the letter/digit rule, "12a" fails the minimum length, and
     * "12ab5" passes every check.
     */
    public class Next2OnClickListener implements OnClickListener{
 		@Override
 		public void onClick(View v) {
 	    	//验证码=======================================
 	    	String strVerifyCode=etVerifyCode.getText().toString().trim();
 			if (TextUtils.isEmpty(strVerifyCode)) {
 				AbToastUtil.showToast(FindPasswordFillValidActivity.this,"验证码不能为空！");
 				etVerifyCode.setFocusable(true);
 				etVerifyCode.requestFocus();
 				return;
 			}else if(!AbStrUtil.isNumberLetter(strVerifyCode)){
 				AbToastUtil.showToast(FindPasswordFillValidActivity.this,"验证码只能是数字或字母！");
 				etVerifyCode.setFocusable(true);
 				etVerifyCode.requestFocus();
 				return;
 			}else if(AbStrUtil.strLength(strVerifyCode)<4){
 				AbToastUtil.showToast(FindPasswordFillValidActivity.this,"验证码长度不能小于4！");
 				etVerifyCode.setFocusable(true);
 				etVerifyCode.requestFocus();
 				return;
 			}else if(AbStrUtil.strLength(strVerifyCode)>6){
 				AbToastUtil.showToast(FindPasswordFillValidActivity.this,"验证码长度不能大于6！");
 				etVerifyCode.setFocusable(true);
 				etVerifyCode.requestFocus();
 				return;
 			}
 			//转到下一步页面==============
 			Intent intent=new Intent(FindPasswordFillValidActivity.this,FindPasswordActivity.class);
 			intent.putExtra("PhoneNumber", strPhoneNumber);
 			intent.putExtra("VerifyCode", strVerifyCode);
 			intent.putExtra("bRegister", bRegister);
 			startActivity(intent);
 			//结束这个界面
 			FindPasswordFillValidActivity.this.finish();
 		}
     }
}
