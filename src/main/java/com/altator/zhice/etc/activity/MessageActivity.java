/*
 * Shows the message centre: two entry buttons, one for system messages and one for vehicle
 * messages. Each button carries an unread badge counted from stored Message rows. Both buttons
 * open MessageShowActivity with a title extra and request code 3. onActivityResult clears one
 * badge depending on the result code returned. The all-read action zeroes both badges, marks every
 * stored message as not shown, and resets the counters it shares with onCreate.
 */
package com.altator.zhice.etc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.altator.zhice.R;
import com.altator.zhice.etc.util.ImageTextButton2;
import com.altator.zhice.global.MyApplication;
import com.altator.zhice.model.Message;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageActivity extends FragmentActivity{
	
	private MyApplication	application;
	private Logger			logger;
	
	private ImageButton imgBtnFinish;
	private TextView tvTitle;
	private TextView tvBtnAllRead;
	private ImageTextButton2 btnHome;
	private ImageTextButton2 btnSystemMsg;
	private ImageTextButton2 btnCarMsg;
	
	private Intent intent;
	private int i;
	/**
	 * contAll counts rows with SHOW_STATE 1. contCar is the part of those with TYPE 1, 2 or 3, and
	 * contSys is the remainder. All three are set here and zeroed by the all-read handler.
	 */
	private int contAll, contCar, contSys;
    public static final Intent MESSAGE_RECEIVED_ACTION = null;
	
	String version=null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.messagemain);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		imgBtnFinish = (ImageButton)findViewById(R.id.imgBtnFinish);
		imgBtnFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("消息中心");
		
		application = (MyApplication) getApplication();
		logger = LoggerFactory.getLogger(MessageActivity.class);
		intent = getIntent();
		
		btnSystemMsg = (ImageTextButton2)findViewById(R.id.btnSystemMsg);
		btnSystemMsg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent(MessageActivity.this,MessageShowActivity.class);
				intent.putExtra("title", "系统消息");
				// Both buttons use request code 3, so only the result code tells which list was
				// viewed.
				startActivityForResult(intent,3);
			}			
		});
		
		btnCarMsg = (ImageTextButton2)findViewById(R.id.btnCarMsg);
		btnCarMsg.setImgResource(R.drawable.img_icon_carmsg);
		btnCarMsg.setText1("车辆消息");
		btnCarMsg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent(MessageActivity.this,MessageShowActivity.class);
				intent.putExtra("title", "车辆消息");
				startActivityForResult(intent,3);
			}			
		});

		List<Message> messagesAll = Message.find(Message.class,
				"SHOW_STATE=?", "1");
		contAll = messagesAll.size();
		logger.info("messagesAll = "+String.valueOf(contAll));

		List<Message> messagesCar = Message.find(Message.class,
				"SHOW_STATE=? and (TYPE = ? or TYPE = ? or TYPE = ? )", "1", "1" ,"2", "3");
		contCar = messagesCar.size();
		logger.info("messagesCar = "+String.valueOf(messagesCar.size()));
		
		// For example, 10 shown messages of which 4 have TYPE 1–3 give a car badge of 4 and a
		// system badge of 6.
		contSys = contAll - contCar;
		
		btnSystemMsg.setBadgeCount(contSys);
		btnCarMsg.setBadgeCount(contCar);
		
		tvBtnAllRead = (TextView)findViewById(R.id.tvBtnAllRead);
		tvBtnAllRead.setVisibility(View.VISIBLE);
		tvBtnAllRead.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			AbToastUtil.showToast(MessageActivity.this,"全部已读");
    			// The badges are cleared before the early return below, so the display is reset
    			// even when there is nothing to store.
    			btnSystemMsg.setBadgeCount(0);
    			btnCarMsg.setBadgeCount(0);
    			
    			
    			// With both counters at zero, the loop that would rewrite every row is skipped.
    			if ((contCar == 0) && (contSys == 0)) {
    				return;
    			}
    			// This marks every stored message, not only the shown ones, and saves each row one
    			// at a time.
    			List<Message> messages=Message.listAll(Message.class);
    			if(messages!=null){
    				for(int i=0;i<messages.size();i++){
    					Message msg=messages.get(i);
    					msg.setShowState(false);
    					msg.save();
    				}
    			}
    			contAll = 0;
    			contSys = 0;
    			contCar = 0;
    		}
    	});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// A result code of 1 clears the system badge and 2 clears the car badge; any other code
		// leaves both badges as they are.
		if(requestCode==3){
			if (resultCode==1){
				btnSystemMsg.setBadgeCount(0);
			}
			else if (resultCode==2){
				btnCarMsg.setBadgeCount(0);
			}
		}
	}
}
