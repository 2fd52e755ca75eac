/*
 * Asks a remote terminal to take a photo, then waits for the result in two ways at once: a push
 * broadcast and a status poll every ten seconds. controlShoot posts the shoot request. When it
 * succeeds, it stores the returned seq in G_seq, shows a loading dialog and schedules
 * controlShootstatus. The broadcast receiver and the poll both end by calling mediaDetails, and
 * mIsLoaded makes sure only the first of them does so. mediaDetails fetches the photo URL,
 * address, time and GPS position, shows the image and marks the converted position on the map.
 * iCheckTime limits how many polls are sent, and a long press on the image saves it under a name
 * built from the time and address.
 */
package com.altator.zhice.etc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.etc.util.SaveImageUtils;
import com.altator.zhice.global.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程照片界面
 */
public class RemotePictureActivity extends FragmentActivity {

	/**
	 * Supplies terminalId, appId and token, which are sent with every request this screen makes.
	 */
	private MyApplication application;
	private Logger logger;

	//提示Handler
	protected Handler mHandler = new Handler();
	
	//十秒检查1次
	private static final int TIME_DELAY1 = 1000 * 10;
	/**
	 * Remaining poll budget, holding also for mIsLoaded below: it is set to fIntTime (10) on each
	 * shoot press and decremented at the start of every controlShootstatus call. Calls that leave
	 * it at 9 down to 1 send a request, and the call that reaches 0 gives up, so at most 9 status
	 * requests go out. mIsLoaded becomes true once a result, failure or time-out has been handled,
	 * and every receiver path and scheduled poll checks it first.
	 */
	private int iCheckTime;
	//是否已返回
	private boolean mIsLoaded;

	//片头
	private ImageButton imgBtnFinish;
	private TextView tvTitle;
	
	private MapView mapView;
	private AMap aMap;
	private TextView tvTakeTime;
	private ImageButton imgBtnTakePicture;
	private ImageView imgPicture;
	/**
	 * seq returned by the last successful shoot request; push and poll results are accepted only
	 * when their mediaId equals it, and onResume resumes polling only when it is set.
	 */
	protected String G_seq;
	/**
	 * File name handed to SaveImageUtils; it stays empty until mediaDetails sets it to hours +
	 * addressPre + addressSuf.
	 */
	private String g_PictureName = "";
	private final int fIntTime = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 使用自定义标题栏(这一行要写在Content上面)
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.remotepicture_activity);
		// 设置自定义标题布局
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		
		//片头
		imgBtnFinish = (ImageButton) this.findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.remotepicture);
		//取全局变量对象
		application = (MyApplication)getApplication();
		//记录日志
		logger = LoggerFactory.getLogger(RemotePictureActivity.class);

		//获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		//在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，创建地图
		mapView.onCreate(savedInstanceState);
		// The map is fetched once here; mediaDetails later moves its camera and adds the marker
		// through this reference.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		
        imgPicture = (ImageView) findViewById(R.id.imgPicture);
        // 长按保存图片
        imgPicture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(RemotePictureActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setItems(new String[] { "保存照片到本地" },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The drawing cache lets getDrawingCache return a bitmap of
                                // whatever imgPicture currently shows, so the saved file is the
                                // displayed photo and not a fresh download.
                                imgPicture.setDrawingCacheEnabled(true);
                                Bitmap imageBitmap = imgPicture.getDrawingCache();
                                new SaveImageUtils(RemotePictureActivity.this,imgPicture,g_PictureName).execute(imageBitmap);
                            }
                        });
                builder.show();
                return true;
            }
        });
        tvTakeTime = (TextView) findViewById(R.id.tvTakeTime);
        tvTakeTime.setText("");
		imgBtnTakePicture = (ImageButton) this.findViewById(R.id.imgBtnTakePicture);
		imgBtnTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//10次*10秒
				iCheckTime = fIntTime;
				// Resetting the budget before each press gives every new shoot request a full set
				// of polls; "0" is the type value sent with the shoot request.
				controlShoot("0");
			}
		});
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view needs each activity lifecycle call forwarded to it, here and in onPause and
		// onResume.
		mapView.onDestroy();
	}

	//消息广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.info("收到广播" + intent.getAction());
			// The push payload is a JSON string in this extra; a missing key or malformed JSON
			// throws JSONException, which lands in the catch below as a toast.
			String message = intent.getExtras().getString("cn.jpush.android.MESSAGE");
			logger.info("message: "+message);
			try {
				JSONObject messageJsonObject=new JSONObject(message);
			
				// 广播类型（1：拍照成功 2：拍照失败）
				String type=messageJsonObject.getString("type");
				// Only type 1 (success) and type 2 (failure) are handled; any other payload is
				// logged and ignored.
				if(type == null || type.equals("") || type.equals("null") || !(type.equals("1") || type.equals("2") )) {
					logger.info("type != 1   或  type != 2   退出不解析  . type = "+type);
					return;
				}
				
				//判断是否拍照失败
				if (type.equals("2")) {
					// The loading dialog is closed only on the first result, but the failure toast
					// is shown for every type 2 push.
					if (!mIsLoaded) {
						//1，标记已返回
						mIsLoaded = true;
						//2，取消加载框。
						AbDialogUtil.removeDialog(RemotePictureActivity.this);
					}
					AbToastUtil.showToast(RemotePictureActivity.this, "您的拍照失败"); 
				//拍照成功
				} else {
					//广播内容：json串(type = 1时返回)
					String strcontext =messageJsonObject.getString("context");
					if(strcontext == null || strcontext.equals("") ) {
						AbToastUtil.showToast(RemotePictureActivity.this,"推送返回有问题："+strcontext);
						return;
					}
					// Every '/' is removed from the whole context string, including any inside
					// values, before it is parsed as JSON.
					strcontext = strcontext.replace("/", "");
					JSONObject contextJsonObject=new JSONObject(strcontext);
					String mediaId =contextJsonObject.getString("mediaId");
					//判断返回的mediaId是否与查询的一致
					if(mediaId == null || mediaId.equals("null") || !mediaId.equals(G_seq)) {
						AbToastUtil.showToast(RemotePictureActivity.this,"mediaId有问题："+mediaId);
						return;
					}
					// Setting mIsLoaded before calling mediaDetails makes any poll still queued do
					// nothing when it runs.
					if (!mIsLoaded) {
						//1，标记已返回
						mIsLoaded = true;
						//2，取消加载框。
						mHandler.removeMessages(0);
						AbDialogUtil.removeDialog(RemotePictureActivity.this);
						logger.info("推送："+mediaId);
						//3.取回照片信息
						mediaDetails(mediaId);
					}
				}
			}catch (JSONException e) {
				AbToastUtil.showToast(RemotePictureActivity.this,"广播解析出错json:\r\n"+e.getMessage());
				return;
			}
		}};
	
	
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		// The receiver is registered in onResume and removed here, so pushes that arrive while the
		// screen is paused are not seen.
		unregisterReceiver(mBroadcastReceiver);
		mapView.onPause();
		// Dropping queued handler work stops the poll chain while the screen is hidden; onResume
		// starts it again.
		mHandler.removeMessages(0);
		super.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.altator.zhice.image");
		registerReceiver(mBroadcastReceiver, filter);
		// Resumes polling for a request still in progress; each such call also spends one unit of
		// iCheckTime. On the first resume G_seq is still null, so nothing is sent.
		if (!mIsLoaded && G_seq != null) {
			controlShootstatus(G_seq);
		}
		mapView.onResume();
		super.onResume();
	}
	
	/**
	 * 下发接口控制拍照
	 */
	public void controlShoot(String type){
		// Local dialog for the request itself; it is shown here and again in onStart, and
		// dismissed in onFailure and onFinish.
		ProgressDialog proDis = new ProgressDialog(RemotePictureActivity.this, AlertDialog.THEME_HOLO_LIGHT); 
		proDis.setTitle("正在拍照");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url =  "https://iot.example:5050/iot-esb/esb/app/control/shoot";//url

		//参数
		Map<Object,Object>  paramMap = new HashMap<>();
		// Every value in this map is cast to String when it is copied below, so non-string values
		// such as terminalId are converted first.
		paramMap.put("type", type);
		paramMap.put("terminalId",String.valueOf(application.terminalId));
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey","YOUR_APP_KEY");
		// The random 8-character nonce and the current timestamp make the signature differ on
		// every request.
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		//生成sig
		String strSig = PublicSource.getSig(paramMap);
		//converter the message which will be sent into the request format
		AbRequestParams params = new AbRequestParams();
		// sig is computed from paramMap before it is added, so it does not cover itself; it is
		// sent next to the signed fields.
		params.put("sig",strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> entry : set) {
			params.put((String)entry.getKey(),(String)entry.getValue());
		}

		logger.info("拍照发送："+url);

		final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(RemotePictureActivity.this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				proDis.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("拍照返回："+content);
				//转化为JSON对象
				try {
					JSONObject newsObject=new JSONObject(content);
					//错误码与错误信息
					String success =newsObject.getString("success");

					// success is read as a string: "false" shows the server's error code and
					// message, "true" starts waiting, and any other value does nothing.
					if(success == null || success.equals("false") ) {
						String errorCode =newsObject.getString("errorCode");
						String errorMessage =newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(RemotePictureActivity.this, R.drawable.ic_alert, "拍照","失败：\r\n"+errorCode+"\r\n"+errorMessage);
					} else if(success.equals("true")){
						String seq =newsObject.getString("seq");
						//显示加载框
						AbDialogUtil.showProgressDialog(RemotePictureActivity.this,R.drawable.progress_circular, "正在拍照...");
						// Clearing mIsLoaded and setting G_seq arms both the receiver and the poll
						// for this new request.
						mIsLoaded = false;
						//10秒后获取数据
						G_seq = seq;
						// The first status poll runs ten seconds later and is skipped if a push
						// has already set mIsLoaded.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								// 获取数据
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
				}catch (JSONException e) {
					AbDialogUtil.showAlertDialog(RemotePictureActivity.this, R.drawable.ic_alert, "拍照出错","json:\r\n"+e.getMessage());
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(RemotePictureActivity.this, R.drawable.ic_alert, "拍照","失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});
	}
	
	
	/**
	 * 下发接口控制拍照取回照片
	 */
	public void mediaDetails(String id) {
		// Called only after a matching push or a poll with status 2, with the id being the mediaId
		// that equals G_seq.
		ProgressDialog proDis = new ProgressDialog(RemotePictureActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在取回照片");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url =  "https://iot.example:5050/iot-esb/esb/app/car/media/details";//url

		//参数
		Map<Object,Object>  paramMap = new HashMap<>();
		paramMap.put("id", id);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey","YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		//生成sig
		String strSig = PublicSource.getSig(paramMap);
		//converter the message which will be sent into the request format
		AbRequestParams params = new AbRequestParams();
		params.put("sig",strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> entry : set) {
			params.put((String)entry.getKey(),(String)entry.getValue());
		}

		logger.info("取回照片发送："+url);

		final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(RemotePictureActivity.this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				proDis.show();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("取回照片返回："+content);
				//转化为JSON对象
				try {
					JSONObject newsObject=new JSONObject(content);
					//错误码与错误信息
					String success =newsObject.getString("success");

					if(success == null || success.equals("false") ) {
						String errorCode =newsObject.getString("errorCode");
						String errorMessage =newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(RemotePictureActivity.this, R.drawable.ic_alert, "取回照片","失败：\r\n"+errorCode+"\r\n"+errorMessage);
					} else if(success.equals("true")){
						//图片地址：
						String url =newsObject.getString("url");
						//地址：
						String addressPre =newsObject.getString("addressPre");
						String addressSuf =newsObject.getString("addressSuf");
						//实直时间：
						String day =newsObject.getString("day");
						String hours =newsObject.getString("hours");
						
						String strlat =newsObject.getString("lat");
						String strlng =newsObject.getString("lng");
						double lat = 0;
						double lng = 0;
						// With no position the map is hidden, but lat and lng stay 0 and the
						// camera and marker code below still runs with (0, 0).
						if (strlat == null || strlng == null || strlat.equals("null") || strlng.equals("null")  ) {
							mapView.setVisibility(View.INVISIBLE);
						} else {
							lat =newsObject.getDouble("lat");
							//经度
							lng =newsObject.getDouble("lng");
							mapView.setVisibility(View.VISIBLE);
						}
						// Example: hours "10:30", addressPre "A" and addressSuf "B" give the save
						// name "10:30AB".
						g_PictureName = hours + addressPre + addressSuf;
						
						LatLng poi= new LatLng(lat,lng);  
						// The map expects its own coordinate system, so the raw GPS position is
						// converted before it is used for the camera and the marker.
						CoordinateConverter converter = new CoordinateConverter(RemotePictureActivity.this);  
						converter.from(CoordinateConverter.CoordType.GPS);   
						converter.coord(poi);   
						LatLng desLatLng = converter.convert(); 

						// Zoom 12 with tilt 30 and bearing 30, then the next two calls set bearing
						// and tilt to 0, leaving a flat, north-up view at zoom 12.
						aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(desLatLng, 12f,30,30)));	
						aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
						aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
						
						// Clearing first leaves only the marker for this photo on the map.
						aMap.clear();
						
						String showAdress ;
						try {
							// If addStr throws an encoding exception, the address is shown as one
							// unbroken string.
							showAdress = PublicSource.addStr(10, "\r\n", addressPre + addressSuf);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							showAdress = addressPre + addressSuf;
						}
						
						// Hue 0 picks the default marker colour, and the info window opens at once
						// with the address followed by the time.
						aMap.addMarker(new MarkerOptions().position(desLatLng).title("车辆位置：") 
								.snippet(showAdress + hours).icon(BitmapDescriptorFactory.defaultMarker(Float.valueOf("0.0")))).showInfoWindow();
						
						AbImageLoader mAbImageLoader = AbImageLoader.getInstance(RemotePictureActivity.this);
						// The photo is shown in the same view the long-press handler saves from.
						mAbImageLoader.display(imgPicture, url);
					} 
				}catch (JSONException e) {
					AbDialogUtil.showAlertDialog(RemotePictureActivity.this, R.drawable.ic_alert, "取回照片出错","json:\r\n"+e.getMessage());
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(RemotePictureActivity.this, R.drawable.ic_alert, "取回照片","失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}

			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});
	}
	
	
	
	/**
	 * 下发接口获取拍摄状态
	 */
	public void controlShootstatus(String seq){
		//剩余查询次数
		iCheckTime--;
		logger.info("查询次数：" + iCheckTime);
		// Example: after a press sets 10, the ninth poll leaves 1 and is sent, and the tenth
		// reaches 0 here, closes the dialog and asks the user to retry.
		if (iCheckTime == 0) {
			mIsLoaded = true;
			AbDialogUtil.removeDialog(RemotePictureActivity.this);
			AbToastUtil.showToast(RemotePictureActivity.this,"请重试");
			return;
		}
		String url =  "https://iot.example:5050/iot-esb/esb/app/control/shootstatus";//url

		//参数
		Map<Object,Object>  paramMap = new HashMap<>();
		paramMap.put("seq", seq);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey","YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		//生成sig
		String strSig = PublicSource.getSig(paramMap);
		//converter the message which will be sent into the request format
		AbRequestParams params = new AbRequestParams();
		params.put("sig",strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> entry : set) {
			params.put((String)entry.getKey(),(String)entry.getValue());
		}

		logger.info("获取拍摄状态发送："+url);

		final AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(RemotePictureActivity.this);
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("获取拍摄状态返回："+content);
				//转化为JSON对象
				try {
					JSONObject newsObject=new JSONObject(content );
					//错误码与错误信息
					String success =newsObject.getString("success");
					// A "false" reply only shows a toast and schedules no further poll, so polling
					// ends there.
					if(success == null || success.equals("false") ) {
						String errorCode =newsObject.getString("errorCode");
						String errorMessage =newsObject.getString("errorMessage");
						AbToastUtil.showToast(RemotePictureActivity.this,"获取拍摄状态失败：\r\n"+errorCode+"\r\n"+errorMessage);
					} else if(success.equals("true")){
						String mediaId=newsObject.getString("mediaId");
						//拍摄状态
						int status = newsObject.getInt("status");
						// Status 0 (pushed) and 1 (uploading) do nothing here and fall through to
						// the reschedule below; only 2 (uploaded) can trigger the fetch.
						switch (status) {
							//0①	已推送
							case 0:
								break;
							//1②	上传中
							case 1:
								break;
							//2③	上传成功
							case 2:
								if(mediaId == null || mediaId.equals("") ) {
									break;
								}
								
								//判断是否查询状态一致
								if (mediaId.equals(G_seq)) {
									// Skipped when a push has already handled this request, so
									// mediaDetails is not called twice.
									if ( !mIsLoaded) {
										//1，标记已返回
										mIsLoaded = true;
										//2，取消加载框。
										AbDialogUtil.removeDialog(RemotePictureActivity.this);
										logger.info("查询："+mediaId);
										//3.取回照片信息
										mediaDetails(mediaId);
									}
								} 
								
								break;
							default:
								break;
						}
						// Status 2 ends polling even when mediaId was empty or did not match
						// G_seq.
						if (status != 2) {
							//十秒后再次调用
							mHandler.postDelayed(new Runnable() {
								public void run() {
									// 获取数据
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
						//十秒后再次调用
						mHandler.postDelayed(new Runnable() {
							// Reached when success is neither "true" nor "false"; this case is
							// treated as not ready yet and polled again.
							public void run() {
								// 获取数据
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
				}catch (JSONException e) {
					// A JSON error schedules no further poll, so the chain stops here.
					AbToastUtil.showToast(RemotePictureActivity.this,"获取拍摄状态出错json:\r\n"+e.getMessage());
					return;
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// The toast appears only on the last allowed attempt; the retry below still runs,
				// and that call brings iCheckTime to 0 and ends the wait.
				if (iCheckTime == 1) {
					AbToastUtil.showToast(RemotePictureActivity.this,"获取拍摄状态失败：\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
				}
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// 获取数据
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

			@Override
			public void onFinish() {
				
			}
		});
	}
}
