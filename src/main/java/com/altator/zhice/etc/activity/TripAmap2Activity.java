/*
 * Shows a vehicle's trips on an AMap map. On start it loads the most recent trip's GPS points
 * after a 200 ms delay; the user can also pick a date, list that day's trips and tap one to load
 * its points. Each request builds a parameter map, signs it with PublicSource.getSig and posts it
 * with a 20-second timeout. Responses longer than 50000 characters go as raw text to Task2, which
 * streams them; smaller ones are parsed and passed to Task as a JSONObject. Both tasks convert
 * WGS84 points to GCJ02, store them in mOriginLatLngList, then clear the map and draw the line,
 * start and end markers, and fit the camera to getBounds.
 */
package com.altator.zhice.etc.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.amap.api.trace.TraceOverlay;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.CoordinateUtil;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.etc.util.TripsItemAdapter;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.model.TripsObj;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the map-loaded and trace-correction callbacks. init registers it as the map-loaded
 * listener; the trace callbacks act only on overlays already present in mOverlayList.
 */
public class TripAmap2Activity extends FragmentActivity implements AMap.OnMapLoadedListener, TraceListener {
	private Logger logger;
	private View imgBtnFinish;
	private TextView tvTitle;
	private MyApplication application;

	private MapView mapView;
	private AMap amap;
	private LBSTraceClient mTraceClient;
	/**
	 * Shared between the tasks and the drawing code: get replaces this list with a fully built
	 * list, then update and getBounds read it to draw the line and size the camera.
	 */
	private List<LatLng> mOriginLatLngList; // 轨迹纠偏前的轨迹点

	/**
	 * Overlays keyed by trace line ID. A ConcurrentHashMap's iterator tolerates removal during
	 * iteration, which cleanFinishTrace relies on when it removes entries inside its loop.
	 */
	private ConcurrentMap<Integer, TraceOverlay> mOverlayList = new ConcurrentHashMap<Integer, TraceOverlay>();
	private int mSequenceLineID = 1000;

	private int mCoordinateType = 2;
	private Polyline mOriginPolyline;
	private Marker mOriginStartMarker, mOriginEndMarker;

	private TextView tvDate;
	private Button btnCheck;
	private ListView listView1;

	/**
	 * Date sent as startTime by the check button, in yyyy-MM-dd form when set from the picker. It
	 * starts from PublicSource.getSysNowTime06 and is replaced each time the picker is confirmed.
	 */
	private String g_Date;
	private Calendar calendar;
	private DatePickerDialog datePickerDialog;
	/**
	 * Last date confirmed in the picker, with the month zero-based as DatePicker returns it. An
	 * iyear of 0 means no date has been confirmed yet.
	 */
	protected int iyear, imonth, iday;
	protected String year, month, day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.tripamap2_activity);

		// 自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		imgBtnFinish = (ImageButton) findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			// finish当前Activity，返回前一个Activity
			public void onClick(View v) {
				TripAmap2Activity.this.finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("行程查询");

		application = (MyApplication) this.getApplication();// 获得全局变量
		logger = LoggerFactory.getLogger(TripAmap2Activity.class);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive onCreate with the saved state before init calls getMap on it.
		mapView.onCreate(savedInstanceState);
		init();

		tvDate = (TextView) findViewById(R.id.tvDate);
		btnCheck = (Button) findViewById(R.id.btnCheck);
		listView1 = (ListView) findViewById(R.id.listView1);
		g_Date = PublicSource.getSysNowTime06();
		tvDate.setText(g_Date);
		// Not focusable, so the field works only as a tap target that opens the date picker.
		tvDate.setFocusable(false);

		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogTwo();
			}
		});

		btnCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Lists trips for the current terminal on the selected date, passing type "0" and
				// isNeedAdres "1".
				carTrips(String.valueOf(application.terminalId), "0", "1", g_Date);
			}
		});

		// Runs on the main thread once onCreate has returned, and loads the last trip 200 ms later
		// with type "0".
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				carLasttripdetails("0");
			}
		}, 200);

	}

	private void setDistanceWaitInfo(TraceOverlay mTraceOverlay) {
		if (mTraceOverlay != null) {
			int dis = (int) mTraceOverlay.getDistance();
			int waitTime = (int) mTraceOverlay.getWaitTime();
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
	}

	/**
	 * 选择日期
	 */
	private void showDialogTwo() {
		// Builds the picker dialog on each call, so it reflects the current iyear, imonth and
		// iday.
		View mView = LayoutInflater.from(this).inflate(R.layout.dialog_1date, null);
		final DatePicker startTime = (DatePicker) mView.findViewById(R.id.st);
		// With no date confirmed yet, the picker is set to its own current values, which leaves
		// its default date unchanged.
		if (iyear == 0) {
			startTime.updateDate(startTime.getYear(), startTime.getMonth(), startTime.getDayOfMonth());
		} else {
			startTime.updateDate(iyear, imonth, iday);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("选择日期");
		builder.setView(mView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				iyear = startTime.getYear();
				imonth = startTime.getMonth();
				iday = startTime.getDayOfMonth();
				// Pads the parts so g_Date always has the form yyyy-MM-dd; for example, month
				// index 0 and day 5 give "-01-05".
				String year = String.format("%04d", iyear);
				String month = String.format("%02d", imonth + 1);
				String day = String.format("%02d", iday);
				g_Date = year + "-" + month + "-" + day;
				tvDate.setText(g_Date);
			}
		});
		builder.setNegativeButton("取消", null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		// Keeps the soft keyboard hidden when the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 将轨迹点转换为地图坐标点列表
	 * 
	 * @param locationList
	 *            轨迹点
	 * @return 地图坐标点列表
	 */
	public List<LatLng> traceLocationToMap(List<TraceLocation> locationList) {
		// Copies latitude and longitude in order, without any coordinate conversion. An empty
		// input gives an empty list.
		List<LatLng> mapList = new ArrayList<LatLng>();
		for (TraceLocation location : locationList) {
			LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
			mapList.add(latlng);
		}
		return mapList;
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Only the first call fetches the map and registers the listener, so calling init again
		// does not add a second listener.
		if (amap == null) {
			amap = mapView.getMap();
			amap.setOnMapLoadedListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		// The MapView has to get each lifecycle event from its host activity; these overrides pass
		// them on before calling the superclass.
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

	@Override
	public void onMapLoaded() {
	}

	/**
	 * 添加纠偏前的轨迹线
	 */
	private void addOriginTrace(LatLng startPoint, LatLng endPoint, List<LatLng> originlist) {
		// Draws the unconverted trace as a blue line with start and end icons. The fields keep
		// references to the newest line and markers, but amap.clear in the tasks is what removes
		// the old ones before each redraw.
		mOriginPolyline = amap
				.addPolyline(new PolylineOptions().color(Color.BLUE).addAll(originlist));
		mOriginStartMarker = amap.addMarker(new MarkerOptions().position(startPoint)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_start1)));
		mOriginEndMarker = amap.addMarker(new MarkerOptions().position(endPoint)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_end1)));
		try
		{
		// Fits the camera to every point in mOriginLatLngList with 50 px padding. Any exception
		// from this step is printed, and the line and markers stay on the map.
		amap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(),50));//地图自适应到轨迹显示范围
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 获取显示轨迹的地图边界
	 */
	private LatLngBounds getBounds() {
		// Adds every stored point to the bounds builder; with a null list the builder is built
		// with no points included.
		LatLngBounds.Builder b = LatLngBounds.builder();
		if (mOriginLatLngList == null) {
			return b.build();
		}
		for (int i = 0; i < mOriginLatLngList.size(); i++) {
			b.include(mOriginLatLngList.get(i));
		}
		return b.build();
	}

	/**
	 * 行程查询
	 */
	public void carTrips(String terminalId, final String type, final String isNeedAdres, String startTime) {
		// The dialog cannot be cancelled by the user. It is shown again in onStart and dismissed
		// in onFailure and onFinish.
		final ProgressDialog proDis = new ProgressDialog(TripAmap2Activity.this, AlertDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在行程查询");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://api.tripservice.example:5050/iot-esb/esb/app/car/trips";
		// Every value put here must be a String, because the loop below casts each key and value
		// to String when copying them into the request.
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("terminalId", terminalId);
		paramMap.put("type", type);
		paramMap.put("isNeedAdres", isNeedAdres);
		paramMap.put("startTime", startTime);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		// The signature is computed over the map before sig is added, so it never covers itself,
		// and every other parameter must be in the map before this call.
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> o : set) {
			params.put((String) o.getKey(), (String) o.getValue());
		}
		// Logs only the parameter names, not their values.
		logger.info("行程查询发送：" + paramMap.keySet());

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, String content) {
				logger.info("行程查询返回：" + statusCode + content);
				try {
					JSONObject newsObject = JSON.parseObject(content);
					// A missing success field or "false" shows the server's error; "true"
					// processes the trips; any other value leaves the list unchanged and shows
					// nothing.
					String success = newsObject.getString("success");
					if (success != null && !success.equals("false")) {
						if (success.equals("true")) {
							String tripsNull = newsObject.getString("trips");
							// When trips is absent or reads as "null", a toast is shown and the
							// list is reset to empty so the previous date's trips disappear.
							if ((tripsNull != null) && (!tripsNull.equals("null"))) {
								JSONArray trips = newsObject.getJSONArray("trips");
								if (trips != null || trips.size() != 0) {

									ArrayList<TripsObj> listTripsObjs = new ArrayList<TripsObj>();
									for (int i = 0; i < trips.size(); i++) {
										JSONObject jo = trips.getJSONObject(i);
										String startTime = jo.getString("startTime");
										String startAdress = jo.getString("startAdress");
										String endTime = jo.getString("endTime");
										String endAdress = jo.getString("endAdress");
										String totalKm = jo.getString("totalKm");
										// fastjson's getIntValue returns 0 when tripId is missing.
										int tripId = jo.getIntValue("tripId");
										TripsObj tripsObj = new TripsObj();
										tripsObj.setStartTime(startTime);
										tripsObj.setStartAdress(startAdress);
										tripsObj.setEndTime(endTime);
										tripsObj.setEndAdress(endAdress);
										tripsObj.setTotalKm(totalKm);
										tripsObj.setTripId(tripId);
										listTripsObjs.add(tripsObj);
									}
									TripsItemAdapter adapter = new TripsItemAdapter(TripAmap2Activity.this,
											R.layout.tripslist, listTripsObjs);
									listView1.setAdapter(adapter);
									// The adapter is built from this same list, so a clicked row's
									// position indexes directly into it to find the trip ID.
									final ArrayList<TripsObj> flistTripsObjs = listTripsObjs;
									listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
											int iTripId = flistTripsObjs.get(position).getTripId();
											// Loads the chosen trip's points with type "0" and
											// intervalTime "0".
											carTripdetails(String.valueOf(iTripId), "0", "0");
										}
									});
								}
							} else {
								AbToastUtil.showToast(TripAmap2Activity.this, "当前日期没有查询到行程。");
								ArrayList<TripsObj> listTripsObjs = new ArrayList<TripsObj>();
								TripsItemAdapter adapter = new TripsItemAdapter(TripAmap2Activity.this,
										R.layout.tripslist, listTripsObjs);
								listView1.setAdapter(adapter);
							}
						}
					} else {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "行程查询",
								"失败：\r\n" + errorCode + "\r\n" + errorMessage);
						// Clears any earlier results so the error is not shown beside stale trips.
						ArrayList<TripsObj> listTripsObjs = new ArrayList<TripsObj>();
						TripsItemAdapter adapter = new TripsItemAdapter(TripAmap2Activity.this, R.layout.tripslist,
								listTripsObjs);
						listView1.setAdapter(adapter);
					}

				} catch (com.alibaba.fastjson.JSONException e) {
					// Only fastjson's JSONException is caught here, and the dialog shows the
					// parser message.
					AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "行程查询出错",
							"json:\r\n" + e.getMessage());
				}
			}

			// 开始执行前
			public void onStart() {
				// The dialog is already showing from the start of the method; this shows it again
				// when the request begins.
				proDis.show();
			};

			// 失败，调用
			public void onFailure(int statusCode, String content, Throwable error) {
				proDis.dismiss();
				AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "行程查询",
						"失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
			}

			// 完成后调用，失败，成功
			public void onFinish() {
				proDis.dismiss();
			};
		});

	}

	/**
	 * 获取最后一次行程详情
	 */
	public void carLasttripdetails(final String type) {
		// Same signed-request pattern as carTrips, but it sends the terminal ID from the
		// application instead of a date.
		final ProgressDialog proDis = new ProgressDialog(TripAmap2Activity.this, AlertDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在获取最后一次行程详情");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://api.tripservice.example:5050/iot-esb/esb/app/car/lasttripdetails";
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("type", type);
		paramMap.put("terminalId", String.valueOf(application.terminalId));
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> o : set) {
			params.put((String) o.getKey(), (String) o.getValue());
		}
		logger.info("获取最后一次行程详情发送：" + paramMap.keySet());

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, String content) {
				// A body over 50000 characters is neither logged nor parsed into a tree here.
				// Task2 streams it instead and does not check the success field. For example, a
				// 60000-character body goes straight to Task2.
				if (content.length() > 50000)		// 数据过大时转入后台解析
				{
					logger.info("获取最后一次行程详情返回：content太大不打了");
					logger.info("content.length()>50000");
					proDis.dismiss();

					Task2(content);
				} else {
					logger.info("获取最后一次行程详情返回：" + statusCode + content);
					try {
						JSONObject newsObject = JSON.parseObject(content);
						String success = newsObject.getString("success");
						if (success != null && !success.equals("false")) {
							if (success.equals("true")) {
								// Task runs only when gpsInfos is present and does not read as
								// "null"; otherwise a toast reports that no details were found.
								String gpsInfosNull = newsObject.getString("gpsInfos");
								if ((gpsInfosNull != null) && (!gpsInfosNull.equals("null"))) {
									proDis.dismiss();

									Task(newsObject);
								} else {
									AbToastUtil.showToast(TripAmap2Activity.this, "没有获取最后一次行程详情。");
								}
							}
						} else {
							String errorCode = newsObject.getString("errorCode");
							String errorMessage = newsObject.getString("errorMessage");
							AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "获取最后一次行程详情",
									"失败：\r\n" + errorCode + "\r\n" + errorMessage);
						}

					} catch (com.alibaba.fastjson.JSONException e) {
						AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "获取最后一次行程详情出错",
								"json:\r\n" + e.getMessage());
					}
				}
			}

			// 开始执行前
			public void onStart() {
				proDis.show();
			};

			// 失败，调用
			public void onFailure(int statusCode, String content, Throwable error) {
				proDis.dismiss();
				// Status 900 gets its own message; every other status shows the raw code, content
				// and error.
				if (statusCode == 900) {
					AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "获取最后一次行程详情",
							"失败：\r\n" + statusCode + "轨迹过长，服务器返回超时，无法获取。");
				} else {
					AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "获取最后一次行程详情",
							"失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
				}
			}

			// 完成后调用，失败，成功
			public void onFinish() {
				proDis.dismiss();
			};
		});
	}

	/**
	 * 行程详情
	 */
	public void carTripdetails(String tripId, String type, String intervalTime) {
		// Fetches one trip's points by ID, passing intervalTime through to the server, with the
		// same size split and error handling as carLasttripdetails.
		final ProgressDialog proDis = new ProgressDialog(TripAmap2Activity.this, AlertDialog.THEME_HOLO_LIGHT);
		proDis.setTitle("正在查询行程详情");
		proDis.setMessage("请耐心等待...");
		proDis.setCancelable(false);
		proDis.show();

		String url = "https://api.tripservice.example:5050/iot-esb/esb/app/car/tripdetails";
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("tripId", tripId);
		paramMap.put("type", type);
		paramMap.put("intervalTime", intervalTime);
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		String strSig = PublicSource.getSig(paramMap);
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> o : set) {
			params.put((String) o.getKey(), (String) o.getValue());
		}
		logger.info("行程详情url发送：" + url);
		logger.info("行程详情发送：" + paramMap.keySet());

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setTimeout(20000);

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			public void onSuccess(int statusCode, String content) {

				// Same 50000-character threshold as carLasttripdetails: larger bodies skip logging
				// and tree parsing and go to Task2.
				if (content.length() > 50000) // 数据过大时转入后台解析
				{
					logger.info("行程详情返回：content太大不打了");
					logger.info("content.length()>50000");
					proDis.dismiss();

					Task2(content);
				} else {
					logger.info("行程详情返回：" + statusCode + content);
					logger.info("content.length()<50000");
					try {
						JSONObject newsObject = JSON.parseObject(content);
						String success = newsObject.getString("success");
						if (success != null && !success.equals("false")) {
							if (success.equals("true")) {
								String gpsInfosNull = newsObject.getString("gpsInfos");
								if ((gpsInfosNull != null) && (!gpsInfosNull.equals("null"))) {
									proDis.dismiss();

									Task(newsObject);
								} else {
									AbToastUtil.showToast(TripAmap2Activity.this, "没有行程详情。");
								}
							}
						} else {
							String errorCode = newsObject.getString("errorCode");
							String errorMessage = newsObject.getString("errorMessage");
							AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "行程详情",
									"失败：\r\n" + errorCode + "\r\n" + errorMessage);
						}

					} catch (com.alibaba.fastjson.JSONException e) {
						AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "行程详情出错",
								"json:\r\n" + e.getMessage());
					}
				}
			}

			// 开始执行前
			public void onStart() {
				proDis.show();
			};

			// 失败，调用
			public void onFailure(int statusCode, String content, Throwable error) {
				proDis.dismiss();

				if (statusCode == 900) {
					AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "行程详情",
							"失败：\r\n" + statusCode + "轨迹过长，服务器返回超时，无法获取。");
				} else {
					AbDialogUtil.showAlertDialog(TripAmap2Activity.this, R.drawable.ic_alert, "行程详情",
							"失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
				}
			}

			// 完成后调用，失败，成功
			public void onFinish() {
				proDis.dismiss();
			};
		});

	}

	/**
	 * 后台计算轨迹点2
	 */
	protected void Task2(final String content) {
		// This progress dialog is removed in update once the points have been read.
		AbDialogUtil.showProgressDialog(TripAmap2Activity.this, R.drawable.progress_circular, "正在计算轨迹2...");
		// 创建Task任务
		AbTask task = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		// 从后台获得数据
		item.setListener(new AbTaskListener() {
			// These fields pass the first and last points from get to update within this one
			// listener.
			private LatLng startLatLng;
			private LatLng endLatLng;

			@Override
			public void update() {
				AbDialogUtil.removeDialog(TripAmap2Activity.this);
				// Removes the previous line and markers before the new trace is drawn.
				amap.clear();
				addOriginTrace(startLatLng, endLatLng, mOriginLatLngList);
			}

			@Override
			public void get() {
				List<LatLng> latLngs = new ArrayList<LatLng>();

				com.alibaba.fastjson.JSONReader reader = new com.alibaba.fastjson.JSONReader(
						new StringReader(content));
				// Reads the top-level object key by key. The success value is logged, while
				// errorCode, errorMessage and terminalId are read and discarded only to move the
				// reader past them.
				reader.startObject();// 开始读取{
				while (reader.hasNext()) {
					// 逐个读取
					String key = reader.readString();// 读取字段名
					if (key.equals("success")) {
						String value = reader.readObject().toString();
						logger.info("success " + value);
					} else if (key.equals("errorCode")) {
						reader.readObject();
					} else if (key.equals("errorMessage")) {
						reader.readObject();
					} else if (key.equals("terminalId")) {
						reader.readObject();
					} else if (key.equals("gpsInfos")) {
						// 逐个读取json数组
						reader.startArray();
						// 逐个读取数组中的对象
						double latValue = 0, lngValue = 0;
						while (reader.hasNext()) {
							reader.startObject();
							while (reader.hasNext()) {
								// 读取字段key
								String arrayListItemKey = reader.readString();

								// 读取对象
								Object arrayListItemValueObject = reader.readObject();

								// Null field values leave latValue and lngValue unchanged.
								if (arrayListItemValueObject != null) {
									if (arrayListItemKey.equals("lat")) {
										latValue = Double.parseDouble(arrayListItemValueObject.toString());

									} else if (arrayListItemKey.equals("lng")) {
										lngValue = Double.parseDouble(arrayListItemValueObject.toString());
									}
								}
							}
							reader.endObject();
							LatLng latLng = new LatLng(latValue, lngValue);
							// Each point is converted from WGS84 to GCJ02 before it is stored, as
							// in Task.
							latLngs.add(CoordinateUtil.transformFromWGSToGCJ(latLng));
						}
						reader.endArray();
					}
				}
				reader.endObject();// 结束读取{
				reader.close();

				// Start and end are the first and last converted points, in the order the server
				// sent them.
				startLatLng = latLngs.get(0);
				endLatLng = latLngs.get(latLngs.size() - 1);
				// The list is published only after it is complete, so update never sees a partly
				// built trace.
				mOriginLatLngList = latLngs; // 轨迹纠偏前的轨迹点
			}
		});
		// 开始执行
		task.execute(item);
	}

	/**
	 * 后台计算轨迹点
	 */
	protected void Task(final JSONObject newsObject) {
		// Works on an already parsed response; the progress dialog is removed in update.
		AbDialogUtil.showProgressDialog(TripAmap2Activity.this, R.drawable.progress_circular, "正在计算轨迹1...");
		// 创建Task任务
		AbTask task = AbTask.newInstance();
		AbTaskItem item = new AbTaskItem();
		// 从后台获得数据
		item.setListener(new AbTaskListener() {

			private LatLng startLatLng;
			private LatLng endLatLng;

			@Override
			public void update() {
				AbDialogUtil.removeDialog(TripAmap2Activity.this);

				amap.clear();
				// The map is always cleared, but nothing is drawn when get produced no start
				// point, for example when gpsInfos was empty.
				if (startLatLng != null) {
					addOriginTrace(startLatLng, endLatLng, mOriginLatLngList);
				}
			}

			@Override
			public void get() {
				try {
					try {
						JSONArray gpsInfos = newsObject.getJSONArray("gpsInfos");
						if (gpsInfos != null && gpsInfos.size() != 0) {
							List<LatLng> latLngs = new ArrayList<LatLng>();
							for (int i = 0; i < gpsInfos.size(); i++) {
								JSONObject jo = gpsInfos.getJSONObject(i);
								String strlat = jo.getString("lat");
								String strlng = jo.getString("lng");
								// Points whose lat or lng is missing or reads as "null" are
								// skipped, so unlike Task2 no value is carried over from the
								// previous point.
								if ((strlat != null) && (strlng != null)) {
									if ((!strlat.equals("null")) && (!strlng.equals("null"))) {
										double lat = jo.getDouble("lat");
										double lng = jo.getDouble("lng");
										LatLng latLng = new LatLng(lat, lng);
										latLngs.add(CoordinateUtil.transformFromWGSToGCJ(latLng)); // WGS84坐标转换为GCJ02坐标
									}
								}
							}
							// If every point was skipped, latLngs is empty and get(0) throws. The
							// outer catch swallows that, so startLatLng stays null and update
							// draws nothing.
							startLatLng = latLngs.get(0);
							endLatLng = latLngs.get(latLngs.size() - 1);
							mOriginLatLngList = latLngs; // 轨迹纠偏前的轨迹点
						}
					} catch (final com.alibaba.fastjson.JSONException e) {
						// get runs off the UI thread, so the parse error toast is posted back to
						// it.
						runOnUiThread(new Runnable() {
							public void run() {
								AbToastUtil.showToast(TripAmap2Activity.this, "json解析出错：" + e.getMessage());
							}
						});
						e.printStackTrace();
					}
				} catch (Exception e) {
					// 其余异常忽略
				}
			}
		});
		// 开始执行
		task.execute(item);
	}

	@Override
	public void onFinished(int lineID, List<LatLng> linepoints, int distance, int watingtime) {
		logger.info("onFinished");
		AbToastUtil.showToast(getApplicationContext(), "onFinished");
		if (mOverlayList.containsKey(lineID)) {
			TraceOverlay mTraceOverlay = mOverlayList.get(lineID);
			mTraceOverlay.setTraceStatus(TraceOverlay.TRACE_STATUS_FINISH);
			mTraceOverlay.setDistance(distance);
			mTraceOverlay.setWaitTime(watingtime);
			setDistanceWaitInfo(mTraceOverlay);
		}

	}

	@Override
	public void onRequestFailed(int lineID, String errorInfo) {
		logger.info("轨迹纠偏失败回调onRequestFailed: " + errorInfo);
	}

	@Override
	public void onTraceProcessing(int lineID, int index, List<LatLng> segments) {
		logger.info("onTraceProcessing");
		// A null segment list is ignored. Otherwise, segments for a known lineID are appended to
		// its overlay, which is marked as processing.
		if (segments == null) {
			return;
		}
		if (mOverlayList.containsKey(lineID)) {
			TraceOverlay mTraceOverlay = mOverlayList.get(lineID);
			mTraceOverlay.setTraceStatus(TraceOverlay.TRACE_STATUS_PROCESSING);
			mTraceOverlay.add(segments);
		}
	}

	private void cleanFinishTrace() {
		// Removes finished and failed overlays both from the map and from mOverlayList, leaving
		// traces still in progress in place.
		for (Iterator<Map.Entry<Integer, TraceOverlay>> iter = mOverlayList.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Integer, TraceOverlay> entry = iter.next();
			Integer key = entry.getKey();
			TraceOverlay value = entry.getValue();
			if (value.getTraceStatus() == TraceOverlay.TRACE_STATUS_FINISH
					|| value.getTraceStatus() == TraceOverlay.TRACE_STATUS_FAILURE) {
				value.remove();
				mOverlayList.remove(key);
			}
		}
	}

}
