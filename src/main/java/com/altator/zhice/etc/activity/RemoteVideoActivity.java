/*
 * Lets the user ask a remote vehicle terminal to record a video, waits for the recording to
 * finish, then shows the clip and the vehicle's position on a map. A tap calls controlShoot, and
 * its reply gives a sequence number that is kept in G_seq. From then on two paths race to report
 * completion: controlShootstatus polls every ten seconds within a query budget, and the broadcast
 * receiver listens for a pushed message. Whichever path first sees a finished media id equal to
 * G_seq sets mIsLoaded and calls mediaDetails, so the clip is fetched once. Every request is
 * signed the same way: parameters go into a map, a signature is computed over that map, and sig
 * plus the parameters are posted.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.demo.CustomView.MyJzvdStd;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteVideoActivity extends FragmentActivity {
	private TextView tvTitle;
	private ImageButton imgBtnFinish;
	private MapView mapView;
	private ImageButton imgBtnTakeVideo;
	private TextView tvTakeTime;
	/**
	 * Carries the delayed status queries; they are posted from the main thread and re-enter it
	 * through runOnUiThread.
	 */
	protected Handler mHandler = new Handler();
	private MyApplication application;
	private Logger logger;
	private AMap aMap;
	/**
	 * Sequence number of the shot in progress, taken from the shoot reply; a finished media id
	 * only counts when it equals this value, and onResume uses it to resume polling.
	 */
	protected String G_seq;
	private MyJzvdStd myJzvdStd;
	/**
	 * Delay in milliseconds between the shoot reply and the first status query, and between later
	 * queries.
	 */
	private static final int TIME_DELAY1 = 10000;
	/**
	 * Set to fIntTime on each tap and decremented at the start of every controlShootstatus call;
	 * polling stops when it reaches zero.
	 */
	private int iCheckTime;// 最多查询次数
	/**
	 * Set to true once the clip has been fetched or the wait has been abandoned. Both the polling
	 * path and the push receiver check it, so only the first to see completion calls mediaDetails,
	 * and any delayed query still pending does nothing.
	 */
	private boolean mIsLoaded;
	/**
	 * Starting query budget. Because the decrement comes before the check, 10 allows nine status
	 * requests, the last about ninety seconds after the shoot reply; the tenth call gives up.
	 */
	private final int fIntTime = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// is filled in after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.remotevideo_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.remotevideo);

		application = (MyApplication) getApplication();
		logger = LoggerFactory.getLogger(RemoteVideoActivity.class);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the activity's lifecycle calls, starting here, before its map
		// is used; onResume, onPause and onDestroy forward the rest.
		mapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		tvTakeTime = (TextView) findViewById(R.id.tvTakeTime);
		tvTakeTime.setText("");

		imgBtnTakeVideo = (ImageButton) findViewById(R.id.imgBtnTakeVideo);// 拍摄按钮
		myJzvdStd = (MyJzvdStd) findViewById(R.id.imgShow);
		// The player stays hidden until mediaDetails has a clip to load, and its fullscreen button
		// is hidden from the start.
		myJzvdStd.fullscreenButton.setVisibility(View.INVISIBLE);
		myJzvdStd.setVisibility(View.INVISIBLE);

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		// The loader is set up here because mediaDetails uses it to draw the video thumbnail.
		ImageLoader.getInstance().init(configuration);
		imgBtnTakeVideo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap resets the query budget before a new shoot, so an earlier wait that
				// used up its budget does not block the next one.
				iCheckTime = fIntTime;
				controlShoot("1");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When the video player handles the back press itself, the activity stays open.
		if (Jzvd.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		// The receiver registered in onResume is removed here, so pushes are only handled while
		// the activity is in the foreground; playback is released as well.
		unregisterReceiver(mBroadcastReceiver);
		mapView.onPause();
		Jzvd.releaseAllVideos();
		mHandler.removeMessages(0);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 接收推送信息
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.altator.zhice.image");
		registerReceiver(mBroadcastReceiver, intentFilter);
		// If a shot was started but its clip has not been fetched yet, polling restarts with the
		// saved seq; this call also uses one unit of the query budget.
		if (!mIsLoaded && G_seq != null) {
			controlShootstatus(G_seq);
		}

		mapView.onResume();
		super.onResume();
	}

	/**
	 * Sends the shoot command of the given type. On a successful reply it stores the returned seq
	 * in G_seq, clears mIsLoaded and schedules the first status query after TIME_DELAY1.
	 */
	public void controlShoot(String type) {
		final ProgressDialog proDis = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在拍视频");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://iot.vendor-cloud.example:5050/iot-esb/esb/app/control/shoot";
		// Every value must be a String, since the loop below casts each one; that is why
		// terminalId is converted first.
		final Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("type", type);
		paramMap.put("terminalId", String.valueOf(application.terminalId));
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());

		// The signature is computed over the map before sig is added to the request, so sig is not
		// part of what it signs.
		String strSig = PublicSource.getSig(paramMap);

		AbRequestParams params = new AbRequestParams();

		params.put("sig", strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> entry : set) {
			params.put((String) entry.getKey(), (String) entry.getValue());
		}
		logger.info("拍视频发送：type=" + type);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, String content) {
				logger.info("拍视频返回：" + content);
				// 解析返回数据
				try {
					// 实例化
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					// In org.json, getString throws when a key is missing, so a missing field ends
					// up in the JSONException branch; a success value other than "true" or "false"
					// is ignored.
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject
								.getString("errorMessage");

						AbDialogUtil.showAlertDialog(RemoteVideoActivity.this,
								R.drawable.ic_alert, "拍视频",
								"失败：\r\n" + errorCode + "\r\n" + errorMessage);
					} else if (success.equals("true")) {
						final String seq = newsObject.getString("seq");

						// A second, library-managed progress dialog stays up for the whole wait
						// and is removed by whichever path ends it.
						AbDialogUtil.showProgressDialog(
								RemoteVideoActivity.this,
								R.drawable.progress_circular, "正在拍视频...");
						mIsLoaded = false;
						G_seq = seq;
						// The first status query runs after ten seconds and is skipped if the push
						// receiver has already fetched the clip by then.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!mIsLoaded) {

									runOnUiThread(new Runnable() {
										public void run() {
											controlShootstatus(seq);
										}
									});
								}
							}

						}, TIME_DELAY1);
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(RemoteVideoActivity.this,
							R.drawable.ic_alert, "拍视频出错",
							"json:\r\n" + e.getMessage());
				}
			}

			// 开始执行前
			public void onStart() {

				proDis.show();
			}

			// 失败，调用
			public void onFailure(int statusCode, String content,
					Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(RemoteVideoActivity.this,
						R.drawable.ic_alert, "拍视频",
						"失败：\r\n" + statusCode + "\r\n" + content + "\r\n"
								+ error);
			}

			// 完成后调用，失败，成功
			public void onFinish() {
				// The local dialog closes once the request ends either way; the waiting dialog
				// opened on success stays.
				proDis.dismiss();
			}
		});
	}

	/**
	 * 取回视频详情，在地图上显示车辆位置并播放视频
	 */
	public void mediaDetails(final String id) {
		final ProgressDialog proDis = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在取回视频");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		// On success the reply's thumbnail url, play url, address parts, coordinates and hours are
		// parsed, a marker is placed at the converted position and the player is loaded.
		String url = "https://iot.vendor-cloud.example:5050/iot-esb/esb/app/car/media/details";
		final Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("id", id);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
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
		logger.info("取回视频发送：id=" + id);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, String content) {
				logger.info("取回视频返回：" + content);
				// 解析返回数据
				try {
					// 实例化
					JSONObject newsObject = new JSONObject(content);
					String success = newsObject.getString("success");
					if (success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject
								.getString("errorMessage");

						AbDialogUtil.showAlertDialog(RemoteVideoActivity.this,
								R.drawable.ic_alert, "取回视频",
								"失败：\r\n" + errorCode + "\r\n" + errorMessage);
					} else if (success.equals("true")) {
						String url = newsObject.getString("url");
						String payUrl = newsObject.getString("payUrl");
						String addressPre = newsObject.getString("addressPre");// 地址
						String addressSuf = newsObject.getString("addressSuf");// 地址
						String strlat = newsObject.getString("lat");
						String strlng = newsObject.getString("lng");
						double lat = 0;
						double lng = 0;
						// A JSON null coordinate comes back from getString as the text "null", so
						// both that text and a Java null are checked. In that case the map is
						// hidden and lat and lng stay 0.
						if (strlat == null || strlng == null
								|| strlat.equals("null")
								|| strlng.equals("null")) {
							mapView.setVisibility(View.INVISIBLE);
						} else {
							lat = newsObject.getDouble("lat");
							lng = newsObject.getDouble("lng");
							mapView.setVisibility(View.VISIBLE);
						}
						// The value of "day" is not used, but a reply without it still fails here
						// with a JSONException.
						newsObject.getString("day");
						String hours = newsObject.getString("hours");

						// 显示地图位置
						LatLng latLng = new LatLng(lat, lng);
						// The coordinates are treated as GPS and converted to the map's own system
						// before the camera and marker use them; with missing coordinates the
						// converted (0, 0) is still used, on the hidden map.
						CoordinateConverter converter = new CoordinateConverter(
								RemoteVideoActivity.this);
						converter.from(CoordinateConverter.CoordType.GPS);
						// sourceLatLng待转换坐标
						converter.coord(latLng);
						latLng = converter.convert();

						// The camera first goes to zoom 12 with tilt and bearing 30, and the next
						// two moves set bearing and tilt back to 0, leaving a flat, north-up view
						// at zoom 12.
						aMap.moveCamera(CameraUpdateFactory
								.newCameraPosition(new CameraPosition(latLng,
										12, 30, 30)));
						aMap.moveCamera(CameraUpdateFactory.changeBearing(0));// 设定地图的方向
						aMap.moveCamera(CameraUpdateFactory.changeTilt(0));// 设定地图倾斜

						// Clearing first leaves a single vehicle marker, even when details are
						// fetched again for a later shot.
						aMap.clear();

						// If the formatting helper throws, the two address parts are shown joined
						// as they are.
						String showAdress = "";
						try {
							showAdress = PublicSource
									.addStr(10, "\r\n", addressPre + addressSuf);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							showAdress = addressPre + addressSuf;
						}
						Marker marker = aMap.addMarker(new MarkerOptions()
								.position(latLng).title(("车辆位置："))
								.snippet(showAdress + hours)
								.icon(BitmapDescriptorFactory
										.defaultMarker(0.0F)));
						// Opens the info window at once, so the address and hours show without a
						// tap.
						marker.showInfoWindow();// 直接显示地址信息
						// ================播放视频==============================
						DisplayImageOptions options = DisplayImageOptions
								.createSimple();
						// The thumbnail comes from url, while payUrl is what the player plays.
						ImageLoader.getInstance().displayImage(url,
								myJzvdStd.thumbImageView, options);// 设置缩略图

						myJzvdStd.setVisibility(View.VISIBLE);
						myJzvdStd.setUp(payUrl, "", 0);
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(RemoteVideoActivity.this,
							R.drawable.ic_alert, "取回视频出错",
							"json:\r\n" + e.getMessage());
				}
			}

			// 开始执行前
			public void onStart() {

				proDis.show();
			}

			// 失败，调用
			public void onFailure(int statusCode, String content,
					Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(RemoteVideoActivity.this,
						R.drawable.ic_alert, "取回视频",
						"失败：\r\n" + statusCode + "\r\n" + content + "\r\n"
								+ error);
			}

			// 完成后调用，失败，成功
			public void onFinish() {
				proDis.dismiss();
			}
		});
	}

	/**
	 * 获取终端拍摄状态，iCheckTime为轮询的次数限制
	 */
	public void controlShootstatus(final String seq) {
		// The decrement comes before the check, so the call that brings the budget to zero sends
		// nothing and ends the wait instead.
		iCheckTime--;
		logger.info("查询次数：" + iCheckTime);
		if (iCheckTime != 0) {
			String url = "https://iot.vendor-cloud.example:5050/iot-esb/esb/app/control/shootstatus";
			final Map<Object, Object> paramMap = new HashMap<Object, Object>();
			paramMap.put("seq", seq);
			paramMap.put("appId", application.appId);
			paramMap.put("token", application.token);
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
			logger.info("获取拍摄状态发送：seq=" + seq);
			AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
			mAbHttpUtil.setTimeout(20000);
			mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
				// 获取数据成功会调用这里
				public void onSuccess(int statusCode, String content) {
					logger.info("获取拍摄状态返回：" + content);
					// 解析返回数据
					try {
						// 实例化
						JSONObject newsObject = new JSONObject(content);
						String success = newsObject.getString("success");
						if (success == null || success.equals("false")) {
							String errorCode = newsObject
									.getString("errorCode");
							String errorMessage = newsObject
									.getString("errorMessage");
							AbToastUtil
									.showToast(RemoteVideoActivity.this,
											"获取拍摄状态失败：\r\n" + errorCode
													+ "\r\n" + errorMessage);
						} else if (success.equals("true")) {
							String mediaId = newsObject.getString("mediaId");
							int status = newsObject.getInt("status");
							switch (status) {
							// Only status 2 can end the wait; any other status falls through and
							// another query is scheduled.
							case 2:
								// 拍摄完毕
								if (mediaId != null && !mediaId.equals("")
										&& mediaId.equals(G_seq)) {
									if (!mIsLoaded) {
										mIsLoaded = true;
										AbDialogUtil
												.removeDialog(RemoteVideoActivity.this);
										logger.info("查询：" + mediaId);
										mediaDetails(mediaId);// 取回视频
									}
								}

								break;
							}

							// Rescheduled only while the clip has not been loaded; a status-2
							// reply that fetched it stops the chain here.
							if (!mIsLoaded) {
								// 10秒后再次查询
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!mIsLoaded) {
											runOnUiThread(new Runnable() {
												public void run() {
													controlShootstatus(seq);
												}
											});
										}
									}

								}, TIME_DELAY1);
							}
						} else {
							// An explicit "false" reply ends polling without a retry, while a
							// success value that is neither "true" nor "false" is retried after
							// the usual delay.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!mIsLoaded) {
										runOnUiThread(new Runnable() {
											public void run() {
												controlShootstatus(seq);
											}
										});
									}
								}

							}, TIME_DELAY1);
						}
					} catch (JSONException e) {
						AbToastUtil.showToast(RemoteVideoActivity.this,
								"获取拍摄状态出错json:\r\n" + e.getMessage());
					}
				}

				// 开始执行前
				public void onStart() {
				}

				// 失败，调用
				public void onFailure(int statusCode, String content,
						Throwable error) {
					// Network failures retry quietly. Only when the budget is down to 1 (the ninth
					// query, counting from 10) is the error shown, because the next call will give
					// up.
					if (iCheckTime == 1) {
						AbToastUtil.showToast(RemoteVideoActivity.this,
								"获取拍摄状态失败：\r\n" + statusCode + "\r\n" + content
										+ "\r\n" + error);
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!mIsLoaded) {
								runOnUiThread(new Runnable() {
									public void run() {
										controlShootstatus(seq);
									}
								});
							}
						}

					}, TIME_DELAY1);
				}

				// 完成后调用，失败，成功
				public void onFinish() {
				}
			});
		} else {
			// Out of queries. Marking the clip as loaded makes any still-queued query or a late
			// ready push do nothing, and the waiting dialog is closed with a prompt to retry.
			mIsLoaded = true;
			AbDialogUtil.removeDialog(this);
			AbToastUtil.showToast(RemoteVideoActivity.this, "请重试");
		}
	}

	// 接收推送
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Handles pushed messages sent with the action registered in onResume; the payload is JSON
		// text in the bundle extra.
		@Override
		public void onReceive(Context context, Intent intent) {
			logger.info("收到广播" + intent.getAction());
			Bundle bundle = intent.getExtras();
			String message = bundle.getString("cn.jpush.android.MESSAGE");
			logger.info("message: " + message);
			try {
				JSONObject messageJsonObject = new JSONObject(message);
				String type = messageJsonObject.getString("type");// 上报类型: 3 图片 4拍摄失败
				// A JSON null arrives as the text "null", so it is checked alongside empty; every
				// type other than 3 and 4 is dropped.
				if (type == null || type.equals("") || type.equals("null")
						|| (!(type.equals("3")) && !(type.equals("4")))) {
					logger.info("type != 3 或  type != 4退出不解析  . type = " + type);
					return;
				}
				// A failure push ends the wait at once, even if status polling still has budget,
				// because it sets mIsLoaded.
				if (type.equals("4")) {
					if (!mIsLoaded) {
						mIsLoaded = true;
						AbDialogUtil.removeDialog(RemoteVideoActivity.this);
					}
					AbToastUtil.showToast(RemoteVideoActivity.this, "您的拍摄失败。");
				} else {
					// The clip details sit in "context" as a nested JSON string, which is parsed a
					// second time to get the mediaId.
					String strcontext = messageJsonObject.getString("context");
					if (strcontext == null || strcontext.equals("")) {
						AbToastUtil.showToast(RemoteVideoActivity.this,
								"推送返回有问题：" + strcontext);
					} else {
						strcontext.replace("/", "");
						JSONObject contextJsonObject = new JSONObject(
								strcontext);
						String mediaId = contextJsonObject
								.getString("mediaId");
						if (mediaId == null || mediaId.equals("null")) {
							AbToastUtil.showToast(RemoteVideoActivity.this,
									"mediaId有问题：" + mediaId);
						} else if (mediaId.equals(G_seq)) {
							// This is the same rule as in polling, and the mIsLoaded check stops a
							// poll and a push for the same clip from fetching it twice.
							if (!mIsLoaded) {
								mIsLoaded = true;
								AbDialogUtil
										.removeDialog(RemoteVideoActivity.this);
								logger.info("推送：" + mediaId);
								mediaDetails(mediaId);// 取回视频
							}

						} else {
							AbToastUtil.showToast(RemoteVideoActivity.this,
									"mediaId有问题：" + mediaId);
						}
					}
				}
			} catch (JSONException e) {
				AbToastUtil.showToast(RemoteVideoActivity.this, "广播解析出错json:\r\n"
						+ e.getMessage());
			}
		}
	};

	/**
	 * Shows a toast when a MediaPlayer reports the end of playback.
	 */
	class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			AbToastUtil.showToast(RemoteVideoActivity.this, "播放完成了");
		}
	}

}
