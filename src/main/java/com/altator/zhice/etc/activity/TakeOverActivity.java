/*
 * Shows the device's position on an AMap map and lets the user send a pickup link through WeChat.
 * onCreate sets up the title bar, the WeChat API, the map and the share button, then calls init,
 * which turns on the map's location layer. That layer pulls fixes through activate and
 * onLocationChanged until the first my-location change stores mlocation and calls deactivate.
 * Tapping share requires the WeChat package and a stored mlocation, then asks ShareSearch for a
 * location share URL. On result code 1000 it posts a signed request with the terminal id, and the
 * link the server returns is sent to a WeChat chat as a webpage message.
 */
package com.altator.zhice.etc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbToastUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonSharePoint;
import com.amap.api.services.share.ShareSearch;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TakeOverActivity extends FragmentActivity implements android.view.View.OnClickListener,ShareSearch.OnShareSearchListener,
IWXAPIEventHandler,LocationSource, AMapLocationListener{
	/**
	 * Created and registered in onCreate and used by sendUrl2WX, so it exists before any share can
	 * finish.
	 */
	private IWXAPI api;
	/**
	 * Listener the map hands in through activate; onLocationChanged forwards fixes only while it
	 * is non-null, and deactivate clears it.
	 */
	LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and set back to null in deactivate, so a later activate builds a
	 * fresh client.
	 */
	AMapLocationClient mlocationClient;
	AMapLocationClientOption mLocationOption;
	private MapView mMapView;
	private AMap mAMap;
	private Button mLocationButton;
	private String snippet;
	private ShareSearch mShareSearch;
	/**
	 * Last position from the map's my-location callback; it stays null until the first fix, and
	 * shareLocation refuses to run while it is null.
	 */
	private Location mlocation;
	private MyApplication application;
	private Logger logger;
	private ImageButton imgBtnFinish;
	private TextView tvTitle;
	/**
	 * Spinner for the ShareSearch lookup; built on first use and reused for later lookups.
	 */
	private ProgressDialog mProgDialog = null;
	private MyLocationStyle myLocationStyle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView and setFeatureInt after it for
		// the custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.share_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		imgBtnFinish = (ImageButton) this.findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.takeover);
		application = (MyApplication) getApplication();
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// Lets the WeChat SDK pass a request or response carried by the launching intent to onReq
		// or onResp.
		api.handleIntent(getIntent(), this);
		logger = LoggerFactory.getLogger(LoginPhoneNumberActivity.class);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the same bundle before init calls getMap; the
		// lifecycle overrides below forward the remaining events.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		mLocationButton = (Button) findViewById(R.id.share_location);
		mLocationButton.setOnClickListener(this);
		mShareSearch = new ShareSearch(getApplicationContext());
		mShareSearch.setOnShareSearchListener(this);
		// Runs last because it needs mMapView to be created already.
		init();
	}

	private void init() {
		// Fetches the map only once, so later calls reuse the same AMap.
		if (mAMap == null) {
			mAMap = mMapView.getMap();
			
		}
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		mAMap.setLocationSource(this);//设置定位监听
		// Enabling the location layer makes the map call activate with its listener, which starts
		// the location client.
		mAMap.setMyLocationEnabled(true);//可触发定位并显示当前位置
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.interval(2000);
		mAMap.setMyLocationStyle(myLocationStyle);
		mAMap.getUiSettings().setMyLocationButtonEnabled(true); //设置默认定位按钮是否显示
		mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		myLocationStyle.myLocationType(4);
		myLocationStyle.showMyLocation(true);

		mAMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener(){
		    @Override
		    public void onMyLocationChange(Location location) {
		        // 定位回调监听

		 			mlocation = location;
		 			LatLng latLngPhone = new LatLng(location.getLatitude(), location.getLongitude());
		         	// Each change moves the camera to zoom 17 with tilt 30, then resets bearing
		         	// and tilt to 0, so the final view is flat, north-up, at zoom 17 on the phone.
		         	mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngPhone, 17, 30, 0)));
					mAMap.moveCamera(CameraUpdateFactory.changeBearing(0));
					mAMap.moveCamera(CameraUpdateFactory.changeTilt(0));
					// clear removes every marker and overlay, so only the single destination icon
					// remains.
					mAMap.clear();
					mAMap.addMarker(new MarkerOptions().position(latLngPhone)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_icon_destination)));
		        // Stops the location client after this first change; mlocation keeps this position
		        // for later shares.
		        deactivate();
		    }});
	}	
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Releases the location client if it is still running; deactivate checks for null, so
		// calling it more than once does no harm.
		deactivate();
	}
	
	@Override
	public void onClick(View v) {
			// Checks for the WeChat package before handling any button; checkPackInfo returns
			// false when the package is absent.
			if(!checkPackInfo("com.tencent.mm"))
				AbToastUtil.showToast(this, "请先安装微信");
			else{
				int viewID = v.getId();
				switch (viewID) {
				case R.id.share_location:
					snippet = "示例单位";
					shareLocation(snippet);
					break;
				default:
					break;
				}
			}
	}
	
	
	/**
	 * Needs a stored fix, otherwise it shows a toast and returns before any dialog opens; the
	 * lookup result arrives in onLocationShareUrlSearched, which closes the dialog.
	 */
	private void shareLocation(String snippet) {
		if (mlocation == null) {
			AbToastUtil.showToast(this, "请先打开GPS,并定位成功！");
			return;
		}
		LatLonSharePoint mLatLonSharePoint = new LatLonSharePoint(mlocation.getLatitude(),mlocation.getLongitude(), snippet);
		showProgressDialog();
		mShareSearch.searchLocationShareUrlAsyn(mLatLonSharePoint);
	}
	
	
	/**
	 * 在地图添加marker
	 * @param lat
	 * @param lon
	 * @param title
	 * @param snippet
	 * @param icon
	 */
	private void addMarker(double lat, double lon, String title, String snippet, BitmapDescriptor icon) {
		// Builds one marker at lat/lon with the given title, snippet and icon and adds it on top
		// of whatever the map already shows.
		MarkerOptions markerOption = new MarkerOptions();
		LatLng markerPoint = new LatLng(lat, lon);
		markerOption.position(markerPoint);
		markerOption.title(title).snippet(snippet);
		markerOption.icon(icon);
		mAMap.addMarker(markerOption);
	}

	@Override
	public void onBusRouteShareUrlSearched(String url, int rCode) {
		
	}

	@Override
	public void onDrivingRouteShareUrlSearched(String url, int rCode) {
		
	}

	@Override
	public void onLocationShareUrlSearched(String url, int rCode) {
		logger.debug(url+"111111"+String.valueOf(rCode));
		// Closes the lookup spinner whatever the result code is.
		dissmissProgressDialog();
		// 1000 is the only code treated as success, and the url from AMap is only logged before
		// the server link is requested. Any other code is shown as a bare number in a toast.
		if (rCode == 1000) {
			// This second WeChat check scans the installed packages rather than calling
			// checkPackInfo.
			if(isWeixinAvilible(this))
			carGetwxshareurl(String.valueOf(application.terminalId));
			else
			AbToastUtil.showToast(getApplicationContext(), "请先安装微信！");
		}  else {
			AbToastUtil.showToast(getApplicationContext(), String.valueOf(rCode));
		}
	}

	private String buildTransaction(final String type) {//在webpage后面拼接上当前时间
		// Appends the current millis so each request gets its own transaction: "webpage" at time
		// 12345 gives "webpage12345", and a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onNaviShareUrlSearched(String url, int rCode) {
		
	}

	@Override
	public void onPoiShareUrlSearched(String url, int rCode) {
		
	}

	@Override
	public void onWalkRouteShareUrlSearched(String url, int rCode) {
		
	}
	
	private void showProgressDialog() {
		// Creates the dialog once; later calls only reset its style and show it again.
		if (mProgDialog == null)
			mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.setIndeterminate(false);
		mProgDialog.setCancelable(true);
		mProgDialog.show();
	}

	private void dissmissProgressDialog() {
		// Returns quietly when the dialog was never created or is already closed, so every result
		// path can call it.
		if (mProgDialog != null && mProgDialog.isShowing()) {
			mProgDialog.dismiss();
		}
	}
	
	/** 
	* @Description: 判断是有已经安装微信 
	*/  
	public static boolean isWeixinAvilible(Context context) {  
	    final PackageManager packageManager = context.getPackageManager();// 获取packagemanager  
	    // Walks every installed package name, returning true at the first exact match and false
	    // when the list is null or has no match.
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息  
	    if (pinfo != null) {  
	        for (int i = 0; i < pinfo.size(); i++) {  
	            String pn = pinfo.get(i).packageName;  
	            if (pn.equals("com.tencent.mm")) {  
	                return true;  
	            }  
	        }  
	    }  
	    return false;  
	}
	
	private void  sendUrl2WX(String ShortUrl,String snippet){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl =ShortUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "微信接人";
		msg.description = snippet;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.amap_car);
		// The thumbnail is the car drawable encoded as PNG bytes for the message card.
		msg.thumbData = AbImageUtil.bitmap2Bytes(thumb, Bitmap.CompressFormat.PNG,true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends the message to a single chat.
		req.scene = SendMessageToWX.Req.WXSceneSession;  
		// Hands the message to WeChat; the outcome comes back through onResp.
		api.sendReq(req);
	}

	@Override//微信回调
	public void onReq(BaseReq baseReq) {
		// Shows the raw toString of WeChat's callback object as a toast.
		AbToastUtil.showToast(this, baseReq.toString());
	}

	@Override//微信回调
	public void onResp(BaseResp baseResp) {
		AbToastUtil.showToast(this, baseResp.toString());
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Builds and starts a client only when none exists, so a repeated activate call just
		// replaces the listener.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			//设置定位监听
			mlocationClient.setLocationListener(this);
			//设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			//设置定位参数
			mlocationClient.setLocationOption(mLocationOption);
			// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
			// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
			// 在定位结束后，在合适的生命周期调用onDestroy()方法
			// 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
			mlocationClient.startLocation();
		}
	}
	
	@Override
	public void deactivate() {
		// Clearing the listener first turns any late fix in onLocationChanged into a no-op.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			// Releases the client's resources; the field is nulled next so activate can build a
			// new one.
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}
	
	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are ignored when no map listener is set, as after deactivate. Error code 0 means
		// success and passes the fix to the map; any other code is shown with its info.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				AbToastUtil.showToast(this, "定位AmapErr: " + errText);
			}
		}
	}
	
	/**
	 * carGetwxshareurl 微信分享接口
	 * @param terminalId
	 */
	public void carGetwxshareurl(String terminalId) {
		// Separate dialog for each request that the user cannot cancel; it is shown here and again
		// in onStart, and dismissed in onFinish or onFailure.
		final ProgressDialog proDis = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在获取微信接人URL");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();
		String url = "https://iot.server.example:5050/iot-esb/esb/app/car/getwxshareurl";
		// Signed parameters: nonce is 8 random characters and timestamp is the current time, so
		// each request's signature differs.
		Map<Object,Object> paramMap = new HashMap<Object,Object>();
		paramMap.put("terminalId", terminalId);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// The signature is computed over the six parameters before sig is added, so sig is not
		// part of the signed map.
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		//添加参数
		params.put("sig", strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet(); 
		for(Map.Entry<Object, Object> entry : set){
			// Every key and value is cast to String, so anything put into paramMap must be a
			// String for this loop to succeed.
			params.put((String)entry.getKey(), (String)entry.getValue());
		}
		logger.info("获取微信接人URL发送：terminalId="+terminalId);
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		// Response timeout of 20000 ms, that is 20 seconds.
		mAbHttpUtil.setTimeout(20000);//设置响应超时时间
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info("获取微信接人URL返回："+statusCode + content);
				try {
					JSONObject newsObject = new JSONObject(content);
					// getString throws JSONException when the key is missing, so a reply without
					// "success" ends in the catch's alert; a value other than "true" or "false"
					// does nothing.
					String success = newsObject.getString("success");
					// 校验服务端返回的数据
					if (success == null ||success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage= newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(TakeOverActivity.this, R.drawable.ic_alert, 			
								"获取微信接人URL", "失败："+"\r\n"+errorCode+"\r\n"+errorMessage);
					} else if (success.equals("true")) {
						String url = newsObject.getString("url");
						// The returned url serves as both the link and the message description.
						sendUrl2WX(url,url);
					}
				} catch (JSONException e) {
					AbDialogUtil.showAlertDialog(TakeOverActivity.this, R.drawable.ic_alert, 			
							"获取微信接人URL", "json:"+"\r\n" + e.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				proDis.show();
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(TakeOverActivity.this, R.drawable.ic_alert, 			
						"获取微信接人URL", "失败："+"\r\n"+statusCode+"\r\n"+content+"\r\n"+error);
			}
			
			@Override
			public void onFinish() {
				proDis.dismiss();
			}
		});
	}
	
	/**
	 * 检查安装包
	 * @param packname
	 * @return
	 */
	private boolean checkPackInfo(String packname) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws for a package that is not installed; packageInfo then stays
			// null and the method returns false.
			packageInfo = getPackageManager().getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}
}
