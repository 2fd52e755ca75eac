/*
 * Shows where the bound vehicle terminal and the phone are on an AMap map, and hands navigation to
 * an installed map app. onCreate wires the title and three buttons, then init starts a location
 * client whose callback keeps the latest phone fix in fields. About 200 ms later, carLocation
 * posts a signed request for the terminal's position. A "true" response converts the GPS
 * coordinates, stores them as the car position, recenters the camera and redraws both markers. The
 * phone and navigation buttons only read these shared fields, so they need a phone fix first, and
 * navigation also needs one successful car lookup.
 */
package com.altator.zhice.etc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.CoordinateConverter.CoordType;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.InfoWinAdapter;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarLocateActivity extends FragmentActivity implements
		OnMapClickListener, OnMarkerClickListener, OnInfoWindowClickListener,
		AMapLocationListener {

	private MapView mapView;

	private AMap aMap;
	
	/**
	 * Written only by onLocationChanged on a fix with error code 0, and null until then; both the
	 * phone button and the navigation button test latLngPhone to know whether a fix exists.
	 */
	private LatLng latLngPhone;
	private String strPhoneAdress, strPhoneTime;
	/**
	 * Set only when carLocation gets a "true" response, already converted from GPS to the map's
	 * coordinates; navigation stays blocked while latLngCar is null.
	 */
	protected LatLng latLngCar;//car
	private String strCarAdress, strCarTime;
	private AMapLocationClient mlocationClient;
	protected InfoWinAdapter adapter;
	
	protected LatLonPoint mStartPoint, mEndPoint;//导航起点、终点
	
	private ImageButton imgBtnCarLocate;//特车终端定位
	private ImageButton imgBtnPhoneLocate;//特手机定位
	private ImageButton imgBtnNavigate2Car;//导航到车辆
	private ImageButton imgBtnFinish;//	返回
	
	private TextView tvTitle;
	
	private Logger logger;//日志记录对象

	private MyApplication application;//全局对象
	private SharedPreferences mSharedPreferences;//本地存储对象
	
	private ProgressDialog progDialog = null;// 进度框  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//使用layout_width=wrap_content 需置于此处 不然会出现android.util.AndroidRuntimeException: requestFeature() must be called before adding content
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		setContentView(R.layout.carlocateamap_activity);// 地图页面
		// Must follow setContentView; it places R.layout.title into the custom title slot
		// requested above, and imgBtnFinish and tvTitle are found in that layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);  
		//完全 不用继承 标题栏
		//标题
		imgBtnFinish = (ImageButton)findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.car_locate);
		
		application = (MyApplication) getApplication();
		logger = LoggerFactory.getLogger(CarLocateActivity.class);

		logger.debug("time0");
		// Holds "terminalId" as an int, which both the car-locate button and the automatic lookup
		// at the end of onCreate read.
		mSharedPreferences = this.getSharedPreferences(
				AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		//高德地图
		mapView = (MapView) findViewById(R.id.map);
		// init() runs after this, so the map view has been created before its map is fetched and
		// configured.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		logger.debug("time1");
		init();
		logger.debug("time2");
		
		imgBtnCarLocate = (ImageButton)findViewById(R.id.imgBtnCarLocate);
		imgBtnPhoneLocate = (ImageButton)findViewById(R.id.imgBtnPhoneLocate);
		imgBtnNavigate2Car = (ImageButton)findViewById(R.id.imgBtnNavigate2Car);

		imgBtnCarLocate.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//重新车辆定位		
				int iTerminalId = mSharedPreferences.getInt("terminalId", -1);
				final String terminalId = String.valueOf(iTerminalId);
				if (terminalId == null || terminalId.equals("") || terminalId.equals("-1")) {
						// 弹出提示
					AbToastUtil.showToast(CarLocateActivity.this, "未绑定智能ETC!");
				}else{	
					// "0" and "1" go out unchanged as the type and isNeedAdres request parameters.
					carLocation(terminalId,"0", "1");
				}
			}
		});
		
		
		imgBtnPhoneLocate.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//如果有 刚刚定的手机位置信息最近定位信息 
				if (latLngPhone != null) {
					//重置视图定位到手机位置
					changeCamera(
							CameraUpdateFactory.newCameraPosition(new CameraPosition(
								latLngPhone, 17, 30, 0)));
					// The position above uses zoom 17, tilt 30 and bearing 0; these two moves then
					// force bearing and tilt to 0, so the final view is flat and north-up at zoom
					// 17.
					aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
					aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
					
					//在手机位置和车辆位置加提示窗
					aMap.clear();
					//车辆位置
					if (strCarAdress != null && latLngCar != null &&strCarTime != null) {
						// clear() above removed every marker, so the car marker is rebuilt from
						// stored fields, and only when address, position and time are all known.
						String carTitle = strCarAdress;
						try {
							// Line width 10 here, while carLocation uses 15 for the same address;
							// if addStr throws, the unsplit address stays as the title.
							carTitle = PublicSource.addStr(10,"\r\n",strCarAdress);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						aMap.addMarker(new MarkerOptions()
						.position(latLngCar).title(carTitle)
						.snippet(strCarTime)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.img_icon_car)))
								.showInfoWindow();	
					}
					
					//手机位置
					String phoneTitle = strPhoneAdress;
					try {
						phoneTitle = PublicSource.addStr(10,"\r\n",strPhoneAdress);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Added whenever a fix exists, after the car marker, using the address and
					// time captured in the last location callback.
					aMap.addMarker(new MarkerOptions()
					.position(latLngPhone).title(phoneTitle)
					.snippet(strPhoneTime)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.img_icon_phone)))
							.showInfoWindow();				
				}else{
					AbToastUtil.showToast(CarLocateActivity.this, "正在定位，稍后再试!");
				}
				
			}
		});
		
		imgBtnNavigate2Car.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Both positions are required because the dialog's URIs are built from latLngPhone
				// and latLngCar.
				if (latLngPhone == null || latLngCar == null) {
					AbToastUtil.showToast(CarLocateActivity.this, "请先获取车辆位置和当前所在位置！");
				}else{
					mStartPoint = new LatLonPoint(latLngPhone.latitude, latLngPhone.longitude);
					mEndPoint = new LatLonPoint(latLngCar.latitude, latLngCar.longitude);
					
			        //弹出地图选择对话框
			        new AlertDialog
				    .Builder(CarLocateActivity.this, AlertDialog.THEME_HOLO_LIGHT)
				    .setTitle("请选择")
				    .setSingleChoiceItems(
				    		new String[]{"百度地图","高德地图"},//0、1
				    		- 1, //默认不选中
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									// which follows the array order: 0 is the Baidu map entry and
									// 1 is the AMap entry; -1 at start means nothing is
									// preselected.
									if (which == 0) {
										// 百度地图导航
										if (checkPackInfo("com.baidu.BaiduMap")) {
									        Intent i1 = new Intent();					        					        
									        // Origin is the phone's latitude,longitude, but the
									        // destination is the car's address text rather than
									        // its coordinates, with driving mode.
									        i1.setData(Uri.parse("baidumap://map/direction"
									        		+ "?origin=" + latLngPhone.latitude + "," + latLngPhone.longitude
									        		+ "&destination=" + strCarAdress
									        		+ "&mode=driving" 
									        		+ "&src=andr.artc.zhice"));
					
									        startActivity(i1);
										}else{
											AbToastUtil.showToast(CarLocateActivity.this, "请安装百度地图，方可导航");
										}											
									}else if (which == 1) {
										//高德地图导航
										if (checkPackInfo("com.autonavi.minimap")) {
											// Only the car's coordinates are passed, as lat1/lon1,
											// and they are the converted values stored by
											// carLocation; the start point is left to the
											// navigation app.
											Intent intent = new Intent(
													"android.intent.action.VIEW",
													android.net.Uri
															.parse("androidamap://navi?sourceApplication=zhice"//appName,起点移动端不用
																	+ "&lat1=" + latLngCar.latitude
															+ "&lon1=" + latLngCar.longitude 
															+ "&dev=0"));
											// Limiting the intent to this package makes Android
											// open that app directly instead of offering a
											// chooser.
											intent.setPackage("com.autonavi.minimap");
											startActivity(intent);
										}else{
											AbToastUtil.showToast(CarLocateActivity.this, "请安装高德地图，方可导航");
										}
									}
									// Runs for either choice, even when the app is missing and
									// only a toast was shown.
									dialog.dismiss();
								}
							})
				    .setNegativeButton("取消",null)
				    .show();	
				}
			}
		});
		
		// Same binding check as the car-locate button; with no terminal only a toast appears and
		// no request is made.
		int iTerminalId = mSharedPreferences.getInt("terminalId", -1);
		final String terminalId = String.valueOf(iTerminalId);
		if (terminalId == null || terminalId.equals("") || terminalId.equals("-1")) {
				// 弹出提示
			AbToastUtil.showToast(this, "未绑定智能ETC!");
		}else{	
			Handler handler = new Handler();
			// The Handler is created on the main thread, so the lookup runs there 200 ms later,
			// after onCreate has returned.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//车辆定位 取车辆位置 取手机位置 提示窗
					carLocation(terminalId,"0", "1");
					}
				},200);// 延0.2秒后再执行run方法        		
		}
		logger.debug("time3");
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// After fetching the map, starts a high-accuracy location client with a 2000 ms interval
		// and this activity as listener, so onLocationChanged refreshes the phone fields about
		// every 2 seconds until onDestroy.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		
		//这里地图定位是异步的，故麻烦一点
		//初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化AmapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		//设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 每隔固定时间发起一次定位请求
        mlocationClient.startLocation();
		
		
		//设置地图点标机窗口适配器
		adapter = new InfoWinAdapter();
		// The adapter renders the info window of every marker this activity adds, which shows each
		// marker's title and snippet.
		aMap.setInfoWindowAdapter(adapter);
	}

	
	
	/**
	 * 隐藏进度框  
	 */
	private void dissmissProgressDialog() {
		// progDialog starts null, and the check lets this be called when no dialog was created.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}
	
	/**
	 * 改变地图视角
	 */

	private void changeCamera(CameraUpdate update) {
		// moveCamera jumps straight to the new view with no animation.
		aMap.moveCamera(update);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		// init always creates mlocationClient, so it is non-null here; it is stopped before the
		// map view is destroyed.
		mlocationClient.onDestroy();
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		// These lifecycle hooks forward each event to mapView before calling the superclass, as
		// the map view requires.
		mapView.onPause();
		super.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	public void onMapClick(LatLng arg0) {
	}

	public void onInfoWindowClick(Marker arg0) {
	}

	public boolean onMarkerClick(Marker arg0) {

		return false;
	}
	
	//获取车辆位置
	public void carLocation(String terminalId,String type, String isNeedAdres){
		//转圈圈对话框设定
		final ProgressDialog proDis = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		// Not cancelable, so the user waits until onFinish or onFailure dismisses it; the 20 s
		// timeout bounds that wait.
		proDis.setTitle("正在获取车辆位置");
        proDis.setMessage("请耐心等待...");
        proDis.setCancelable(false);
        proDis.show(); 
		        
		
			String url = "https://iot.example:5050/iot-esb/esb/app/car/location";	
			
			// Every value must be a String (or null) because the copy loop below casts each key
			// and value to String.
			Map <Object  , Object > paramMap  = new HashMap<Object  , Object >();
			paramMap.put("terminalId", terminalId);			
			paramMap.put("type", type);
			paramMap.put("isNeedAdres", isNeedAdres);	
			paramMap.put("appId", application.appId);
			paramMap.put("token", application.token);	
			paramMap.put("appKey", "YOUR_APP_KEY");
			paramMap.put("nonce", PublicSource.getRandomString(8));//取八位随机数串  
			paramMap.put("timestamp", PublicSource.getNowTimeStamp());//取秒时间戳
			// The signature covers all eight entries in paramMap but not itself, because "sig" is
			// put only into params; a parameter added after this line would go out unsigned.
			String strSig = PublicSource.getSig(paramMap);	
		    
		        //声明存放参数的容器并存参数
		        AbRequestParams  params = new AbRequestParams() ;
		        params.put("sig", strSig);	        
		        Set<Entry<Object, Object>> set = paramMap.entrySet();
		        for (Entry<Object, Object> entry : set) {
				    // A non-String value here throws ClassCastException before any request is
				    // sent.
				    params.put((String)entry.getKey(), (String)entry.getValue());	
				}

		        logger.info("车辆位置发送：terminalId=" + terminalId);
		        //使用getInstance获取AbHttpUtil对象  	        
				AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(CarLocateActivity.this);
				// 1000*20 ms = 20 000 ms, so requests give up after 20 seconds.
				mAbHttpUtil.setTimeout(1000*20);
				mAbHttpUtil.post(url, params,  
		        new AbStringHttpResponseListener() {

		            @Override  
		            public void onSuccess(int statusCode, String content) {  		      
		                logger.info("车辆位置返回："+statusCode+content);		
		                try {
		                    JSONObject newsObject = new JSONObject(content);
		                    // "false" shows the server's errorCode and errorMessage, "true"
		                    // updates the map, and any other value changes nothing.
		                    String success = newsObject.getString("success");
		                    if (success == null || success.equals("false") ) {		                    	
		                    	// getString throws JSONException when a key is absent, which lands
		                    	// in the catch below and shows a json alert instead.
		                    	String errorCode = newsObject.getString("errorCode");
		                    	String errorMessage = newsObject.getString("errorMessage");
		                    	AbDialogUtil.showAlertDialog(CarLocateActivity.this, 
		        					R.drawable.ic_alert,
		        					"车辆位置", "失败："
		        							+ "\r\n" + errorCode
		        							+ "\r\n" + errorMessage);
		                    }else if(success.equals("true")){		                    	
		                        String lat = newsObject.getString("lat");
		                        String lng = newsObject.getString("lng");
		                        String time = newsObject.getString("time");
		                        String adress = newsObject.getString("adress");
	                        
		                        //车辆位置gps坐标转为火星 坐标
		                        LatLng latLng=new LatLng(Float.valueOf(lat),Float.valueOf(lng));
		                        CoordinateConverter converter  = new CoordinateConverter(CarLocateActivity.this);
		                        converter.from(CoordType.GPS);
		                        converter.coord(latLng);
		                        LatLng result = converter.convert();	                        
		               		    //调整地图焦点、视图
		               		    latLngCar = result;
		                        strCarAdress = adress;
		                        strCarTime = time;
		               	        changeCamera(
		                		CameraUpdateFactory.newCameraPosition(new CameraPosition(
		                latLngCar, 17, 30, 0)));
		               	        // Same camera reset as the phone button: zoom 17, then bearing and
		               	        // tilt forced to 0.
		               	        aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
		               	        aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
	               		   	    
		               	        // Clearing drops the old car marker along with the phone marker,
		               	        // so the phone marker is redrawn from its fields before the new
		               	        // car marker is added.
		               	        aMap.clear();
		               		    
		               			//最好本地标识图标（手机图标）
			           		    if (strPhoneAdress != null && latLngPhone != null && strPhoneTime != null) {
			        				String phoneTitle = strPhoneAdress;
			        				try {
			        					phoneTitle = PublicSource.addStr(10,"\r\n",strPhoneAdress);
			        				} catch (UnsupportedEncodingException e) {
			        					e.printStackTrace();
			        				}
			        				aMap.addMarker(new MarkerOptions()
			        				.position(latLngPhone).title(phoneTitle)
			        				.snippet(strPhoneTime)
			        				.icon(BitmapDescriptorFactory
			        						.fromResource(R.drawable.img_icon_phone)))
			        						.showInfoWindow();
			           		    }
			           		    
				            		try {
				            			// The wrapped text only becomes this marker's title;
				            			// strCarAdress keeps the raw address, which the Baidu URI
				            			// and the phone button use later.
				            			adress = PublicSource.addStr(15,"\r\n",adress);
				        			} catch (UnsupportedEncodingException e) {
				        				e.printStackTrace();
				        			}
				            		        
				        			aMap.addMarker(new MarkerOptions()
				        					.position(latLngCar)
				        					.title(adress).snippet(strCarTime)
				        					.icon(BitmapDescriptorFactory
				        							.fromResource(R.drawable.img_icon_car)))
				        							.showInfoWindow();   
		                    }
		                } catch (JSONException e) {
		                	// Missing keys or a body that is not JSON end here; onFinish still
		                	// dismisses the progress dialog.
		                	AbDialogUtil.showAlertDialog(CarLocateActivity.this, 
		        					R.drawable.ic_alert,
		        					"获取车辆位置", "json:"
		        							+ "\r\n" + e.getMessage());
		                }
		                
		            } 
		            
		            @ Override 
		            public void onStart() {  
		               // 开始执行前  
		            	proDis.show();
		            } 
		                 
		            @ Override 
		            public void onFinish() {  
		                // 执行后
		            	proDis.dismiss();
		            }
		             
		            @ Override 
		            public void onFailure(int statusCode, String content,  
		                    Throwable error) {  	               
		            	// Dismisses the progress dialog, then shows the status code, body and
		            	// throwable in one alert.
		            	proDis.dismiss();
		            	AbDialogUtil.showAlertDialog(CarLocateActivity.this, 
	        					R.drawable.ic_alert,
	        					"获取车辆位置", "失败："
	        							+ "\r\n" + statusCode + "\r\n" + content
	        							+ "\r\n" + error);
		            } 
		                           
		            });
	}
	
	@Override
	/**
	 * 定位回调函数
	 */
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null callback is ignored; error code 0 stores the fix, and any other code shows its
		// code and info in a toast.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				//定位成功回调信息，设置相关消息
				amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
				amapLocation.getLatitude();//获取纬度
				amapLocation.getLongitude();//获取经度
				amapLocation.getAccuracy();//获取精度信息
				
				// The time shown in the phone marker is taken from PublicSource.getSysNowTime08
				// when the callback runs, not from the fix itself.
				latLngPhone = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());;
				strPhoneAdress = amapLocation.getAddress();
				strPhoneTime = PublicSource.getSysNowTime08();
				
			}else {
				//显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				AbToastUtil.showToast(this, "定位Amap"+ "Err: " + errText);
			}
		}
	}


	
	/** 
	 * 判断是否安装目标应用 
	 * @param packname 目标应用安装后的包名 
	 * @return 是否已安装目标应用 
	 */ 
	private boolean checkPackInfo(String packname) { 
	     PackageInfo packageInfo = null; 
	     try { 
	         // getPackageInfo throws NameNotFoundException for a package that is not installed,
	         // which leaves packageInfo null and makes this return false.
	         packageInfo = getPackageManager().getPackageInfo(packname, 0); 
	     } catch (NameNotFoundException e) { 
	         e.printStackTrace(); 
	     } 
	     return packageInfo != null; 
	}

}
