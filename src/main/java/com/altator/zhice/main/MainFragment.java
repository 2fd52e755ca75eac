/*
 * Builds the main activity's home screen. It holds a banner carousel, a weather line, a two-page
 * button pager, an unread-message badge and a set of feature buttons. Each button opens its screen
 * only when the application reports a logged-in user; otherwise it hands off to the activity's
 * login flow. The ETC issuer province stored in shared preferences sets the issuer button's image
 * and label, and it picks which external issuer app to launch or offer for download. deviceEtcInfo
 * fetches card data from the server, writes it into the same preferences and redraws the issuer
 * button; onResume runs that fetch once after a manual login. The receiver registered in
 * onCreateView is removed in onDestroyView, so those two calls must stay paired.
 */
package com.altator.zhice.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.global.AbAppConfig;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.sliding.AbSlidingPlayView;
import com.altator.zhice.R;
import com.altator.zhice.etc.activity.AlbumActivity;
import com.altator.zhice.etc.activity.CarLocateActivity;
import com.altator.zhice.etc.activity.EtcIssuerSelectActivity;
import com.altator.zhice.etc.activity.HistoryShowActivity;
import com.altator.zhice.etc.activity.LoginPhoneNumberActivity;
import com.altator.zhice.etc.activity.MessageActivity;
import com.altator.zhice.etc.activity.MineActivity;
import com.altator.zhice.etc.activity.RemotePictureActivity;
import com.altator.zhice.etc.activity.RemoteVideoActivity;
import com.altator.zhice.etc.activity.TakeOverActivity;
import com.altator.zhice.etc.activity.TripAmap2Activity;
import com.altator.zhice.etc.util.ImageTextIssueButton;
import com.altator.zhice.etc.util.ImageTextMainButton;
import com.altator.zhice.etc.util.MyPagerAdapter;
import com.altator.zhice.etc.util.PublicSource;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.model.Message;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Must be hosted by MainActivity: onCreateView casts getActivity() to it, and every login-guarded
 * click calls its toLogin with its LOGIN_CODE.
 */
public class MainFragment extends Fragment {
	private MainActivity mActivity = null;
	private MyApplication application;

	/**
	 * Null until onCreateView assigns it; activityChangeFragment checks for null so that an early
	 * call does nothing.
	 */
	public SharedPreferences mSharedPreferences = null;
	
	private Logger logger;

	private TextView tvWeather;
	private ImageTextIssueButton imgBtnEtcIssuerSelect = null;

	private ImageButton imgBtnMessageMain;
	private ImageButton imgBtnCarLocation;
	private ImageButton imgBtnEasyNavigation;
	private ImageButton imgBtnTakeOver = null;
	private ImageButton imgBtnRemoteVideo;
	private ImageButton imgBtnRemotePicture;
	private ImageButton imgBtnAlbum = null;
	private ImageButton imgBtnTrip = null;
	private ImageButton imgBtnMine;

	/**
	 * Shows how many stored Message rows have SHOW_STATE "1". It is recounted on creation, on each
	 * local broadcast and on return from the message screen.
	 */
	private BadgeView badge;
	
	/**
	 * Registered with the local broadcast manager in onCreateView and unregistered in
	 * onDestroyView, so there is one registration per view lifecycle.
	 */
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter intentFilter;
	
	//Slide
    AbSlidingPlayView mSlidingPlayView = null;
    LayoutInflater mInflater = null;
    
	//Vpager
    private ViewPager mPager;
    private ArrayList<View> listViews;
    private ImageView imgCircle1;
    private ImageView imgCircle2;
    private ImageTextMainButton lay1imgBtnEtcBalance;
    private ImageTextMainButton lay1imgBtnEtcRecharge;
    private ImageTextMainButton lay1imgBtnCardLoad;
    private ImageTextMainButton lay2imgBtnTranDetail;
    /**
     * Index of the pager page last selected. With the two pages built in InitViewPager it is 0 or
     * 1, and only onPageSelected changes it.
     */
    public int currIndex = 0;//当前页卡编号
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity is not MainActivity.
		mActivity = (MainActivity) getActivity();
		application = (MyApplication) mActivity.getApplication();
		logger = LoggerFactory.getLogger(MainFragment.class);
		// Same preferences file that deviceEtcInfo writes to, so values it stores are seen here
		// and in reflashImgBtnEtcIssuerSelect.
		this.mSharedPreferences = this.mActivity.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);

		mInflater = LayoutInflater.from(mActivity);
		
		View view = inflater.inflate(R.layout.mainfragment, null);
		
		mSlidingPlayView = (AbSlidingPlayView)view.findViewById(R.id.mAbSlidingPlayView);
		/* 添加页面 */
        View mPlayView = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage = (ImageView)mPlayView.findViewById(R.id.mPlayImage);
        TextView playText = (TextView)mPlayView.findViewById(R.id.mPlayText);
        mPlayImage.setBackgroundResource(R.drawable.img_banner);
        
        View mPlayView1 = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage1 = (ImageView)mPlayView1.findViewById(R.id.mPlayImage);
        TextView playText1 = (TextView)mPlayView1.findViewById(R.id.mPlayText);
        mPlayImage1.setBackgroundResource(R.drawable.img_banner);
        
        View mPlayView2 = mInflater.inflate(R.layout.play_view_item, null);
        ImageView mPlayImage2 = (ImageView)mPlayView2.findViewById(R.id.mPlayImage);
        TextView playText2 = (TextView)mPlayView2.findViewById(R.id.mPlayText);
        mPlayImage2.setBackgroundResource(R.drawable.img_banner);
        
        //设置图片轮播导航
        mSlidingPlayView.setNavPageResources(R.drawable.play_display1,R.drawable.play_hide1);
        //设置导航显示的水平位置.需要在addView前设置才能生效
        mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
        mSlidingPlayView.addView(mPlayView);
        mSlidingPlayView.addView(mPlayView1);
        mSlidingPlayView.addView(mPlayView2);
        //可以启动展示
        mSlidingPlayView.startPlay();
        
        
        
		this.mSharedPreferences = this.mActivity.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		tvWeather = (TextView)view.findViewById(R.id.tvWeather);
		// Defaults apply until something writes these keys. With nothing stored, the text is the
		// default city followed by " 20~16°C".
		String strCity = this.mSharedPreferences.getString("strCity", "北京");
		this.mSharedPreferences.getString("strDayWeather", "多云");
		String strDayTemp = this.mSharedPreferences.getString("strDayTemp", "20");
		String strNightTemp = this.mSharedPreferences.getString("strNightTemp", "16");
		
		tvWeather.setText(strCity + " " + strDayTemp + "~" + strNightTemp + "°C");
		
		imgBtnMessageMain = (ImageButton)view.findViewById(R.id.imgBtnMessageMain);
		imgBtnEtcIssuerSelect = (ImageTextIssueButton)view.findViewById(R.id.imgBtnEtcIssuerSelect);
		// Must come after imgBtnEtcIssuerSelect is found, because the refresh sets that view's
		// visibility, image and text.
		reflashImgBtnEtcIssuerSelect();
		
		//点图片切换
		imgCircle1 = (ImageView)view.findViewById(R.id.imgCircle1);
		imgCircle2 = (ImageView)view.findViewById(R.id.imgCircle2);
		// The indicator circles are assigned first because the page-change listener installed here
		// updates them.
		InitViewPager(view);
		
		imgBtnCarLocation = (ImageButton)view.findViewById(R.id.imgBtnCarLocation);
		imgBtnEasyNavigation = (ImageButton)view.findViewById(R.id.imgBtnEasyNavigation);
		imgBtnTakeOver  = (ImageButton)view.findViewById(R.id.imgBtnTakeOver);
		imgBtnRemoteVideo  = (ImageButton)view.findViewById(R.id.imgBtnRemoteVideo);
		imgBtnRemotePicture  = (ImageButton)view.findViewById(R.id.imgBtnRemotePicture);
		
		imgBtnAlbum = (ImageButton)view.findViewById(R.id.imgBtnAlbum);
		imgBtnTrip = (ImageButton)view.findViewById(R.id.imgBtnTrip);
		imgBtnMine = (ImageButton)view.findViewById(R.id.imgBtnMine);
		
		// Setting up our event listener for click
		imgBtnMessageMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every feature button uses the same guard: a user who is not logged in goes to
				// the activity's login screen, and the target screen is never opened.
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, MessageActivity.class);
					// Request code 5 tells onActivityResult to recount the unread badge when the
					// message screen returns.
					startActivityForResult(intent, 5);
				}
			}
		});
		
		// The unread count is the number of stored Message rows whose SHOW_STATE column equals
		// "1"; three such rows show 3 on the badge.
		List<Message> messagesAll = Message.find(Message.class, "SHOW_STATE=?", "1");
		int contAll = messagesAll.size();
		
		badge = new BadgeView(mActivity);
		badge.setTargetView(imgBtnMessageMain);//UnRead
		badge.setBadgeCount(contAll);
		badge.setGravity(Gravity.CENTER_HORIZONTAL);
		
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		
		intentFilter = new IntentFilter();
		// Only this action triggers a recount. Because it goes through LocalBroadcastManager, only
		// broadcasts sent within this app's process reach the receiver.
		intentFilter.addAction("android.intent.action.CART_BROADCAST");
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Re-queries the store instead of incrementing, so the badge matches the stored
				// rows however many broadcasts arrive.
				List<Message> messagesAll = Message.find(Message.class, "SHOW_STATE=?", "1");
				int contAll = messagesAll.size();
				
				badge.setBadgeCount(contAll);
			}
		};
		broadcastManager.registerReceiver(mReceiver, intentFilter);
		
        // Setting up our event listener for click
		imgBtnEtcIssuerSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					// Request code 7 together with result code 1 tells onActivityResult to redraw
					// the issuer button.
					startActivityForResult(new Intent(mActivity, EtcIssuerSelectActivity.class), 7);
				}
			}
		});
		
        // Setting up our event listener for click
		imgBtnCarLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					logger.debug("time0");
					Intent intent = new Intent(mActivity, CarLocateActivity.class);
					startActivity(intent);
					logger.debug("time1");
				}
			}
		});
		imgBtnEasyNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, HistoryShowActivity.class);
					startActivity(intent);
				}
			}
		});
		imgBtnAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, AlbumActivity.class);
					startActivity(intent);
				}
			}
		});
		imgBtnTrip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, TripAmap2Activity.class);
					startActivity(intent);
				}
			}
		});
		
		//TakeOverActivity
		imgBtnTakeOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, TakeOverActivity.class);
					startActivity(intent);
				}
			}
		});
		
		imgBtnMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, MineActivity.class);
					startActivity(intent);
				}
			}
		});
		
		imgBtnRemoteVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, RemoteVideoActivity.class);
					startActivity(intent);
				}
			}
		});
		
		imgBtnRemotePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (application.isLogin == false) {
					mActivity.toLogin(mActivity.LOGIN_CODE);
				} else {
					Intent intent = new Intent(mActivity, RemotePictureActivity.class);
					startActivity(intent);
				}
			}
		});
		
		return view;
	}
	
    /**
     * Builds two pager pages: page 0 holds three image-and-text buttons and page 1 holds one. The
     * buttons get an image and a label here but no click listener.
     */
    private void InitViewPager(View v) {
    	mPager=(ViewPager)v.findViewById(R.id.vPager);
    	listViews = new ArrayList<View>();
    	LayoutInflater mInflater = mActivity.getLayoutInflater();
    	View lay1View = mInflater.inflate(R.layout.lay1, null);
    	lay1imgBtnEtcBalance = (ImageTextMainButton)lay1View.findViewById(R.id.lay1imgBtnEtcBalance);
    	lay1imgBtnEtcBalance.setImgResource(R.drawable.img_etcmessage_normal);
    	lay1imgBtnEtcBalance.setText("ETC信息");
    	
    	lay1imgBtnEtcRecharge = (ImageTextMainButton)lay1View.findViewById(R.id.lay1imgBtnEtcRecharge);
    	lay1imgBtnEtcRecharge.setImgResource(R.drawable.img_trandetail_normal);
    	lay1imgBtnEtcRecharge.setText("交易记录");
    	lay1imgBtnCardLoad = (ImageTextMainButton)lay1View.findViewById(R.id.lay1imgBtnCardLoad);
    	lay1imgBtnCardLoad.setImgResource(R.drawable.img_cardload_normal);
    	lay1imgBtnCardLoad.setText("充值圈存");
		View lay2View = mInflater.inflate(R.layout.lay2, null);
    	lay2imgBtnTranDetail = (ImageTextMainButton)lay2View.findViewById(R.id.lay2imgBtnTranDetail);
    	lay2imgBtnTranDetail.setImgResource(R.drawable.img_passdetail_normal);
    	lay2imgBtnTranDetail.setText("通行明细");
    	
    	listViews.add(lay1View);
    	listViews.add(lay2View);
    	
    	// The order of listViews sets the page indexes, and onPageSelected's cases 0 and 1 assume
    	// exactly this order.
    	mPager.setAdapter(new MyPagerAdapter(listViews));
    	mPager.setCurrentItem(0);
    	mPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The selected page's circle gets the pressed image and the other the normal one. Any
			// other index leaves the circles unchanged but is still stored in currIndex.
			switch (arg0) {
			case 0:
				imgCircle1.setImageResource(R.drawable.img_tips_pressed);
				imgCircle2.setImageResource(R.drawable.img_tips_normal);
				break;
			case 1:
				imgCircle1.setImageResource(R.drawable.img_tips_normal);
				imgCircle2.setImageResource(R.drawable.img_tips_pressed);
				break;
			}
			currIndex = arg0;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on every resume so that an issuer province written while this screen was hidden
		// shows up.
		this.reflashImgBtnEtcIssuerSelect();
		
		if(application.bManualLogin == true)
		{
			// The flag is cleared before the fetch so that one manual login causes exactly one ETC
			// info request.
			application.bManualLogin = false;
			
			deviceEtcInfo();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in onCreateView; each view creation registers a new
		// receiver, so each view teardown must remove it.
		broadcastManager.unregisterReceiver(mReceiver);
	}
	
	
	/**
	 * With no stored province, this fetches ETC info from the server instead and does not retry
	 * the launch afterward. A recognized province chooses an app name, package and download link:
	 * if the package is installed its launch intent is started, otherwise a dialog offers a
	 * browser download. An unrecognized province shows an alert and stops.
	 */
	protected void etcFuntion() {
		String	strEtcIssuerProvince = this.mSharedPreferences.getString("EtcIssuerProvince", "");
        // 1.发卡方查询
		if(strEtcIssuerProvince.equals(""))
		{
			//未获取到发卡方，重新查询
			this.deviceEtcInfo();
		}
		else
		{
			String strEtcIssuerApp;
			String strEtcIssuerPackge;
			String strEtcIssuerUrl;
			// Each recognized branch assigns all three locals, and the final else returns, so they
			// are definitely assigned where they are used below.
			if(strEtcIssuerProvince.equals("广西"))
			{
				strEtcIssuerApp = "八桂行";
				strEtcIssuerPackge = "com.uroad.gxetc";
				strEtcIssuerUrl = "https://imtt.dd.qq.com/16891/A58C98FDFD152100DA0C90D0192668A3.apk?fsname=com.uroad.gxetc_2.5.3_20180919.apk&csr=1bbd";
				
			}else if(strEtcIssuerProvince.equals("江苏"))
			{
				strEtcIssuerApp = "通行宝";
				strEtcIssuerPackge = "com.cmb.transpal";
				strEtcIssuerUrl = "https://s3.cn-north-1.amazonaws.com.cn/nj-etc-prod-bucket/apk/transpay-release-0.5.10.apk";
				
			}else if(strEtcIssuerProvince.equals("内蒙古"))
			{
				strEtcIssuerApp = "畅捷云";
				strEtcIssuerPackge = "com.hgsoft.nmairrecharge";
				strEtcIssuerUrl = "https://imtt.dd.qq.com/16891/2B830EDB94E9DB00E27741EBDB5461DD.apk?fsname=com.hgsoft.nmairrecharge_1501.4.1801.0_1501418010.apk&csr=1bbd";
				
			}else if(strEtcIssuerProvince.equals("山东"))
			{
				strEtcIssuerApp = "齐鲁通";
				strEtcIssuerPackge = "com.uroad.shandonggst";
				strEtcIssuerUrl = "https://imtt.dd.qq.com/16891/6CC143C4B514F0B970448A4D63052796.apk?fsname=com.uroad.shandonggst_2.62_1000000067.apk&csr=1bbd";
				
			}else if(strEtcIssuerProvince.equals("云南"))
			{
				strEtcIssuerApp = "云南高速通";
				strEtcIssuerPackge = "com.uroad.yunnangst";
				strEtcIssuerUrl = "https://imtt.dd.qq.com/16891/B5404EC35206B80DA70220EA89239A52.apk?fsname=com.uroad.yunnangst_3.6.4_20180613.apk&csr=1bbd";
				
			}else if(strEtcIssuerProvince.equals("浙江"))
			{
				strEtcIssuerApp = "浙江ETC";
				strEtcIssuerPackge = "com.xinzong.etc";
				strEtcIssuerUrl = "https://imtt.dd.qq.com/16891/047D14CF0698D187E58B8839E7D1CD3B.apk?fsname=com.xinzong.etc_1.0.19_64.apk&csr=1bbd";
				
			}else if(strEtcIssuerProvince.equals("广东"))
			{
				strEtcIssuerApp = "粤通卡";
				strEtcIssuerPackge = "com.uroad.unitoll";
				strEtcIssuerUrl = "https://imtt.dd.qq.com/16891/F4A67FC455011098FE1830900C0AD6A5.apk?fsname=com.uroad.unitoll_4.6.8_20181214.apk&csr=1bbd";
				
			}else
			{
				// For example, a stored province outside the seven handled here shows only this
				// alert, asking the user to install that province's official ETC app.
				AbDialogUtil.showAlertDialog(mActivity, "安装", "请安装" + strEtcIssuerProvince + "ETC官方APP后查询！");
				return;
			}
			// 1.判断是否已经安装应用
			if(false == this.checkPackInfo(strEtcIssuerPackge))
			{
				//判断未安装，提示安装
				final String fstrEtcIssuerUrl = strEtcIssuerUrl;
				AbDialogUtil.showAlertDialog(mActivity, R.drawable.ic_alert, "应用下载", 
						"未安装《" + strEtcIssuerApp + ".apk》 \r\n即将跳转到浏览器下载！" , new AbAlertDialogFragment.AbDialogOnClickListener() {
							@Override
							public void onPositiveClick() {
								// The positive button opens the download link with an ACTION_VIEW
								// intent, which the system hands to a browser.
								Uri uri = Uri.parse(fstrEtcIssuerUrl); 
								Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
								startActivity(intent); 
							}
							@Override
							public void onNegativeClick() {
								AbDialogUtil.removeDialog(mActivity);
							}
						});
				
			}else
			{
				
				
				// 2. 跳转到APP界面
				PackageManager packageManager = mActivity.getPackageManager();// 获取packagemanager
				// Taken only when checkPackInfo found the package installed.
				Intent intent = packageManager.getLaunchIntentForPackage(strEtcIssuerPackge);// 获取应用程序的启动Intent
				startActivity(intent);
			}
		}
		
	}
	
	public boolean canBack() {
		return true;
	}
	
	/**
	 * 判断应用是否安装
	 */
	private boolean checkPackInfo(String packname){
		// Returns true when the package manager has an entry for the package name;
		// NameNotFoundException gives false after printing its stack trace.
		PackageInfo packageInfo = null;  
        try {  
        	packageInfo = mActivity.getPackageManager().getPackageInfo(packname, 0);  
            } catch (PackageManager.NameNotFoundException e) {  
            	packageInfo = null;  
            	e.printStackTrace();  
            }  
            return packageInfo != null;  
	}
	
	/**
	 * Starts the phone-number login screen for a result with the given code. Results arrive in
	 * this fragment's onActivityResult, which acts only on codes 5 and 7.
	 */
	public void toLogin(int requestCode) {
		Intent loginIntent = new Intent(mActivity, LoginPhoneNumberActivity.class);
		startActivityForResult(loginIntent, requestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The badge is recounted whenever the message screen returns, whatever its result code.
		if (requestCode == 5) {
			// 读取未读消息条数
			List<Message> messagesAll = Message.find(Message.class, "SHOW_STATE=?", "1");
			int contAll = messagesAll.size();
			
			badge.setBadgeCount(contAll);
		}
		
		// Only result code 1 from the issuer selection screen triggers a redraw; other result
		// codes leave the button as it was.
		if (requestCode == 7 && resultCode == 1) {
			reflashImgBtnEtcIssuerSelect();
		}
	}
	
	/**
	 * Maps the stored province to the issuer button's image and label. An empty or unrecognized
	 * value hides the button. The province strings must match those in etcFuntion, so adding a
	 * province means editing both chains.
	 */
	public void reflashImgBtnEtcIssuerSelect() {
		String strEtcIssuerProvince = this.mSharedPreferences.getString("EtcIssuerProvince", "");
		
		if (strEtcIssuerProvince.equals("")) {
			// 未获取到ETC发卡方,隐藏
			imgBtnEtcIssuerSelect.setVisibility(View.GONE);
			// The text is set even though the button is hidden, so it is already in place if a
			// later refresh shows the button again.
			imgBtnEtcIssuerSelect.setText("未获取到ETC发卡方");
			
		} else if (strEtcIssuerProvince.equals("广西")) {
			// 八桂行
			imgBtnEtcIssuerSelect.setVisibility(View.VISIBLE);
			imgBtnEtcIssuerSelect.setImgResource(R.drawable.img_baguixingka2x);
			imgBtnEtcIssuerSelect.setText("八桂行(广西)");
			
		} else if (strEtcIssuerProvince.equals("江苏")) {
			// 通行宝
			imgBtnEtcIssuerSelect.setVisibility(View.VISIBLE);
			imgBtnEtcIssuerSelect.setImgResource(R.drawable.img_sutongka2x);
			imgBtnEtcIssuerSelect.setText("通行宝(江苏)");
			
		} else if (strEtcIssuerProvince.equals("内蒙古")) {
			// 畅捷云
			imgBtnEtcIssuerSelect.setVisibility(View.VISIBLE);
			imgBtnEtcIssuerSelect.setImgResource(R.drawable.img_mengtongka2x);
			imgBtnEtcIssuerSelect.setText("畅捷云(内蒙古)");
			
		}else if(strEtcIssuerProvince.equals("山东"))
		{
			imgBtnEtcIssuerSelect.setVisibility(View.VISIBLE);
			imgBtnEtcIssuerSelect.setImgResource(R.drawable.img_lutongka2x);
			imgBtnEtcIssuerSelect.setText("齐鲁通(山东)");
		}else if(strEtcIssuerProvince.equals("云南"))
		{
			imgBtnEtcIssuerSelect.setVisibility(View.VISIBLE);
			imgBtnEtcIssuerSelect.setImgResource(R.drawable.img_yuntongka2x);
			imgBtnEtcIssuerSelect.setText("云南高速通(云南)");
			
			
		}else if(strEtcIssuerProvince.equals("浙江"))
		{
			imgBtnEtcIssuerSelect.setVisibility(View.VISIBLE);
			imgBtnEtcIssuerSelect.setImgResource(R.drawable.img_zhetongka2x);
			imgBtnEtcIssuerSelect.setText("浙江ETC(浙江)");
			
		}else if(strEtcIssuerProvince.equals("广东"))
		{
			imgBtnEtcIssuerSelect.setVisibility(View.VISIBLE);
			imgBtnEtcIssuerSelect.setImgResource(R.drawable.img_yuetongka2x);
			imgBtnEtcIssuerSelect.setText("粤通卡(广东)");
		}else
		{
			// 未知ETC发卡方
			imgBtnEtcIssuerSelect.setVisibility(View.GONE);
			// Hidden, but it keeps the raw province text as its label.
			imgBtnEtcIssuerSelect.setText(strEtcIssuerProvince);
		}
	}
	
	/**
	 * Re-renders the weather line from the stored values. The data argument is not read, and the
	 * null checks make a call made before onCreateView do nothing.
	 */
	public void activityChangeFragment(String data) {
		if ((tvWeather != null) && (mSharedPreferences != null)) {
			String strCity = this.mSharedPreferences.getString("strCity", "北京");
			this.mSharedPreferences.getString("strDayWeather", "多云");
			String strDayTemp = this.mSharedPreferences.getString("strDayTemp", "20");
			String strNightTemp = this.mSharedPreferences.getString("strNightTemp", "16");
			
			tvWeather.setText(strCity + " " + strDayTemp + "~" + strNightTemp + "°C");
		}
	}
	
	/**
	 * Does exactly the same work as activityChangeFragment, including ignoring data.
	 */
	public void activityChangeFragment2(String data) {
		if ((tvWeather != null) && (mSharedPreferences != null)) {
			String strCity = this.mSharedPreferences.getString("strCity", "北京");
			this.mSharedPreferences.getString("strDayWeather", "多云");
			String strDayTemp = this.mSharedPreferences.getString("strDayTemp", "20");
			String strNightTemp = this.mSharedPreferences.getString("strNightTemp", "16");
			
			tvWeather.setText(strCity + " " + strDayTemp + "~" + strNightTemp + "°C");
		}
	}
	
	/**
	 * Sends a signed POST for the device's ETC card info. A signature is computed over the
	 * parameter map, then sent as "sig" together with every map entry as form fields. A successful
	 * reply is stored in preferences and redraws the issuer button. The progress dialog stays up
	 * until onFinish or onFailure dismisses it.
	 */
	public void deviceEtcInfo() {
		// 1.搭建请求
		final ProgressDialog proDis = new ProgressDialog (mActivity, ProgressDialog.THEME_HOLO_LIGHT);
		
		proDis.setTitle("正在 获取ETC信息");
		proDis.setMessage("请耐心等待...");
		// Not cancelable, so the user waits until a response callback dismisses it.
		proDis.setCancelable(false);
		proDis.show();
		
		String url = "https://app-server.example:5050/iot-esb/esb/app/device/etc/info";
		
		Map<Object, Object> paramMap = new HashMap<Object, Object>();
		// The loop below casts every map key and value to String, so each value put here must
		// already be a String; that is why terminalId is converted first.
		paramMap.put("terminalId", String.valueOf(application.terminalId));
		paramMap.put("appId", application.appId);
		paramMap.put("token", application.token);
		paramMap.put("appKey", "YOUR_APP_KEY");
		paramMap.put("nonce", PublicSource.getRandomString(8));
		paramMap.put("timestamp", PublicSource.getNowTimeStamp());
		
		// Computed while the map still lacks "sig", and the map never gets one, so the signature
		// covers exactly the six entries above.
		String strSig = PublicSource.getSig(paramMap);
		
		AbRequestParams params = new AbRequestParams();
		params.put("sig", strSig);
		Set<Map.Entry<Object, Object>> set = paramMap.entrySet();
		for (Map.Entry<Object, Object> entry : set) {
			params.put((String) entry.getKey(), (String) entry.getValue());
		}
		
		// 参数含token和签名，不写入日志
		logger.info(" 获取ETC信息发送：" + url);
		
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(mActivity);
		// 20000 ms, so a request with no reply fails after 20 seconds.
		mAbHttpUtil.setTimeout(20000);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				logger.info(" 获取ETC信息返回：" + statusCode + content);
				
				try {
					JSONObject newsObject = new JSONObject(content);
					
					// getString throws JSONException when a key is missing, and the catch below
					// turns that into a toast. A success value other than "true" or "false" does
					// nothing.
					String success = newsObject.getString("success");
					
					if ( success == null || success.equals("false")) {
						String errorCode = newsObject.getString("errorCode");
						String errorMessage = newsObject.getString("errorMessage");
						
						AbToastUtil.showToast(mActivity, " 获取ETC信息失败：\r\n" + errorCode + "\r\n" + errorMessage);
						
					} else if (success.equals("true")) {
						String seq = newsObject.getString("seq");
						String no = newsObject.getString("no");
						String status = newsObject.getString("status");
						String remain = newsObject.getString("remain");
						String province = newsObject.getString("province");
						String etcCarNo = newsObject.getString("etcCarNo");
						String type = newsObject.getString("type");
						
						// The province is written under both "province" and "EtcIssuerProvince".
						// Only the second is read by the issuer button and by etcFuntion.
						SharedPreferences msp =  mActivity.getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = msp.edit();
						editor.putString("seq", seq);
						editor.putString("no", no);
						editor.putString("status", status);
						editor.putString("remain", remain);
						editor.putString("province", province);
						editor.putString("etcCarNo", etcCarNo);
						editor.putString("EtcIssuerProvince", province);
						editor.putString("type", type);
						// commit writes synchronously, so the refresh on the next line already
						// reads the new province.
						editor.commit();
						
						reflashImgBtnEtcIssuerSelect();
					}
					
				} catch (JSONException e) {
					AbToastUtil.showToast(mActivity, " 获取ETC信息json解析出错:\r\n" + e.getMessage());
				}
			}
			
			@Override
			public void onStart() {
				proDis.show();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(mActivity, " 获取ETC信息失败：\r\n" + statusCode + "\r\n" + content + "\r\n" + error);
				proDis.dismiss();
			}
			
			@Override
			public void onFinish() {
				// Dismisses the dialog once the request completes, on both success and failure.
				proDis.dismiss();
			}
		});
	}
}
