/*
 * Shows the ETC card bound in the shared preferences file, or an add button when no card is bound.
 * It reads "isBindEtcCard", "etcCardNum", "isbindcar" and "imei" once in onCreate. The add button
 * opens AddEtcCard with the stored IMEI, and any return with request code 2 recreates the activity
 * so onCreate reads the preferences again.
 */
package com.altator.zhice.etc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.global.AbAppConfig;
import com.ab.view.titlebar.AbTitleBar;
import com.altator.zhice.R;
import com.altator.zhice.global.MyApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyEctCard extends AbActivity {
	private MyApplication application;
	protected SharedPreferences.Editor editor;
	LinearLayout mLinearLayoutCard;
	Button btnAddEtcCard;
	private boolean isBindEtcCard;
	private boolean isBindCar;
	private String strImei;
	private SharedPreferences mSharedPreferences;
	private String strEtcCardNun;
	private Logger logger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.myetccard_activity);

		// 获取系统标题栏
		AbTitleBar mAbTitleBar = this.getTitleBar();
		// 设置标题
		mAbTitleBar.setTitleText(R.string.myetccard);
		// 设置返回按钮
		mAbTitleBar.setLogo(R.drawable.button_selector_back);
		// 设置标题栏背景
		mAbTitleBar.setTitleBarBackground(R.drawable.top_bg);
		// 标题文字边距
		mAbTitleBar.setTitleTextMargin(10, 0, 0, 0);
		// 分割线
		mAbTitleBar.setLogoLine(R.drawable.line);
		this.setTitleBarOverlay(true);

		// abApplication is supplied by AbActivity and cast to the app's own application class.
		application = (MyApplication) abApplication;
		mAbTitleBar.getLogoView().setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		logger = LoggerFactory.getLogger(PasswordModifyActivity.class);
		mSharedPreferences = getSharedPreferences(AbAppConfig.SHARED_PATH, Context.MODE_PRIVATE);
		mLinearLayoutCard = (LinearLayout)findViewById(R.id.mLinearLayoutCard);
		btnAddEtcCard = (Button)findViewById(R.id.btnAddEtcCard);
		isBindEtcCard = mSharedPreferences.getBoolean("isBindEtcCard", false);
		// INVISIBLE hides the view but keeps its layout space, so the card block and the button
		// swap places without the layout shifting.
		if (isBindEtcCard) {
			mLinearLayoutCard.setVisibility(View.VISIBLE);
			btnAddEtcCard.setVisibility(View.INVISIBLE);
			strEtcCardNun = mSharedPreferences.getString("etcCardNum", "");
			TextView tvCardNo = (TextView)findViewById(R.id.tvCardNo);
			tvCardNo.setText(strEtcCardNun);
		} else {
			mLinearLayoutCard.setVisibility(View.INVISIBLE);
			btnAddEtcCard.setVisibility(View.VISIBLE);
		}
		// Both values are captured once here. A change made while this screen is open only takes
		// effect after recreate.
		isBindCar = mSharedPreferences.getBoolean("isbindcar", false);
		strImei = mSharedPreferences.getString("imei", "");
		btnAddEtcCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isbindcar is true the click does nothing. Otherwise the stored IMEI,
				// possibly empty, is passed on.
				if (!isBindCar) {
					Intent intent = new Intent(MyEctCard.this, AddEtcCard.class);
					intent.putExtra("imei", strImei);
					startActivityForResult(intent, 2);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is ignored, so even a cancelled AddEtcCard recreates this screen.
		if (requestCode == 2) {
			recreate();
		}
	}
}
