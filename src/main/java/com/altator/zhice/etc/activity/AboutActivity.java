/*
 * Shows the about screen: a custom title bar with a close button, the installed version name, and
 * a three-row list for update check, website and public account. Row taps are dispatched by list
 * position, so the order in which items are added must match the switch in the click listener. It
 * also implements the WeChat SDK event handler, showing any request or response as a toast. It can
 * also build a webpage share message for a chat session.
 */
package com.altator.zhice.etc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.ab.util.AbAppUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.AboutItem;
import com.altator.zhice.etc.util.AboutItemAdapter;
import com.altator.zhice.etc.util.UpdateUtil;
import com.altator.zhice.global.MyApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutActivity extends FragmentActivity 
	implements IWXAPIEventHandler{

	/** 文本控件 */
	private TextView tvTitle;
	private ImageButton imgBtnFinish;
	private TextView tvAppVersion;

	private Logger logger;

	private IWXAPI api;

	private MyApplication application;

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	private ListView mListView = null;
	/**
	 * Backs the adapter and is read again by the click handler to get a tapped row's value.
	 */
	private List<AboutItem> list   = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		imgBtnFinish = (ImageButton)this.findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AboutActivity.this.finish();
			}
		});

		tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText("关于");

		//app全局
		this.application = (MyApplication)this.getApplication();
		//日志
		this.logger = LoggerFactory.getLogger(AboutActivity.class);  
		mSharedPreferences=this.getSharedPreferences(AbAppConfig.SHARED_PATH,
				Context.MODE_PRIVATE);

		//版本
		PackageInfo packageInfo=AbAppUtil.getPackageInfo(this);
		tvAppVersion = (TextView)findViewById(R.id.tvAppVersion);
		tvAppVersion.setText("一连智车" + " V" + packageInfo.versionName);
		
		// 关于
		String strUpgrade = "";
		// hasUpgrade is read once here, so the subtitle does not change while this screen stays
		// open, even if a later check finds a new version.
		if(UpdateUtil.hasUpgrade)
		{
			strUpgrade = "发现新版本";
		}
		else
		{
			strUpgrade = "已是最新版本";
		}
		// Row order fixes the positions used in onItemClick: 0 is the update check, 1 the website,
		// 2 the public account.
		list = new ArrayList<AboutItem>();
		AboutItem apple = new AboutItem(
				"版本更新",
				strUpgrade,
				R.drawable.amap_bus);
		list.add(apple);
		AboutItem banana = new AboutItem(
				"官网",
				"http://portal.example/",
				R.drawable.amap_bus);
		list.add(banana);
		AboutItem orange = new AboutItem(
				"微信公众号",
				"一连智车",
				R.drawable.amap_bus);
		list.add(orange);
		AboutItemAdapter adapter = new AboutItemAdapter(AboutActivity.this,
				R.layout.fruit_item2,
				list);

		mSharedPreferences.getString("version", "10086");

		mListView = (ListView)this.findViewById(R.id.mListView);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 starts an update check through UpdateUtil. Position 1 takes the row's
				// value string as a URL and hands it to whatever activity handles ACTION_VIEW.
				// Position 2 and any other row do nothing.
				switch (position) {
				case 0:
					UpdateUtil.checkUpdate(AboutActivity.this, false, false);
					break;
				case 1:
					String strUrl = list.get(position).getValue();
					Uri uri = Uri.parse(strUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//APP分享到微信
	private void sendUrl2WX(String url, String bitmapFileName) {
		//初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "微信接人";
		msg.description = bitmapFileName;

		// The thumbnail is a bundled drawable, compressed to PNG bytes for the message's
		// thumbData.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.amap_car);	
		msg.thumbData = AbImageUtil.bitmap2Bytes(bmp, Bitmap.CompressFormat.PNG, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession targets a single chat session rather than the timeline or favorites.
		req.scene =SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);				
	}

	/**
	 * Builds a transaction id by appending the current millisecond time to the type, e.g.
	 * "webpage" at 1234 ms gives "webpage1234"; a null type returns only the digits. Ids differ
	 * only when calls fall in different milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Called by the WeChat SDK for an incoming request or response; either is shown as a toast of
	 * its toString.
	 */
	@Override
	public void onReq(BaseReq arg0) {
		AbToastUtil.showToast(this, arg0.toString());
	}

	@Override
	public void onResp(BaseResp arg0) {
		AbToastUtil.showToast(this, arg0.toString());
	}
}
