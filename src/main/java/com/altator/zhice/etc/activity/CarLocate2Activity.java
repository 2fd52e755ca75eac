/*
 * Shows one vehicle position on an AMap map. Latitude and longitude arrive as string extras and
 * are parsed, then converted by AMapUtil.Gps2Amap into map coordinates. Those coordinates center
 * the camera and place a red marker, whose info window shows the raw input values. The activity
 * forwards its lifecycle calls to the MapView, which needs them to create, pause, resume, save
 * state and release itself.
 */
package com.altator.zhice.etc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbAppConfig;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.AMapUtil;
import com.altator.zhice.global.MyApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarLocate2Activity extends FragmentActivity implements OnMapClickListener,
		OnMarkerClickListener, OnInfoWindowClickListener {

	private TextView mButton;
	private AMap aMap;
	private MapView mapView;
	/** 文本控件 */
	private TextView tvTitle;
	private ImageButton imgBtnFinish;

	private Logger logger;
	
	private SharedPreferences mSharedPreferences;

	private MyApplication application;

	/**
	 * Converted map coordinates of the car, set once in onCreate.
	 */
	protected LatLng latLngCar;
	protected String strCarAdress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.carlocateamap2_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		imgBtnFinish = (ImageButton)this.findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CarLocate2Activity.this.finish();
			}
		});

		tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.car_locate);

		//app全局
		this.application = (MyApplication)this.getApplication();
		//获取定位信息
		Intent intent = getIntent();
		// Both extras must be present and parseable as doubles; otherwise Double.parseDouble
		// throws below and onCreate does not complete.
		String strLat = intent.getStringExtra("lat");
		String strLng = intent.getStringExtra("lng");
		//日志
		this.logger = LoggerFactory.getLogger(PasswordModifyActivity.class);  
		mSharedPreferences=this.getSharedPreferences(AbAppConfig.SHARED_PATH,
				Context.MODE_PRIVATE);

		mapView = (MapView) findViewById(R.id.map);
		// mapView.onCreate must run before init, since init reads the map from the created view.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();

		//中心点
		latLngCar = new LatLng(Double.parseDouble(strLat), Double.parseDouble(strLng));
	    latLngCar = AMapUtil.Gps2Amap(CarLocate2Activity.this,
	    		latLngCar);
		// The camera is first set to the target at zoom 17 with tilt 30 and bearing 30. Bearing
		// and tilt are then reset to 0, so the final view is flat and north-up at zoom 17.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLngCar,17f,30,30)));//30度角
		aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
		aMap.moveCamera(CameraUpdateFactory.changeTilt(0));
		
		// Clearing removes any earlier markers so only this one remains; showInfoWindow opens its
		// popup without a tap.
		aMap.clear();
		String showAdress = "Lat="+strLat+"\r\nLng="+strLng;
		aMap.addMarker(new MarkerOptions().position(latLngCar).title("车辆位置：")
				.snippet(showAdress)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)))
				.showInfoWindow();
	}

	/**
	 * 对marker标注点点击响应事件
	 */
	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	private void displayToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 监听地图被点击
	 */
	@Override
	public void onMapClick(LatLng arg0) {
	}

	/**
	 * 监听信息窗口被点击事件
	 */
	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	private void init() {
		// Fetches the map only once; later calls keep the same AMap instance.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	@Override
	protected void onDestroy() {
		// Each activity lifecycle call is forwarded to the map view, which needs them to manage
		// its own resources.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
}
