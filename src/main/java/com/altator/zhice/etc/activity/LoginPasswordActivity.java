/*
 * Takes a password for a phone number passed in by the launching intent, checks it locally and
 * logs in by posting a signed parameter map to a login endpoint. On success it stores the returned
 * appId and token on the shared MyApplication, replaces the stored EtcUser row and calls
 * deviceList, which reuses those credentials to fetch bound devices and mirrors the first one into
 * SharedPreferences and the EtcDevice table. The preference "cookieRemember" decides whether the
 * saved "cookiePassword" is prefilled, and the checkbox keeps it in step with
 * application.userPasswordRemember. deviceList depends on appId and token, so the login handler
 * sets them before calling it.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbMd5;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.etc.util.UpdateUtil;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.model.EtcDevice;
import com.altator.zhice.model.EtcUser;
import com.altator.zhice.model.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginPasswordActivity extends FragmentActivity {
	
	private EditText userPwd = null;
	private Button btnLogin;
    private MyApplication application;
    private ImageButton  imgBtnFinish;
	private TextView tvTitle;
    private Logger logger;
    private ImageButton mClear2;
    /**
     * Raw text of the password box, captured on each login click after the view is read and before
     * validation.
     */
    private String mStrPwd = null;
	/**
	 * Phone number from the "PhoneNumber" intent extra; it is null when the extra is absent and is
	 * passed both to login and to the forgotten-password screen.
	 */
	private String mStrName;
    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView adds content, and the custom
	    // title layout can only be set after that, so these three calls must stay in this order.
	    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    this.setContentView(R.layout.passwordnumber);
	    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);  
		
	    imgBtnFinish = (ImageButton)this.findViewById(R.id.imgBtnFinish);
	    imgBtnFinish.setOnClickListener(new View.OnClickListener()
	    {
	    	public void onClick(View v) 
	        {
	    		LoginPasswordActivity.this.finish();
	    	}
	    });
	    tvTitle = (TextView)this.findViewById(R.id.tvTitle);
	    tvTitle.setText(R.string.im_login);
	    
	    application = (MyApplication)this.getApplication();
	    logger = LoggerFactory.getLogger(LoginPasswordActivity.class);
	    
	    userPwd = (EditText)this.findViewById(R.id.userPwd);
	    mClear2 = (ImageButton) this.findViewById(R.id.clearPwd);

	    CheckBox checkBox = (CheckBox)findViewById(R.id.login_check);
		checkBox.setChecked(true);
		//记住密码保存
		boolean remember = AbSharedUtil.getBoolean(this,"cookieRemember",true);
		AbSharedUtil.putBoolean(this,"cookieRemember",remember);
		application.userPasswordRemember = remember;

        //提交
	    btnLogin = (Button)this.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new LoginOnClickListener());

        Intent intent = this.getIntent();
        mStrName = intent.getStringExtra("PhoneNumber");

    	//忘记密码
        Button btnPwdFoget = (Button)this.findViewById(R.id.btnPwdFoget);
        btnPwdFoget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginPasswordActivity.this,
						FindPasswordFillValidActivity.class);
				intent.putExtra("PhoneNumber",mStrName);
				startActivity(intent);
				LoginPasswordActivity.this.finish();
			}
		});

		// Registered before the prefill below, so setChecked(false) there fires this listener,
		// which writes back the same false value.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AbSharedUtil.putBoolean(LoginPasswordActivity.this,"cookieRemember",isChecked);
				application.userPasswordRemember = isChecked;
			}
		});
		
		String password = AbSharedUtil.getString(this,"cookiePassword");
		// The key was already written in onCreate above, so this false default is never used and
		// the stored value decides the prefill.
		boolean userPwdRemember = AbSharedUtil.getBoolean(this,"cookieRemember",false);
		if(userPwdRemember)
		{
			userPwd.setText(password);
			checkBox.setChecked(true);
		}
		else
		{
			userPwd.setText("");
			checkBox.setChecked(false);
		}
		
        userPwd.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Reads the trimmed text on every change; a non-empty box shows the clear button and
            // an empty one hides it.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String str = userPwd.getText().toString().trim();
                int length = str.length();
                if (length > 0) {
                    mClear2.setVisibility(View.VISIBLE);
                    // When AbStrUtil.isNumberLetter rejects the text, every character outside a-z,
                    // A-Z and 0-9 is stripped. For example "ab#1" becomes "ab1" with the cursor
                    // moved to position 3. setText re-enters this watcher, and the loop ends
                    // because the cleaned text then passes the check.
                    if (!AbStrUtil.isNumberLetter(str))
                    {
                        str = str.replaceAll("[^a-zA-Z0-9]", "");
                        userPwd.setText(str);
                        str = userPwd.getText().toString().trim();
                        userPwd.setSelection(str.length());
                        AbToastUtil.showToast(LoginPasswordActivity.this,R.string.error_pwd_expr);
                    }

                    // Each edit posts its own runnable and none are cancelled, so the button is
                    // hidden five seconds after the earliest edit still pending.
                    mClear2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mClear2.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);
                } else {
                    mClear2.setVisibility(View.INVISIBLE);
                }

            }
        });

        this.mClear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text re-runs the watcher with length 0, which hides the clear
                // button.
                userPwd.setText("");
            }
        });
    }
	
	//登录按钮监听
	public class LoginOnClickListener implements View.OnClickListener{
		public void onClick(View v) 
		{
			// The listener is only attached to btnLogin, but it still checks the source view
			// before acting.
			if(v == btnLogin)
			{
				mStrPwd = userPwd.getText().toString();
                // Checks run in order: empty, then shorter than 6, then longer than 20, as counted
                // by AbStrUtil.strLength. A 5-character entry shows the first length error, and
                // only 6 to 20 characters reach login. Every failure refocuses the password box.
                if (AbStrUtil.isEmpty(mStrPwd))
                {
                	AbToastUtil.showToast(LoginPasswordActivity.this, R.string.error_pwd);
                	userPwd.setFocusable(true);
                	userPwd.requestFocus();
                }
                else if (AbStrUtil.strLength(mStrPwd) < 6)
                {
                	AbToastUtil.showToast(LoginPasswordActivity.this, R.string.error_pwd_length1);
                	userPwd.setFocusable(true);
                	userPwd.requestFocus();
                }
                else if (AbStrUtil.strLength(mStrPwd) > 20)
                {
                	AbToastUtil.showToast(LoginPasswordActivity.this, R.string.error_pwd_length2);
                	userPwd.setFocusable(true);
                	userPwd.requestFocus();
                }
                else
                {
                	String strName = mStrName;   
                	String strPwd = mStrPwd;
                	login(strName,strPwd);
                }
			}
		}
	}
    
    public void login(final String userName, final String password) {
    	
		// The dialog cannot be cancelled, so the user waits until onFailure or onFinish dismisses
		// it.
		final ProgressDialog proDis = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在登录");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://iot.example:5050/iot-esb/esb/app/user/login";  
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("phone", userName); 				// 参数
		// Only the MD5 hash of the password goes into the request.
		paramMap.put("passWord", AbMd5.MD5(password)); 	// 参数
		paramMap.put("pushId", application.pushId);		// 参数
		paramMap.put("imei", AbAppUtil.getIMEI(this));	// 参数
		paramMap.put("version",application.localsoftVersion);
		paramMap.put("appKey", "YOUR_APP_KEY");  				// 系统级参数
		paramMap.put("nonce", PublicSource.getRandomString(8)); // 系统级参数
		paramMap.put("timestamp", PublicSource.getNowTimeStamp()); // 系统级参数
		// The signature is computed over the complete map before "sig" is added, so the signature
		// is not part of its own input.
		String strSig=PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set set = paramMap.entrySet();
	    Iterator iter = set.iterator();
	    while (iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    // The casts need every key and value to be a String (or null), so anything added to
		    // paramMap must be a String for this copy to succeed.
		    String key =(String) entry.getKey();
		    String val = (String) entry.getValue();
		    params.put(key, val);
	    }
	    logger.info("登录发送：" + url);
		
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Applied to the instance returned by getInstance before the request is posted.
		mAbHttpUtil.setTimeout(20000);
		
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() 
        {
			   //获取数据成功会调用这里
			   public void onSuccess(int statusCode, String content) 
			   {
				   logger.info("登录返回：" + statusCode);
				   JSONObject newsObject;
				   try 
				   {
						newsObject = new JSONObject(content);
						// A missing "success" key makes getString throw, which the catch below
						// reports. A value other than "true" or "false" matches neither branch,
						// and only onFinish runs.
						String success = newsObject.getString("success");
						if(null == success || success.equals("false")){
							String errorCode = newsObject.getString("errorCode");
							String errorMessage = newsObject.getString("errorMessage");
							AbDialogUtil.showAlertDialog(LoginPasswordActivity.this, R.drawable.ic_alert,"登录", "失败：\r\n" + errorCode + "\r\n" + errorMessage);
						}
						else if(success.equals("true")){
							// appId and token must be stored before deviceList runs, because
							// deviceList reads them from the application object.
							application.appId = newsObject.getString("appId");
							application.token = newsObject.getString("token");
							application.upgrade = newsObject.getInt("upgrade");

							User user = new User();
							user.setUserName(userName);
							// The User passed to updateLoginParams holds the plain password, not
							// the hash that was sent.
							user.setPassword(password);
							user.setLoginUser(true);

							application.updateLoginParams(user);
							//保存数据库
							EtcUser.deleteAll(EtcUser.class);
							EtcUser etcUser = new EtcUser();
							etcUser.setUserName(userName);
							etcUser.setLoginUser(true);
							etcUser.save();

							application.bManualLogin = true;
							// deviceList only posts its request and returns, so the toast and the
							// update check below run before the device list arrives.
							deviceList();
							AbToastUtil.showToast(LoginPasswordActivity.this,"登录成功！"); 
							application.bManualLogin = true;
							// upgrade is set to 1 just before the test, so UpdateUtil.checkUpdate
							// always runs and the else branch, which would finish the activity
							// with RESULT_OK, is never reached.
							application.upgrade = 1;
							if(application.upgrade == 1){    
								UpdateUtil.checkUpdate(LoginPasswordActivity.this, true, true);/* 检查升级 */
							}
							else{
								setResult(RESULT_OK);
								LoginPasswordActivity.this.finish();
							}
						}
					} catch (JSONException e) {
						// Reached when the body is not valid JSON or a required key such as appId,
						// token or upgrade is missing.
						AbDialogUtil.showAlertDialog(LoginPasswordActivity.this, R.drawable.ic_alert,"登录", "json:\r\n" + e.getMessage());
					}
			   }  
			   //开始执行前
			   public void onStart() 
			   {   
				//显示进度框
			    proDis.show();
			   }
			   
			   //失败，调用
			   public void onFailure(int statusCode, String content,Throwable error) 
			   {
			    proDis.dismiss();	   
			    // The dialog is dismissed here and again in onFinish.
			    AbDialogUtil.showAlertDialog(LoginPasswordActivity.this, R.drawable.ic_alert,"登录", "失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			   }
			   
			   //完成后调用，失败，成功
			   public void onFinish() 
			   {
				//移除进度框
			    proDis.dismiss();	   
			   }
			  });
	}

    /**
     * Fetches the devices bound to the logged-in account, signed the same way as login but with
     * appId and token in place of the phone and password.
     */
    public void deviceList() {

		//获取我的设备列表
		String url = "https://iot.example:5050/iot-esb/esb/app/device/list";
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");  				// 系统级参数
		paramMap.put("nonce", PublicSource.getRandomString(8)); // 系统级参数
		paramMap.put("timestamp", PublicSource.getNowTimeStamp()); // 系统级参数
		String strSig=PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		// As in login, the signature covers the map without itself, and each value must be a
		// String for the copy below to succeed.
		params.put("sig", strSig);
		Set set = paramMap.entrySet();
		Iterator iter = set.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key =(String) entry.getKey();
			String val = (String) entry.getValue();
			params.put(key, val);
		}
		logger.info("获取我的设备列表发送：" + url);

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener()
		{
			//获取数据成功会调用这里
			public void onSuccess(int statusCode, String content)
			{
				logger.info("获取我的设备列表返回：" + statusCode + content);
				JSONObject newsObject;
				try
				{
					newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if(null == success || success.equals("false")){
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbToastUtil.showToast(LoginPasswordActivity.this, "获取我的设备列表失败：\r\n" + errorCode + "\r\n" + errorMessage);
					}
					else if(success.equals("true")) {
						// Read as a string first, so that a JSON null (which reads as "null"), an
						// empty string and an empty array "[]" can all be treated as no bound
						// device.
						String devices = newsObject.getString("devices");
						if(null == devices || devices.equals("null") || devices.equals("") || devices.equals("[]")){
							AbToastUtil.showToast(LoginPasswordActivity.this, "此账号未绑定智能ETC！");

							// Resets every device preference to an empty string or -1 and sets
							// isGetDeviceList to false, so the preferences no longer hold a device
							// from an earlier login.
							SharedPreferences settingPreferences = getSharedPreferences(
									AbAppConfig.SHARED_PATH, MODE_PRIVATE);
							SharedPreferences.Editor prefsEditor = settingPreferences
									.edit();

							prefsEditor.putBoolean("isGetDeviceList",false);
							prefsEditor.putString("niceName", "");
							prefsEditor.putString("iccid", "");
							prefsEditor.putString("registerTime", "");
							prefsEditor.putString("availableTime", "");
							prefsEditor.putString("bindTime", "");
							prefsEditor.putString("pic", "");
							prefsEditor.putString("carNum", "");
							prefsEditor.putInt("isDefault", -1);
							prefsEditor.putInt("bindId", -1);
							prefsEditor.putInt("terminalId", -1);
							prefsEditor.putInt("isOwn", -1);
							prefsEditor.putString("etcCardNum", "");
							prefsEditor.putString("imei", "");

							prefsEditor.commit();

							EtcDevice.deleteAll(EtcDevice.class);

						}
						else {
							// Only the element at index 0 is kept and any other devices are
							// ignored. If "devices" is not an array, getJSONArray throws and the
							// catch shows a toast.
							JSONArray deviceArray = newsObject.getJSONArray("devices");

							JSONObject tempJsonObject = deviceArray.getJSONObject(0);

							// Every field is required. A missing key throws before terminalId, the
							// preferences or the table are changed, so a partial record is never
							// stored.
							String niceName = tempJsonObject.getString("niceName");
							String iccid = tempJsonObject.getString("iccid");
							String registerTime = tempJsonObject.getString("registerTime");
							String availableTime = tempJsonObject.getString("availableTime");
							String bindTime = tempJsonObject.getString("bindTime");
							String pic = tempJsonObject.getString("pic");
							String carNum = tempJsonObject.getString("carNum");
							int isDefault = tempJsonObject.getInt("isDefault");
							int bindId = tempJsonObject.getInt("bindId");
							int terminalId = tempJsonObject.getInt("terminalId");
							int isOwn = tempJsonObject.getInt("isOwn");
							String etcCardNum = tempJsonObject.getString("etcCardNum");
							String imei = tempJsonObject.getString("imei");

							application.terminalId = terminalId;

							//保存在SharedPreferences设备信息
							SharedPreferences settingPreferences = getSharedPreferences(
									AbAppConfig.SHARED_PATH, MODE_PRIVATE);
							SharedPreferences.Editor prefsEditor = settingPreferences
									.edit();

							prefsEditor.putBoolean("isGetDeviceList",true);
							prefsEditor.putString("niceName", niceName);
							prefsEditor.putString("iccid", iccid);
							prefsEditor.putString("registerTime", registerTime);
							prefsEditor.putString("availableTime", availableTime);
							prefsEditor.putString("bindTime", bindTime);
							prefsEditor.putString("pic", pic);
							prefsEditor.putString("carNum", carNum);
							prefsEditor.putInt("isDefault", isDefault);
							prefsEditor.putInt("bindId", bindId);
							prefsEditor.putInt("terminalId", terminalId);
							prefsEditor.putInt("isOwn", isOwn);
							prefsEditor.putString("etcCardNum", etcCardNum);
							prefsEditor.putString("imei", imei);

							// commit writes synchronously on the calling thread, so the values are
							// on disk before the table is rewritten.
							prefsEditor.commit();

							//保存设备卡数据库
							EtcDevice.deleteAll(EtcDevice.class);

							EtcDevice etcDevice = new EtcDevice();

							etcDevice.setNiceName(niceName);
							etcDevice.setIccid(iccid);
							etcDevice.setRegisterTime(registerTime);
							etcDevice.setAvailableTime(availableTime);
							etcDevice.setBindTime(bindTime);
							etcDevice.setPic(pic);
							etcDevice.setCarNum(carNum);
							etcDevice.setIsDefault(isDefault);
							etcDevice.setBindId(bindId);
							etcDevice.setTerminalId(terminalId);
							etcDevice.setIsOwn(isOwn);
							etcDevice.setEtcCardNum(etcCardNum);
							etcDevice.setImei(imei);
							etcDevice.setIsGetDeviceList(true);

							etcDevice.save();
						}
					 }
				} catch (JSONException e) {
					// Uses a toast instead of a dialog, which would compete with the login result
					// shown by login.
					AbToastUtil.showToast(LoginPasswordActivity.this,  "获取我的设备列表json解析出错:\r\n" + e.getMessage());
				}
			}
			//开始执行前
			public void onStart()
			{
			}

			//失败，调用
			public void onFailure(int statusCode, String content,Throwable error)
			{
				// Network or HTTP failure only shows a toast; the login itself has already
				// succeeded at this point.
				AbToastUtil.showToast(LoginPasswordActivity.this, "获取我的设备列表失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}

			//完成后调用，失败，成功
			public void onFinish()
			{

			}
		});
	}
}
