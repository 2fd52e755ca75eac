/*
 * Shows the bound device's identifiers and its stored ETC details, lets the user unbind the
 * device, and switches two alarm reminders on the server. IMEI, ICCID and bindId come from the
 * launching Intent. The ETC serial, card number and plate come from the shared preferences file,
 * and they are refreshed from the server only when the Intent asks for it. Every request follows
 * the same steps: build a parameter map with a nonce and timestamp, sign it with
 * PublicSource.getSig, copy the sig and the map into AbRequestParams, then post asynchronously.
 * The alarm config must finish loading before the switch listeners are attached, because setting
 * the switches from the reply must not send change requests.
 */
package com.altator.zhice.etc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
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

public class MyCar extends FragmentActivity {
	private MyApplication application;
	TextView tvIMEI;
	TextView tvICCID;
	TextView tvEtcSn;
	TextView tvEtcCard;
	private TextView tvEtcCarNO;
	private Button btnUnbind;
	private TextView tvTitle;
	private ImageButton imgBtnFinish;
	private Switch swStart;
	private Switch swShock;
	/**
	 * True only between onResume and onPause. deviceEtcInfo checks it before touching the text
	 * views, so a reply that arrives while paused still updates preferences but leaves the views
	 * alone.
	 */
	protected boolean isFront = false;//当前activity是否在前台
	private Logger logger;
	/**
	 * Assigned only in deviceDel's success handler; deviceEtcInfo uses its own local editor
	 * instead.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mycar_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.mycar);
		application = (MyApplication)getApplication();
		logger = LoggerFactory.getLogger(MyCar.class);
		// This is the same preference file that deviceEtcInfo writes and MyEctCard reads; a
		// missing key shows as an empty value after its label.
		mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		String seq = mSharedPreferences.getString("seq", "");
		String no = mSharedPreferences.getString("no", "");
		String etcCarNo = mSharedPreferences.getString("etcCarNo", "");
		final Intent intent = getIntent();
		final String strImei = intent.getStringExtra("imei");
		final String strIccid = intent.getStringExtra("iccid");
		// Defaults to 0 when the extra is absent, and the unbind request then sends "0" as bindId.
		final int iBindId = intent.getIntExtra("bindId", 0);
		tvIMEI = (TextView)findViewById(R.id.tvIMEI);
		tvICCID = (TextView)findViewById(R.id.tvICCID);
		tvEtcSn = (TextView)findViewById(R.id.tvEtcSn);
		tvEtcCard = (TextView)findViewById(R.id.tvEtcCard);
		tvEtcCarNO = (TextView)findViewById(R.id.tvEtcCarNO);
		tvIMEI.setText("IMEI: " + strImei);
		tvICCID.setText("ICCID: " + strIccid);
		tvEtcSn.setText("ETC序列号: " + seq);
		tvEtcCard.setText("ETC卡号: " + no);
		tvEtcCarNO.setText("车牌号: " + etcCarNo);
		btnUnbind = (Button)findViewById(R.id.btnUnbind);
		btnUnbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// iBindId is final so the anonymous listener can capture it; it is sent as its
				// decimal string.
				deviceDel(String.valueOf(iBindId));
			}
		});
		swStart = (Switch)findViewById(R.id.swStart);
		swShock = (Switch)findViewById(R.id.swShock);
		// Both calls post asynchronously, so when isscan2 is set their replies may arrive in
		// either order.
		alarmGetconfig();
		boolean isScan = intent.getBooleanExtra("isscan2", false);
		if (isScan) {
			deviceEtcInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isFront = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}

	/**
	 * Maps each switch to a (type, action) pair: swStart uses type "0" and swShock uses type "1";
	 * action is "1" when turned on and "0" when turned off. For example, turning swShock off calls
	 * alarmOnoff("1", "0"). This is only called from alarmGetconfig's onFinish.
	 */
	private void switchListen() {
		swStart.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alarmOnoff("0", "1");
				} else {
					alarmOnoff("0", "0");
				}
			}
		});
		swShock.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					alarmOnoff("1", "1");
				} else {
					alarmOnoff("1", "0");
				}
			}
		});
	}

	// 日志中隐藏token
	private String maskToken(String paramString) {
		// Replaces every occurrence of the token with ***. The empty-token check matters because
		// replacing an empty string would insert *** between every character of the log text.
		String token = application.token;
		if (paramString == null || token == null || token.length() == 0) {
			return paramString;
		}
		return paramString.replace(token, "***");
	}

	// 解除绑定设备
	//appKey, nonce, timestamp, appId, token, bindId
	public void deviceDel(String bindId) {
		// 1. 定义服务器接口地址
		String url = "https://api.vendor.example:5050/iot-esb/esb/app/device/del";
		// 2. 填充数据
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		// The unbind request signs bindId, appId, token, appKey, nonce and timestamp; the sig is
		// computed over exactly this map.
		paramMap.put("bindId", bindId);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		// The nonce is 8 random characters from PublicSource. Both nonce and timestamp go into the
		// map before signing, so the sig covers them.
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// 3. 计算sig
		String strSig = PublicSource.getSig(paramMap);
		// 4.按照http协议把请求参数封装好，提交后台服务器
		AbRequestParams params = new AbRequestParams();
		// The sig is added first, then every map entry. The (String) casts require every map value
		// to be a String, which is why numeric fields elsewhere pass through String.valueOf; any
		// other type would throw ClassCastException here.
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for(Entry<Object, Object> entry : set) {
			params.put((String)entry.getKey(), (String)entry.getValue());
		}
		// The parameter string contains the token, so it is masked before logging.
		logger.info("删除设备发送：" + maskToken(params.getParamString()));
		// 5.建立AbHttpUtil对象，提交数据
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// 20 * 1000 = 20000 ms, applied to the shared AbHttpUtil instance before this post.
		mAbHttpUtil.setTimeout(20 * 1000); // 设置连接超时和 响应超时
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("删除设备返回：" + content);
				JSONObject newsObject;
				try {
					newsObject = new JSONObject(content);
					// A missing "success" key throws JSONException and lands in the catch dialog.
					// Android's getString turns a JSON boolean true into "true". Any value other
					// than "true" or "false" shows nothing.
					String success = newsObject.getString("success");
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(MyCar.this,
								R.drawable.ic_alert, "删除设备","失败：\r\n"+errorCode+"\r\n"+errorMessage);
					} else if (success.equals("true")) {
						// On success every bind-related key is reset: isbindcar goes to false,
						// bindId to 0, and the ETC fields to empty. MyEctCard and this screen's
						// onCreate read these same keys. commit writes synchronously before the
						// dialog opens.
						editor = mSharedPreferences.edit();
						editor.putString("imei", "");
						editor.putString("iccid", "");
						editor.putInt("bindId", 0);
						editor.putBoolean("isbindcar", false);
						editor.putString("seq", "");
						editor.putString("no", "");
						editor.putString("status", "");
						editor.putString("remain", "");
						editor.putString("province", "");
						editor.putString("etcCarNo", "");
						editor.putString("EtcIssuerProvince", "");
						editor.commit();
						// The dialog cannot be cancelled, so the only way out is OK, which
						// finishes this activity.
						AlertDialog.Builder builder = new AlertDialog.Builder(MyCar.this, AlertDialog.THEME_HOLO_LIGHT);
						builder.setTitle("删除设备");
						builder.setMessage("成功！");
						builder.setCancelable(false);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(MyCar.this,
							R.drawable.ic_alert, "删除设备","json:\r\n"+e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// This handles transport or HTTP failures, and shows the status code, the body and
				// the throwable together in one dialog.
				AbDialogUtil.showAlertDialog(MyCar.this,
						R.drawable.ic_alert, "删除设备","失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
			}

		});
	}

	// 修改防盗开关
	//appKey, nonce, timestamp, appId, token, terminalId, type, action
	//type: 0 启动提醒 1 震动提醒
	public void alarmOnoff(final String type, final String action) {
		// 1. 定义服务器接口地址
		String url = "https://api.vendor.example:5050/iot-esb/esb/app/device/alarm/onoff";
		// 2. 填充数据
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		// type selects the reminder ("0" start, "1" shock) and action selects off or on ("0" /
		// "1"); terminalId is converted to a String to satisfy the cast loop below.
		paramMap.put("type", type);
		paramMap.put("action", action);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("terminalId", String.valueOf(application.terminalId));
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// 3. 计算sig
		String strSig = PublicSource.getSig(paramMap);
		// 4.按照http协议把请求参数封装好，提交后台服务器
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for(Entry<Object, Object> entry : set) {
			params.put((String)entry.getKey(), (String)entry.getValue());
		}
		logger.info("修改防盗开关发送：" + maskToken(params.getParamString()));
		// 5.建立AbHttpUtil对象，提交数据
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20 * 1000); // 设置连接超时和 响应超时
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("修改防盗开关返回：" + content);
				JSONObject newsObject;
				try {
					newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(MyCar.this,
								R.drawable.ic_alert, "修改防盗开关","失败：\r\n"+errorCode+"\r\n"+errorMessage);
					} else if (success.equals("true")) {
						// The toast text depends on both values. For example, type "0" with action
						// "1" shows the start-reminder-on toast. Any other combination succeeds
						// silently.
						if (type.equals("0")) {
							if (action.equals("0")) {
								AbToastUtil.showToast(MyCar.this, "启动提醒关闭!");
							} else if (action.equals("1")) {
								AbToastUtil.showToast(MyCar.this, "启动提醒打开!");
							}
						} else if (type.equals("1")) {
							if (action.equals("0")) {
								AbToastUtil.showToast(MyCar.this, "震动提醒关闭!");
							} else if (action.equals("1")) {
								AbToastUtil.showToast(MyCar.this, "震动提醒打开!");
							}
						}
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(MyCar.this,
							R.drawable.ic_alert, "修改防盗开关出错","json:\r\n"+e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbDialogUtil.showAlertDialog(MyCar.this,
						R.drawable.ic_alert, "修改防盗开关","失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
			}

		});
	}

	//获取防盗器配置
	//appKey, nonce, timestamp, appId, token, terminalId
	public void alarmGetconfig() {
		// The dialog cannot be cancelled and is shown before the request is built. It is dismissed
		// in onFailure and again in onFinish.
		final ProgressDialog proDis = new ProgressDialog(MyCar.this, AlertDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在获取防盗配置");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();
		// 1. 定义服务器接口地址
		String url = "https://api.vendor.example:5050/iot-esb/esb/app/device/alarm/getconfig";
		// 2. 填充数据
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		// terminalId is read from the application object, not from the Intent.
		paramMap.put("terminalId", String.valueOf(application.terminalId));
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// 3. 计算sig
		String strSig = PublicSource.getSig(paramMap);
		// 4.按照http协议把请求参数封装好，提交后台服务器
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for(Entry<Object, Object> entry : set) {
			params.put((String)entry.getKey(), (String)entry.getValue());
		}
		logger.info("获取防盗配置发送：" + maskToken(params.getParamString()));
		// 5.建立AbHttpUtil对象，提交数据
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20 * 1000); // 设置连接超时和 响应超时
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				proDis.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("获取防盗配置返回：" + content);
				JSONObject newsObject;
				try {
					newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(MyCar.this,
								R.drawable.ic_alert, "获取防盗配置","失败：\r\n"+errorCode+"\r\n"+errorMessage);
					} else if (success.equals("true")) {
						// Both keys are required, and a missing one throws JSONException before
						// either switch changes. Only the value 1 checks a switch; for example,
						// accAlarm 0 and shakeAlarm 1 leave swStart off and swShock on.
						int accAlarm = newsObject.getInt("accAlarm");
						int shakeAlarm = newsObject.getInt("shakeAlarm");
						if (accAlarm == 1) {
							swStart.setChecked(true);
						} else {
							swStart.setChecked(false);
						}
						if (shakeAlarm == 1) {
							swShock.setChecked(true);
						} else {
							swShock.setChecked(false);
						}
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(MyCar.this,
							R.drawable.ic_alert, "获取防盗配置出错","json:\r\n"+e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(MyCar.this,
						R.drawable.ic_alert, "获取防盗配置","失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
				// The dialog is dismissed, then the calling thread pauses for 300 ms before the
				// listeners are attached. An interrupt only prints the stack trace, and the
				// listeners are still attached afterwards.
				proDis.dismiss();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 配置显示完成后再监听开关，避免初始化时触发修改请求
				switchListen();
			}

		});
	}

	//获取ETC信息
	// 参数appKey, nonce, timestamp, appId, token, terminalId
	public void deviceEtcInfo() {
		// 1. 定义服务器接口地址
		String url = "https://api.vendor.example:5050/iot-esb/esb/app/device/etc/info";
		// 2. 填充数据
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		// This uses the same signed parameter set as alarmGetconfig, without the progress dialog.
		paramMap.put("terminalId", String.valueOf(application.terminalId));
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// 3. 计算sig
		String strSig = PublicSource.getSig(paramMap);
		// 4.按照http协议把请求参数封装好，提交后台服务器
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Entry<Object, Object>> set = paramMap.entrySet();
		for(Entry<Object, Object> entry : set) {
			params.put((String)entry.getKey(), (String)entry.getValue());
		}
		logger.info(" 获取ETC信息发送：" + maskToken(params.getParamString()));
		// 5.建立AbHttpUtil对象，提交数据
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20 * 1000); // 设置连接超时和 响应超时
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The status code and body are concatenated directly, for example 200 followed by
				// the JSON text. The response is logged unmasked.
				logger.info(new StringBuilder(" 获取ETC信息返回：").append(statusCode+content).toString());
				JSONObject newsObject;
				try {
					newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						// Errors from this refresh are reported as toasts, whereas the other
						// requests here use alert dialogs.
						AbToastUtil.showToast(MyCar.this, new StringBuilder(
								" 获取ETC信息失败：\r\n").append(errorCode).append("\r\n")
								.append(errorMessage).toString());
					} else if (success.equals("true")) {
						// All seven keys are read before anything is saved. If any one is missing,
						// JSONException is thrown and preferences stay unchanged, so the stored
						// ETC fields are updated all together or not at all.
						String seq = newsObject.getString("seq");
						String no = newsObject.getString("no");
						String status = newsObject.getString("status");
						String remain = newsObject.getString("remain");
						String province = newsObject.getString("province");
						String etcCarNo = newsObject.getString("etcCarNo");
						String type = newsObject.getString("type");

						// province is stored under both "province" and "EtcIssuerProvince";
						// deviceDel clears both keys.
						SharedPreferences.Editor editor = getSharedPreferences(AbAppConfig.SHARED_PATH, MODE_PRIVATE).edit();
						editor.putString("seq", seq);
						editor.putString("no", no);
						editor.putString("status", status);
						editor.putString("remain", remain);
						editor.putString("province", province);
						editor.putString("etcCarNo", etcCarNo);
						editor.putString("EtcIssuerProvince", province);
						editor.putString("type", type);
						editor.commit();
						// When the activity is not in front, only preferences change. The new
						// values appear the next time onCreate reads them.
						if (isFront) {
							tvEtcSn.setText(new StringBuilder("ETC序列号: ").append(
									seq).toString());
							tvEtcCard.setText(new StringBuilder("ETC卡号: ").append(
									no).toString());
							tvEtcCarNO.setText(new StringBuilder("车牌号: ").append(
									etcCarNo).toString());
						}
					}
				} catch (JSONException e) {
					AbToastUtil.showToast(MyCar.this, " 获取ETC信息json解析出错:\r\n"+e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				AbToastUtil.showToast(MyCar.this, " 获取ETC信息失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
			}

		});
	}
}
