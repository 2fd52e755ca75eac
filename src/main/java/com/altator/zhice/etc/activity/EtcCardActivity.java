/*
 * Reads the ETC card fields saved earlier in the app's shared preferences file, turns the status
 * and balance codes into display text, and shows them as six label/value rows in a list under a
 * custom title bar.
 */
package com.altator.zhice.etc.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.global.AbAppConfig;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.EtcCard;
import com.altator.zhice.etc.util.EtcCardItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class EtcCardActivity extends FragmentActivity {
	
	private ImageButton imgBtnFinish;
	// 界面标题
	private TextView tvTitle;
	private ListView lvEtcCardMessage;
	TextView tvICCID;
	TextView tvEtcCard;
	TextView tvIMEI;
	TextView tvEtcSn;
	private SharedPreferences mSharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework requires requestWindowFeature before setContentView, and the custom title
		// layout can only be applied after the content view is set, so these three calls must stay
		// in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 设置自己的标题栏
		setContentView(R.layout.etc_card_activity);
		// 设置自己定义的标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
		//头部的标题栏
		imgBtnFinish = (ImageButton)findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(R.string.etccard);
		
		mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH, MODE_PRIVATE);
		
		// Each key falls back to an empty string when it was never saved, so every value is
		// non-null and the equals checks below cannot throw; an unsaved card just gives empty
		// rows.
		String seq = mSharedPreferences.getString("seq","");
		String no = mSharedPreferences.getString("no","");
		String status = mSharedPreferences.getString("status","");
		String remain = mSharedPreferences.getString("remain","");
		String province = mSharedPreferences.getString("province","");
		String etcCarNo = mSharedPreferences.getString("etcCarNo","");
		String type = mSharedPreferences.getString("type","");
		
		// Status "0" becomes unavailable and "1" becomes available; any other value, including the
		// empty default, leaves the status row blank.
		String strStatus = "";
		if(status.equals("0")) {
			strStatus="不可用";
		} else if(status.equals("1")) {
			strStatus="可用";
		}
		
		// Type "0" replaces the balance with a card-type label instead of an amount; any other
		// type appends the yuan unit, so "35.50" becomes "35.50 元", and an unsaved balance becomes
		// " 元".
		if(type.equals("0")) {
			remain="记账卡";
		} else {
			remain=remain+" 元";
		}
		
		// The order rows are added here is the order they are displayed: province, series number,
		// card number, balance, status, plate.
		List<EtcCard> etcCards = new ArrayList<EtcCard>(); 
		
		EtcCard etcCard0 = new EtcCard("ETC归属省份",province);
		etcCards.add(etcCard0);
		
		EtcCard etcCard1 = new EtcCard("ETC系列号",seq);
		etcCards.add(etcCard1);
		
		EtcCard etcCard2 = new EtcCard("ETC卡号",no);
		etcCards.add(etcCard2);
		
		EtcCard etcCard3 = new EtcCard("卡片余额",remain);
		etcCards.add(etcCard3);
		
		EtcCard etcCard4 = new EtcCard("卡片状态",strStatus);
		etcCards.add(etcCard4);
		
		EtcCard etcCard5 = new EtcCard("卡片车牌",etcCarNo);
		etcCards.add(etcCard5);
		
		ListAdapter adapter = new EtcCardItemAdapter(this, R.layout.etc_card_item, etcCards);
		lvEtcCardMessage = (ListView) findViewById(R.id.lvEtcCardMessage);
		lvEtcCardMessage.setAdapter(adapter);
	}
}
