/*
 * Shows the user's profile screen: the saved name, a four-entry menu, and a logout button.
 * onResume reloads the vehicle binding (imei, iccid, bindId) from shared preferences each time the
 * screen comes to the front. The menu click handler uses those cached values to choose between the
 * scan screen and the car screen. Logout clears the application's login parameters, then posts a
 * signed request and finishes the activity only when the server replies with success.
 */
package com.altator.zhice.etc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.Fruit;
import com.altator.zhice.etc.util.MineItemAdapter;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MineActivity extends FragmentActivity {
	private MyApplication			application;
	private Logger					logger;
	private SharedPreferences		mSharedPreferences;
	private SharedPreferences.Editor editor;

	private TextView				tvTitle;
	private TextView				tvName;
	private View					imgBtnFinish;
	//退出按钮
	private Button					btnLogout;

	/**
	 * Cached binding values, refreshed in onResume and read only by the "my car" menu entry.
	 */
	private String 		strImei;
	private String	strIccid;
	private int 	iBindId;

	private ListView mListView = null;
	private List<Fruit> list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.mine_activity);
		application = (MyApplication) getApplication();
		logger = LoggerFactory.getLogger(MineActivity.class);
		mSharedPreferences = this.getSharedPreferences(
				AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Login parameters are cleared before loginout runs, and loginout then reads appId
				// and token from the same application object.
				application.clearLoginParams();
				loginout();
			}
		});
		
		String strName = mSharedPreferences.getString("cookieName", "");
		tvName = (TextView) findViewById(R.id.tvName);
		// When no name is saved, the layout's own text stays in place.
		if (!strName.equals("")) {
			tvName.setText(strName);
		}
		// The order of additions fixes the positions that the switch in the click handler depends
		// on: 0 car, 1 ETC card, 2 settings, 3 about.
		list = new ArrayList<>();
		Fruit apple = new Fruit("我的车辆",R.drawable.img_icon_mine_car);
		list.add(apple);
		Fruit banana = new Fruit("我的ETC卡",R.drawable.img_icon_mine_etccard);
		list.add(banana);
		Fruit orange = new Fruit("设置",R.drawable.img_icon_mine_setting);
		list.add(orange);
		Fruit watermelon = new Fruit("关于",R.drawable.img_icon_mine_about);
		list.add(watermelon);

		MineItemAdapter adapter = new MineItemAdapter(MineActivity.this,
				R.layout.fruit_item, list);
		
		boolean isbindcar = mSharedPreferences.getBoolean("isbindcar", false);
		
		mListView = (ListView) findViewById(R.id.mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:{//我的车辆(绑定车辆)
					// A binding is treated as missing when imei is empty, the literal "null", or
					// bindId is below 1. For example, a default bindId of 0 sends the user to the
					// scan screen.
					if ((strImei==null)||(strImei.equals(""))||(strImei.equals("null"))||(iBindId<1)){
						Intent intent = new Intent(MineActivity.this, ScanShowDemoActivity.class);
						MineActivity.this.startActivity(intent);
					}else {
						Intent intent = new Intent(MineActivity.this, MyCar.class);
						intent.putExtra("imei", strImei);
						intent.putExtra("iccid", strIccid);
						intent.putExtra("bindId", iBindId);
						startActivity(intent);
					}
					break;
				}
				case 1: {//我的ETC卡或绑定ETC卡
					// An empty saved issuer province means no card is bound yet, so the bind flow
					// opens instead of the card view.
					String strEtcIssuerProvince = mSharedPreferences.getString("EtcIssuerProvince", "");
					if (strEtcIssuerProvince.equals("")){//绑定ETC卡
						Intent intent = new Intent(MineActivity.this, EtcCard0Activity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MineActivity.this,EtcCardActivity.class);
						startActivity(intent);
					}
					break;
				}
				case 2:{//设置
					Intent intent = new Intent(MineActivity.this, PasswordModifyActivity.class);
					startActivity(intent);
					break;
				}
				case 3: {//关于
					Intent intent = new Intent(MineActivity.this, AboutActivity.class);
					startActivity(intent);
					break;
				}
				default:{
					break;
				}
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Defaults of "" and 0 make the position-0 check treat a device with no saved binding as
		// unbound.
		strImei      = mSharedPreferences.getString("imei", "");
		strIccid     = mSharedPreferences.getString("iccid", "");
		iBindId      = mSharedPreferences.getInt("bindId", 0);
		logger.info("strImei = "+strImei);
		logger.info("strIccid = "+strIccid);
		logger.info("iBindId = "+iBindId);
	}
    
    public void loginout() {
		String url = "https://backend.example:5050/iot-esb/esb/app/user/loginout";
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// The signature covers appId, token, appKey, nonce and timestamp; sig itself is added
		// afterwards and is not part of its input.
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			java.util.Map.Entry<Object, Object> entry = (java.util.Map.Entry<Object, Object>) it
					.next();
			// Keys and values are cast to String, so appId, token and the timestamp must all be
			// Strings or this line throws.
			params.put((String) entry.getKey(), (String) entry.getValue());
		}
		// 参数中含登录令牌，不写入日志
		logger.info("登出发送："+url);
		AbHttpUtil mAbHttpUtil = AbHttpUtil
				.getInstance(MineActivity.this);
		mAbHttpUtil.setTimeout(20000);

		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						logger.info("登出返回："+content);
						AbToastUtil.showToast(
								MineActivity.this, "已退出登录！");
						// The activity closes only on success.
						finish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// A failed logout is only logged: no toast is shown and the activity stays
						// open.
						logger.info("登出出错返回：\r\n"+statusCode+"\r\n"+
								content + "\r\n" + error);
					}

					@Override
					public void onFinish() {
					}
				});
	}
}
