/*
 * Shows a fixed list of six provincial ETC issuer apps. Tapping one saves that issuer's province,
 * app name and package to shared preferences, then either launches the installed app or offers a
 * download through the browser. Each list row is a map whose three keys are bound by the adapter
 * to three view ids. The click handler picks the issuer by row position, so the order of the rows
 * and the switch cases must stay aligned.
 */
package com.altator.zhice.etc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.global.AbAppConfig;
import com.ab.util.AbDialogUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.altator.zhice.R;
import com.altator.zhice.demo.adapter.MyListViewAdapterEtc;
import com.altator.zhice.global.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EtcIssuerSelectActivity extends AbActivity {
	private MyApplication application;

	/** 声明ListView对象 */
	private ListView mListView = null;
	
	/** 声明适配器对象 */
	private MyListViewAdapterEtc myListViewAdapterEtc = null;
	
	/** 集合，装载标签的内容 */
	private List<Map<String, Object>> list = null;
	
	public SharedPreferences mSharedPreferences = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.main);
		
		//标题栏
		AbTitleBar mAbTitleBar = this.getTitleBar();
		
		mAbTitleBar.setTitleText(R.string.etc_issuer);
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bg);
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		
		mAbTitleBar.setLogoLine(R.drawable.line);
		
		this.setTitleBarOverlay(true);
		
		//全局变量
		application = (MyApplication)abApplication;  
		mAbTitleBar.getLogoView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//SharedPreferences构造函数接受两个参数，第一个是文件名，第二个是访问权限，MODE_PRIVATE是默认的权限，证明只有自己的应用程序才能访问该文件。
		mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH, MODE_PRIVATE);
		
		//初始化ListView以及设置数据适配器
		mListView = (ListView) findViewById(R.id.mListView); 
		// Each row map holds the icon drawable id converted to a String, the title and the
		// province text; these keys must match the from-array passed to the adapter below.
		list = new ArrayList<Map<String, Object>>(); 
		Map<String, Object> temp = new HashMap<String, Object>();
		
		temp = new HashMap<String, Object>();
		temp.put("itemsIcon", String.valueOf(R.drawable.guangxi_launcher));  temp.put("itemsTitle", "八桂行");  temp.put("itemsText", "广西");  list.add(temp);  
	
		temp = new HashMap<String, Object>();
		temp.put("itemsIcon", String.valueOf(R.drawable.jiangsu_launcher));  temp.put("itemsTitle", "通行宝");  temp.put("itemsText", "江苏");  list.add(temp);  
	
		temp = new HashMap<String, Object>();
		temp.put("itemsIcon", String.valueOf(R.drawable.neimenggu_launcher));  temp.put("itemsTitle", "畅捷云");  temp.put("itemsText", "内蒙古");  list.add(temp);  
	
		temp = new HashMap<String, Object>();
		temp.put("itemsIcon", String.valueOf(R.drawable.sandong_launcher));  temp.put("itemsTitle", "齐鲁通");  temp.put("itemsText", "山东");  list.add(temp);  
	
		temp = new HashMap<String, Object>();
		temp.put("itemsIcon", String.valueOf(R.drawable.yunnan_launcher));  temp.put("itemsTitle", "云南高速通");  temp.put("itemsText", "云南");  list.add(temp);  
	
		temp = new HashMap<String, Object>();
		temp.put("itemsIcon", String.valueOf(R.drawable.zejiang_launcher));  temp.put("itemsTitle", "浙江ETC");  temp.put("itemsText", "浙江");  list.add(temp);  


		
		// The from-keys and to-ids pair up by index: itemsIcon goes to R.id.itemsIcon, itemsTitle
		// to R.id.itemsTitle, itemsText to R.id.itemsText.
		myListViewAdapterEtc = new MyListViewAdapterEtc(this, list,
				R.layout.item_list, new String[] { "itemsIcon", "itemsTitle",
						"itemsText" }, new int[] { R.id.itemsIcon,
						R.id.itemsTitle, R.id.itemsText }); 
		
		mListView.setAdapter(myListViewAdapterEtc); 
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{ //列表项监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cast holds because every row added above is a HashMap.
				HashMap<String, Object> select_obj = (HashMap<String, Object>) mListView 
						.getItemAtPosition(position);

				// 从map中取出key为itemsTitle的值
				String strItemsTitle = (String) select_obj.get("itemsTitle");
				// The issuer is chosen by position, not by title. For example, tapping the third
				// row (position 2) selects the Inner Mongolia entry. The title taken from the map
				// is only used in the download dialog text.
				switch (position) {
					case 0://八桂行
						setIssuer(strItemsTitle,"广西","八桂行","com.uroad.gxetc","https://imtt.dd.qq.com/16891/A58C98FDFD152100DA0C90D0192668A3.apk?fsname=com.uroad.gxetc_2.5.3_20180919.apk&csr=1bbd");
						break;
					case 1://通行宝
						setIssuer(strItemsTitle,"江苏","通行宝","com.cmb.transpal","https://s3.cn-north-1.amazonaws.com.cn/nj-etc-prod-bucket/apk/transpay-release-0.5.10.apk");
						break;
					case 2://畅捷云
						setIssuer(strItemsTitle,"内蒙古","畅捷云","com.hgsoft.nmairrecharge","https://imtt.dd.qq.com/16891/2B830EDB94E9DB00E27741EBDB5461DD.apk?fsname=com.hgsoft.nmairrecharge_1501.4.1801.0_1501418010.apk&csr=1bbd");
						break;
						
					case 3://齐鲁通
						setIssuer(strItemsTitle,"山东","齐鲁通","com.uroad.shandonggst","https://imtt.dd.qq.com/16891/6CC143C4B514F0B970448A4D63052796.apk?fsname=com.uroad.shandonggst_2.62_1000000067.apk&csr=1bbd");
						break;
					case 4://云南高速通
						setIssuer(strItemsTitle,"云南","云南高速通","com.uroad.yunnangst","https://imtt.dd.qq.com/16891/B5404EC35206B80DA70220EA89239A52.apk?fsname=com.uroad.yunnangst_3.6.4_20180613.apk&csr=1bbd");
						break;
					case 5://浙江ETC
						setIssuer(strItemsTitle,"浙江","浙江ETC","com.xinzong.etc","https://imtt.dd.qq.com/16891/047D14CF0698D187E58B8839E7D1CD3B.apk?fsname=com.xinzong.etc_1.0.19_64.apk&csr=1bbd");
						break;
					// Positions outside 0 to 5 do nothing; reaching one would need a row added
					// above without a matching case here.
					default:
						break;
				}
			}
		});	
		
	}
	
	/**
	 * 设置ETC发卡机构
	 */
	protected void setIssuer(String strItemsTitle,String province,String appName,String appPackage,String appUrl) 
	{
		PackageManager packageManager = getPackageManager(); 
		// The choice is stored with commit before the install check, so it is saved synchronously
		// even when the app turns out not to be installed. Code that reads it back must use these
		// exact key spellings, including EtcIssuerPackge.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("EtcIssuerProvince", province);
		editor.putString("EtcIssuerApp", appName);
		editor.putString("EtcIssuerPackge", appPackage);
		editor.commit();
		
		// When the package is installed, the app's launch intent is started, result code 1 is
		// returned to the starting activity, and this screen closes.
		if(checkPackInfo(appPackage)) {
			Intent intent=packageManager.getLaunchIntentForPackage(appPackage);
			startActivity(intent); 
			//给activity返回一个值
			setResult(1);
			finish();
		} else {
			// When it is not installed, a dialog is shown. Its positive button opens appUrl with
			// ACTION_VIEW so the system picks a browser, and this activity stays open. The
			// negative button only removes the dialog.
			AbDialogUtil.showAlertDialog(this, R.drawable.ic_alert, "应用下载",
					"未安装《"+strItemsTitle+".apk》 \r\n即将跳转到浏览器下载！",
					new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							Uri uri = Uri.parse(appUrl); 
							Intent it = new Intent(Intent.ACTION_VIEW, uri); 
							startActivity(it); 
						}
						@Override
						public void onNegativeClick() {
							AbDialogUtil.removeDialog(EtcIssuerSelectActivity.this);
						}
					});
		}
	}
	
	/**
	 * 判断APP是否安装
	 */
	private boolean checkPackInfo(String packname) {  
		 // getPackageInfo with flags 0 throws NameNotFoundException for a package that is not
		 // installed; the catch leaves packageInfo null, so the method returns false instead of
		 // propagating the error.
		 PackageInfo packageInfo = null;  
		 try {  
		  packageInfo = getPackageManager().getPackageInfo(packname, 0);  
		 } catch (PackageManager.NameNotFoundException e) {  
		  e.printStackTrace();  
		 }  
		 return packageInfo != null;  
	}
	
}
