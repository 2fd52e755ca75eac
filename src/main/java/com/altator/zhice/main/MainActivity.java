/*
 * Acts as the app's main screen, hosting a MainFragment and linking its buttons to the ETC card,
 * trade history and login screens. On creation it keeps a push registration id, tries an automatic
 * login, and, at most once per stored day, gets one location fix to fetch a weather forecast. A
 * successful login runs three signed POST calls in order: login, then deviceList, then
 * deviceEtcInfo, with each step started from the previous one's success callback. The steps share
 * state through the MyApplication fields (appId, token, terminalId) and through the
 * shared-preferences file at AbAppConfig.SHARED_PATH, which the fragment and other screens read
 * later.
 */
package com.altator.zhice.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.ab.activity.AbActivity;
import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbAppUtil;
import com.ab.util.AbMd5;
import com.ab.util.AbSharedUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.slidingmenu.SlidingMenu;
import com.ab.view.titlebar.AbTitleBar;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalWeatherForecast;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.altator.zhice.R;
import com.altator.zhice.etc.activity.EtcCard0Activity;
import com.altator.zhice.etc.activity.EtcCardActivity;
import com.altator.zhice.etc.activity.HisTradeActivity;
import com.altator.zhice.etc.activity.LoginPhoneNumberActivity;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.etc.util.UpdateUtil;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.model.EtcDevice;
import com.altator.zhice.model.EtcUser;
import com.altator.zhice.model.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also receives AMap location fixes and weather-search results, which arrive as callbacks on this
 * instance.
 */
public class MainActivity extends AbActivity implements WeatherSearch.OnWeatherSearchListener,AMapLocationListener{
	
	private AbTitleBar mAbTitleBar = null;
	private MainFragment mMainFragment = null;
	
	/**
	 * Request code passed to startActivityForResult whenever a gated action needs the user to log
	 * in first.
	 */
	public final int LOGIN_CODE = 0;
	public final int FRIEND_CODE = 1;
	public final int CHAT_CODE = 2;
	private Logger logger;
	private MyApplication application;
	private SlidingMenu menu;
	private MsgReceiver msgReceiver;

	/**
	 * Preferences file at AbAppConfig.SHARED_PATH; it holds the push id and the EtcIssuerProvince
	 * value that paly_login1 checks.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * City from the last successful location fix; it is the only input to the weather query.
	 */
	private String g_city;
	/**
	 * Created only when the daily weather refresh is due, so it stays null on other launches;
	 * onDestroy checks for that.
	 */
	private AMapLocationClient mlocationClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.sliding_menu_content);
		
		// The cast assumes the application object is a MyApplication; login state and tokens are
		// read from and written to it.
		application = (MyApplication) abApplication;
		mAbTitleBar = this.getTitleBar();
		mAbTitleBar.setTitleText(R.string.app_name);
		mAbTitleBar.setLogo(R.drawable.button_selector_menu);
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bg);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		mAbTitleBar.setLogoLine(R.drawable.line);
		// The title bar is set up fully and then hidden, so this screen shows only the fragment
		// content.
		mAbTitleBar.setVisibility(View.GONE);

		logger = LoggerFactory.getLogger(MainActivity.class);
		mSharedPreferences = this.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);

		// The fragment is kept in a field because the button handlers, back handling and the
		// network callbacks all call into it.
		mMainFragment = new MainFragment();
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.content_frame, mMainFragment).commit();

		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}		
		});
		initTitleRightLayout();

		// A non-empty registration id is saved so that later launches have a value even before the
		// push service has registered.
		application.pushId = JPushInterface.getRegistrationID(application);
		// 获取pushId 并持有
		if ((application.pushId != null) && !application.pushId.equals("")) {
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("pushId", application.pushId);
			mEditor.commit();
		} else {
			// When no id is returned and none was saved before, the fixed default here is what is
			// sent as pushId at login.
			application.pushId = mSharedPreferences.getString("pushId", "123");
		}
		logger.info("application.pushId:" + application.pushId);

		// Runs before the receiver is registered, so the login request goes out with the pushId
		// found above.
		autoLogin();
		msgReceiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.jpush.android.intent.REGISTRATION");
		// Must stay paired with the unregisterReceiver call in onDestroy; unregistering a receiver
		// that was never registered throws.
		registerReceiver(msgReceiver, intentFilter);
		
		// strDay06 holds the day of the last stored forecast and is written by
		// onWeatherForecastSearched. When it equals today's value, no location is requested at
		// all.
		String strDay06 = this.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE).
				getString("strDay06", "2018-10-10");
		String strNowDay06 = PublicSource.getSysNowTime06();
		
		if(!strNowDay06.equals(strDay06)){
			mlocationClient = new AMapLocationClient(this);
	        //初始化定位参数
	        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
	        //设置定位监听
	        mlocationClient.setLocationListener(this);
	        //设置为高精度定位模式
	        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
	        //设置定位间隔,单位毫秒
	        mLocationOption.setInterval(2000);
	        //设置定位参数
	        mlocationClient.setLocationOption(mLocationOption);
			// Fixes keep coming every 2000 ms until onLocationChanged gets one without error and
			// stops the client.
			mlocationClient.startLocation();
			
		}
	}	
	/**
	 * Handler for a layout click. A logged-in user goes to one of two card screens, chosen by the
	 * saved EtcIssuerProvince; anyone else is sent to login.
	 */
	public void paly_login1(View view){
		if(application.isLogin){
			
			// The value is filled in only by deviceEtcInfo, so it is empty until a login has found
			// a bound device whose ETC info came back.
			String EtcIssuerProvince = mSharedPreferences.getString("EtcIssuerProvince","");
			if(!EtcIssuerProvince.equals("")){
				Intent intent = new Intent(this,
						EtcCardActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(this,
						EtcCard0Activity.class);
				startActivity(intent);
			}
			
		}
		else{
			toLogin(LOGIN_CODE);
		}
		
	}
	/**
	 * Opens the trade history screen for a logged-in user; otherwise it asks for login.
	 */
	public void paly_login2(View view){
		
		if(application.isLogin){
			Intent intent = new Intent(this,
					HisTradeActivity.class);
			startActivity(intent);
		}else{
			toLogin(LOGIN_CODE);
		}
	}
	/**
	 * This handler and paly_login21 do the same thing: when logged in they hand the action to the
	 * fragment's etcFuntion.
	 */
	public void paly_login3(View view){
		if(application.isLogin){
			mMainFragment.etcFuntion();
		} else {
			toLogin(LOGIN_CODE);
		}	
	}
	public void paly_login21(View view){
		if(application.isLogin){
			mMainFragment.etcFuntion();
		}else{
			toLogin(LOGIN_CODE);
		}
	}
    @Override
    protected void onDestroy() {
    	// The client exists only if the daily location request was started in onCreate.
    	if (mlocationClient != null) {
    		mlocationClient.onDestroy();
    	}
    	unregisterReceiver(msgReceiver);
    	super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent){  
    	toByIntent(intent);
    	super.onNewIntent(intent);  
    }  
    public void toByIntent(Intent intent){
    }
	
	/**
	 * Uses the name, password and remember flag saved under the cookie keys. It logs in again only
	 * if the remember flag is set and the app is not already logged in.
	 */
	public void autoLogin() {
		String name = AbSharedUtil.getString(MainActivity.this, "cookieName");
		String password = AbSharedUtil.getString(MainActivity.this, "cookiePassword");
		boolean userPwdRemember = AbSharedUtil.getBoolean(MainActivity.this, "cookieRemember", false);
		logger.debug("autoLogin(application.isLogin): " + application.isLogin);
		logger.debug("autoLogin(userPwdRemember): " + userPwdRemember);
		if (!application.isLogin && userPwdRemember) {
			login(name, password);
		} 

	}
	/**
	 * Swaps any right-hand title views for the more-button layout. The title bar is hidden, so
	 * this has no visible effect until it is shown.
	 */
	private void initTitleRightLayout() {
		mAbTitleBar.clearRightView();
		View rightViewMore = mInflater.inflate(R.layout.more_btn, null);
		mAbTitleBar.addRightView(rightViewMore);
	}
	
	/**
	 * Exit flag that is armed by a first back press and disarmed by a 2000 ms timer.
	 */
	private Boolean isExit = false;
	@Override
	public void onBackPressed() {
		// Back is handled here only when the fragment allows it; when canBack is false the press
		// is swallowed.
		if (mMainFragment.canBack()) {
			if (!isExit) {
				isExit = true;
				AbToastUtil.showToast(MainActivity.this, "再按一次退出程序");
				// Example: a first press at t=0 shows the toast, and a second press at t=1500 ms
				// leaves. A second press at t=2500 ms only shows the toast again, because the
				// timer has already reset the flag.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			} else {
				// Login state is cleared before the activity finishes.
				application.isLogin = false;
				super.onBackPressed();
			}
		}
	}
	public void updateMenu() {
	}
	/**
	 * Replaces whatever occupies content_frame and closes the sliding menu if one is set and open.
	 */
	public void showFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		if (menu != null && menu.isMenuShowing()) {
			menu.showContent();
		}
	}

	/**
	 * The result comes back through onActivityResult with the given request code.
	 */
	public void toLogin(int requestCode) {
		Intent loginIntent = new Intent(this, LoginPhoneNumberActivity.class);
		startActivityForResult(loginIntent, requestCode);

	}
	// 退出登录
	public void loginout(){
		String url ="https://backend.example:5050/iot-esb/esb/app/user/loginout";

		// Every value is put into the map as a String, because the copy loop below casts each key
		// and value to String.
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce",PublicSource.getRandomString(8));
		paramMap.put("timestamp",PublicSource.getNowTimeStamp());
		// The signature is worked out from the plain parameters before "sig" itself is added, so
		// "sig" is not part of what it covers.
		String strSig = PublicSource.getSig(paramMap);
		
		AbRequestParams params = new AbRequestParams(); 
		params.put("sig", strSig);
		
		// After the signature, every signed parameter is copied into the request as well, so the
		// server gets the same values the signature was built from.
		Iterator<Entry<Object, Object>> it = paramMap.entrySet().iterator();  
		while (it.hasNext()) {  
			Entry<Object, Object> entry = it.next();  
			params.put((String) entry.getKey(),
					(String) entry.getValue());	
		}
		logger.info("登出发送："+params.getParamString());
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this) ;
		// The shared AbHttpUtil instance is used here, so this 20000 ms timeout also applies to
		// later requests made through it.
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("登出返回："+content);
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				logger.info("登出出错返回：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}
			@Override
			public void onFinish() {
			}
		});
	}
	/**
	 * Starts the chain: a success response here calls deviceList, and that in turn calls
	 * deviceEtcInfo.
	 */
	public void login(final String userName, final String password) {
		// The dialog is shown now and again in onStart, and it cannot be cancelled by the user.
		// onFinish always dismisses it, and onFailure dismisses it too.
		final ProgressDialog proDis = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT); 
		proDis.setTitle("正在登录"); 
		proDis.setMessage("请耐心等待...");    
		proDis.setCancelable(false);  
		proDis.show();

		String url ="https://backend.example:5050/iot-esb/esb/app/user/login";
		
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("phone", userName);
		// The password is sent only as its MD5 hash; the plain value is kept for the User record
		// saved below.
		paramMap.put("passWord", AbMd5.MD5(password));
		paramMap.put("pushId", application.pushId);  
		paramMap.put("imei", AbAppUtil.getIMEI(this));
		paramMap.put("version", application.localsoftVersion);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce",PublicSource.getRandomString(8));
		paramMap.put("timestamp",PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);
		
		AbRequestParams params = new AbRequestParams(); 
		params.put("sig", strSig);
		
		Iterator<Entry<Object, Object>> it = paramMap.entrySet().iterator();  
		while (it.hasNext()) {  
			Entry<Object, Object> entry = it.next();  
			params.put((String) entry.getKey(),
					(String) entry.getValue());	
		}
		logger.info("登录发送："+url);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this) ;
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				proDis.show();
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("登录返回："+statusCode+content);
				try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					// org.json's getString throws on a missing key, so a response without
					// "success" goes to the JSONException toast. A value other than "true" or
					// "false" is ignored silently.
					if (( success == null ) || success.equals("false") ){
						//如果接口调用没有成功，err显示错误信息
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");	
						AbToastUtil.showToast(MainActivity.this, "登录失败：\r\n" + errorCode + "\r\n" + errorMessage);
					}else if(success.equals("true")){
						// appId and token returned here are the credentials that loginout,
						// deviceList and deviceEtcInfo all send.
						application.appId = newsObject.getString("appId");
						application.token = newsObject.getString("token");
						application.upgrade = newsObject.getInt("upgrade");
						//记住用户名和密码
						User user = new User();
						
			            	user.setUserName(userName);
			            	user.setPassword(password);
			            	user.setLoginUser(true);		//记录当前登录用户
			            	
							// The user record passed here includes the plain password.
							application.updateLoginParams(user);
						//对用户名先删除后插入存储
						EtcUser.deleteAll(EtcUser.class);
						EtcUser etcUser = new EtcUser();
						etcUser.setUserName(userName);
						etcUser.setLoginUser(true);
						etcUser.save();
						
						// Started before the success toast; its own network result comes later in
						// its own callback.
						deviceList();
						AbToastUtil.showToast(MainActivity.this, "登录成功！");
						// Setting this to 1 overrides the server's value, so the update check
						// always runs and the setResult branch is not taken.
						application.upgrade = 1;	//始终检查升级
						if (application.upgrade == 1){
							UpdateUtil.checkUpdate(MainActivity.this, false, false);

						}else{
							setResult(RESULT_OK);
						}
						updateMenu();
					}		
				} catch (JSONException e) {
					AbToastUtil.showToast(MainActivity.this, "登录出错json:\r\n" + e.getMessage());
				}				
			}
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(MainActivity.this, "登录失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
				proDis.dismiss();
			}
			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});
	}	
	//设备列表功能
	 public void deviceList(){
    	String url ="https://backend.example:5050/iot-esb/esb/app/device/list";

		// Signed the same way as login, using the appId and token stored by the last successful
		// login.
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce",PublicSource.getRandomString(8));
		paramMap.put("timestamp",PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);
		
		AbRequestParams params = new AbRequestParams(); 
		params.put("sig", strSig);
		
		Iterator<Entry<Object, Object>> it = paramMap.entrySet().iterator();  
		while (it.hasNext()) {  
			Entry<Object, Object> entry = it.next();  
			params.put((String) entry.getKey(),
					(String) entry.getValue());	
		}
		logger.info("获取我的设备列表发送："+params.getParamString());
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this) ;
		mAbHttpUtil.setTimeout(20000);
	  	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
		  	@Override
		  	public void onStart() {
		  	}
		  	@Override
		  	public void onSuccess(int statusCode, String content) {
		  		logger.info("获取我的设备列表返回："+statusCode+content);
		  		try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if (( success == null ) || success.equals("false") ){
						//如果接口调用没有成功，err显示错误信息
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");	
						AbToastUtil.showToast(MainActivity.this, "获取我的设备列表失败：\r\n" + errorCode + "\r\n" + errorMessage);
					}else if(success.equals("true")){
						//可能device为空
						String devices = newsObject.getString("devices");
						// getString returns an array in its text form, so an empty device array
						// arrives as "[]", and a JSON null arrives as "null". Either case resets
						// every device key to "" or -1 and empties the EtcDevice table.
						if ((devices == null)||devices.equals("null")||devices.equals("[]")){
							//此账号未绑定智能ETC
							AbToastUtil.showToast(MainActivity.this, "此账号未绑定智能ETC！");
							SharedPreferences.Editor mEditor = getSharedPreferences(AbAppConfig.SHARED_PATH,
									MODE_PRIVATE).edit();
							mEditor.putBoolean("isGetDeviceList", false);
							mEditor.putString("niceName", "");
							mEditor.putString("iccid", "");
							mEditor.putString("registerTime", "");
							mEditor.putString("availableTime", "");
							mEditor.putString("bindTime", "");
							mEditor.putString("pic", "");
							mEditor.putString("carNum", "");
							mEditor.putInt("isDefault", -1);
							mEditor.putInt("bindId", -1);
							mEditor.putInt("terminalId", -1);
							mEditor.putInt("isOwn", -1);	
							mEditor.putString("etcCardNum", "");
							mEditor.putString("imei", ""); 
							mEditor.commit();
							EtcDevice.deleteAll(EtcDevice.class);
						}else{
							// Only the first device in the array is used; any others are ignored.
							JSONArray devicesJsonArray = newsObject.getJSONArray("devices");
							// Any of the fields read below that is missing throws JSONException,
							// and then nothing is stored.
							JSONObject devicesObject = devicesJsonArray.getJSONObject(0);
							String niceName = devicesObject.getString("niceName");
							String iccid = devicesObject.getString("iccid");
							String registerTime = devicesObject.getString("registerTime");
							String availableTime = devicesObject.getString("availableTime");
							String bindTime = devicesObject.getString("bindTime");
							String pic = devicesObject.getString("pic");
							String carNum = devicesObject.getString("carNum");
							int isDefault = devicesObject.getInt("isDefault");
							int bindId = devicesObject.getInt("bindId");
							int terminalId = devicesObject.getInt("terminalId");
							int isOwn = devicesObject.getInt("isOwn");
							String etcCardNum = devicesObject.getString("etcCardNum");	
							String imei = devicesObject.getString("imei");
							//全局变量存储相关数据
							application.terminalId = terminalId;	
							//使用共享参数
							SharedPreferences mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH,
									MODE_PRIVATE);
							SharedPreferences.Editor mEditor = mSharedPreferences.edit();	
							// The same device values are written both to preferences and, below,
							// to a one-row EtcDevice table.
							mEditor.putBoolean("isGetDeviceList", true);	//获取到了设备列表
							mEditor.putString("niceName", niceName);
							mEditor.putString("iccid", iccid);
							mEditor.putString("registerTime", registerTime);
							mEditor.putString("availableTime", availableTime);
							mEditor.putString("bindTime", bindTime);
							mEditor.putString("pic", pic);
							mEditor.putString("carNum", carNum);
							mEditor.putInt("isDefault", isDefault);
							mEditor.putInt("bindId", bindId);
							mEditor.putInt("terminalId", terminalId);
							mEditor.putInt("isOwn", isOwn);	
							mEditor.putString("etcCardNum", etcCardNum);
							mEditor.putString("imei", imei); 
							mEditor.commit();
							
							//使用数据库存储上一次显示的电子ETC信息
							EtcDevice.deleteAll(EtcDevice.class);
							
							// The table was emptied just above, so it again holds only this
							// device.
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
							
							// Runs only when a device was found, because it needs the terminalId
							// that was stored just above.
							deviceEtcInfo();
						}							
					}	
		  		} catch (JSONException e) {
		  			AbToastUtil.showToast(MainActivity.this, "获取我的设备列表json解析出错:\r\n" + e.getMessage());
		  		}		
		  	}  	
		  	@Override
		  	public void onFailure(int statusCode, String content, Throwable error) {
		  	  AbToastUtil.showToast(MainActivity.this, "获取我的设备列表失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
		  	}
		  	@Override
		  	public void onFinish() {
		  	}
	  	});
   	
	 }
	 
	 //获取设备ETC信息
	 public void deviceEtcInfo(){
    	String url ="https://backend.example:5050/iot-esb/esb/app/device/etc/info";

		Map<Object, Object> paramMap = new HashMap<Object, Object>();		
		// terminalId is an int, so it is turned into a String first; the copy loop's String cast
		// would throw on an Integer.
		paramMap.put("terminalId", String.valueOf(application.terminalId));
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce",PublicSource.getRandomString(8));
		paramMap.put("timestamp",PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);
		
		AbRequestParams params = new AbRequestParams(); 
		params.put("sig", strSig);
		
		Iterator<Entry<Object, Object>> it = paramMap.entrySet().iterator();  
		while (it.hasNext()) {  
			Entry<Object, Object> entry = it.next();  
			params.put((String) entry.getKey(),
					(String) entry.getValue());	
		}
		logger.info(" 获取ETC信息发送："+params.getParamString());
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this) ;
		mAbHttpUtil.setTimeout(20000);
	  	mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
		  	@Override
		  	public void onStart() {
		  	}
		  	@Override
		  	public void onSuccess(int statusCode, String content) {
		  		logger.info(" 获取ETC信息返回："+statusCode+content);
		  		try {
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if (( success == null ) || success.equals("false") ){
						//如果接口调用没有成功，err显示错误信息
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");	
						AbToastUtil.showToast(MainActivity.this, " 获取ETC信息失败：\r\n" + errorCode + "\r\n" + errorMessage);
					}else if(success.equals("true")){
						
						String seq = newsObject.getString("seq");
						String no = newsObject.getString("no");
						String status = newsObject.getString("status");
						String remain = newsObject.getString("remain");
						String province = newsObject.getString("province");
						String etcCarNo = newsObject.getString("etcCarNo");
						String type = newsObject.getString("type");
						
						//使用共享参数
						SharedPreferences mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH,
								MODE_PRIVATE);
						SharedPreferences.Editor mEditor = mSharedPreferences.edit();			
				           	             
						mEditor.putString("seq", seq);
						mEditor.putString("no", no);
						mEditor.putString("status", status);
						mEditor.putString("remain", remain);
						mEditor.putString("province", province);
						mEditor.putString("etcCarNo", etcCarNo);
						// The province is saved twice. The EtcIssuerProvince copy is what
						// paly_login1 checks to choose between the two card screens.
						mEditor.putString("EtcIssuerProvince", province);
						mEditor.putString("type", type);
						
						mEditor.commit();		
						// The fragment is refreshed only after the commit, so it reads the new
						// values.
						if (mMainFragment != null)
							mMainFragment.reflashImgBtnEtcIssuerSelect();
					}	
		  		} catch (JSONException e) {
				  AbToastUtil.showToast(MainActivity.this, " 获取ETC信息json解析出错:\r\n" + e.getMessage());
		  		}		
		  	}  	
		  	@Override
		  	public void onFailure(int statusCode, String content, Throwable error) {
		  	  AbToastUtil.showToast(MainActivity.this, " 获取ETC信息失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
		  	}
		  	@Override
		  	public void onFinish() {
		  	}
	  	});
   	
	 }
	
	
	//推送消息广播接受者
	
		public class MsgReceiver extends BroadcastReceiver{

			/**
			 * Fires for the push-registration broadcast registered in onCreate. It only logs the
			 * action and the extras; pushId is not updated here.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				String strReceive = intent.getAction();
				logger.info("strReceive = "+strReceive);
				Bundle bundle = intent.getExtras();
				logger.info("bundle = "+bundle);
			}
		}

		@Override
		public void onWeatherForecastSearched(	LocalWeatherForecastResult weatherForecastResult, int rCode) {
			// Only a result code of 1000 with a forecast present is handled; any other result is
			// dropped without a message.
			if (rCode == 1000) {
		            if (weatherForecastResult != null&& weatherForecastResult.getForecastResult() != null) {
		            	LocalWeatherForecast weatherFore = weatherForecastResult
		                        .getForecastResult();
		            	String strCity = weatherFore.getCity();
		                // Index 0 is the first entry in the forecast list; its day weather and its
		                // day and night temperatures are what get stored.
		                String strDayWeather = weatherFore.getWeatherForecast().get(0).getDayWeather();
		                String strDayTemp = weatherFore.getWeatherForecast().get(0).getDayTemp();
		                String strNightTemp = weatherFore.getWeatherForecast().get(0).getNightTemp();
						String strDay06 = PublicSource.getSysNowTime06();
						SharedPreferences.Editor mEditor = getSharedPreferences(AbAppConfig.SHARED_PATH,
									MODE_PRIVATE).edit();
						mEditor.putString("strCity", strCity);
						mEditor.putString("strDayWeather", strDayWeather);
						mEditor.putString("strDayTemp", strDayTemp);
						mEditor.putString("strNightTemp", strNightTemp);
						// Saving today's day value here stops onCreate from starting location
						// again until the day changes.
						mEditor.putString("strDay06", strDay06);
						mEditor.commit();
						// The fragment is told to refresh after the commit, so it reads the new
						// weather keys.
						if (mMainFragment != null)
							mMainFragment.activityChangeFragment("");

		            }
		        }
		}

		@Override
		public void onWeatherLiveSearched(LocalWeatherLiveResult weatherLiveResult, int rCode) {
			
		}
		
		/**
		 * 定位结果回调
		 * @param amapLocation 位置信息类
		 */
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// An error code of 0 means the fix succeeded. Any other code shows a toast and leaves
			// the client running, so the next fix 2000 ms later tries again.
			if (amapLocation != null) {
				if (amapLocation.getErrorCode() == 0) {
					g_city = amapLocation.getCity();//城市信息
					
					// A forecast search for the city just found; its result arrives in
					// onWeatherForecastSearched.
					WeatherSearchQuery mquery = new WeatherSearchQuery(g_city, WeatherSearchQuery.WEATHER_TYPE_FORECAST);
					WeatherSearch mweathersearch=new WeatherSearch(this);
					mweathersearch.setOnWeatherSearchListener(this);
					mweathersearch.setQuery(mquery);
					mweathersearch.searchWeatherAsyn(); //天气预报异步搜索
					// After the first good fix the client is stopped and destroyed, so only one
					// weather search starts. onDestroy may call onDestroy on it a second time.
					if (mlocationClient!=null){
						mlocationClient.stopLocation();
						mlocationClient.onDestroy();					
					}
				} 
				else {
					//定位失败
					String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
					// A toast is shown for each failed fix while retries continue.
					AbToastUtil.showToast(this, "定位AmapErr: "+errText);//定位信息
				}
			}
		}
}
