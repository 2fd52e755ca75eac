/*
 * Opens the ETC card screen with the shared custom title bar, whose back button finishes the
 * activity. onCreate binds only the title views; the switch, unbind button, preference and card
 * text view fields are declared but not looked up here.
 */
package com.altator.zhice.etc.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.altator.zhice.R;
import com.altator.zhice.global.MyApplication;

import org.slf4j.Logger;

/**
 * ETC卡页面
 */
public class EtcCard0Activity extends FragmentActivity{
	
	private ImageButton imgBtnFinish;// 标题的返回按钮
	private TextView tvTitle;
	
	private Switch swShock;// 碰撞
	private Switch swStart;// 使能状态
	private Button btnUnbind;//解绑

	private MyApplication application;
	private SharedPreferences.Editor editor;// 编辑

	private SharedPreferences mSharedPreferences;
	private Logger logger;//日志记录对象
	
	TextView tvEtcSn, tvEtcCard, tvICCID, tvIMEI;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//使用layout_width=wrap_content 需置于此处 不然会出现android.util.AndroidRuntimeException: requestFeature() must be called before adding content
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		setContentView(R.layout.etc_card0_activity);
		// Must follow setContentView so that R.layout.title fills the custom title requested
		// above; imgBtnFinish and tvTitle come from that layout.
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
		tvTitle.setText(R.string.etccard);
	}
	
	

}
