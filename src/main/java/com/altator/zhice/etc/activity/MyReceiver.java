/*
 * Handles incoming push broadcasts by routing on the intent action. Custom messages are logged and
 * broadcast again inside this app with the same extras. Notifications that carry extra JSON are
 * parsed into a Message, saved, and announced with a local broadcast. An opened notification
 * starts MessageActivity with the same extras, and any other action is logged with a dump of its
 * extras. All of this runs in one try block, so a missing or malformed field ends handling of that
 * broadcast with only a log line.
 */
package com.altator.zhice.etc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.altator.zhice.model.Message;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义接收器
 * 
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Assigned at the start of every onReceive call, so printBundle depends on onReceive having
	 * run before it.
	 */
	private Logger logger;

	@Override
	public void onReceive(Context context, Intent intent) {
		logger = LoggerFactory.getLogger("MyReceiver");
		
		try {
			// Every branch below reads from this one bundle.
			Bundle bundle = intent.getExtras();
			logger.info("收到推送");
			
			if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				logger.info("接收到推送下来的自定义消息: ");
				
				String message = bundle.getString("cn.jpush.android.MESSAGE");
				
				String extra = bundle.getString("cn.jpush.android.EXTRA");
				
				logger.info("message: " + message);
				logger.info("extra: " + extra);
				
				// The whole bundle is passed on unchanged, not just the two strings logged above.
				processCustomMessage(context, bundle);
				
				
			} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				logger.info("接收到推送下来的状态栏通知");
				
				
				String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
				String alert = bundle.getString("cn.jpush.android.ALERT");				
				String extra = bundle.getString("cn.jpush.android.EXTRA");
				
				logger.info("title: " + title);
				logger.info("alert: " + alert);
				logger.info("extra: " + extra);
				
				// A notification without extra is only logged: nothing is stored and no local
				// broadcast is sent.
				if (extra != null) {
					JSONObject extraJsonObject = new JSONObject(extra);
					
					// The extra is nested: the bundle's extra JSON has a string field "extra" that
					// is itself JSON, so it is parsed twice. Every "//" is removed from it before
					// the second parse.
					String str = extraJsonObject.getString("extra");
					str = str.replace("//", "");
				
					JSONObject extraJsonObject2 = new JSONObject(str);
					// getLong, getInt and getString throw JSONException when a key is missing,
					// which sends the whole notification to the catch below and saves nothing.
					long terminalId = extraJsonObject2.getLong("terminalId");
					String seq = extraJsonObject2.getString("seq");
					long time = extraJsonObject2.getLong("time");
					int type = extraJsonObject2.getInt("type");
					String version = extraJsonObject2.getString("version");
					int msgType = extraJsonObject2.getInt("msgType");
					
					// mediaId stays empty unless type is 2 and msgType is 1; in that case it is
					// read from the JSON string held in "context".
					String mediaId = "";
					if ((type == 2) && (msgType == 1)) {
						String contextStr = extraJsonObject2.getString("context");
						JSONObject contextJson = new JSONObject(contextStr);
						mediaId = contextJson.getString("mediaId");
					}
					
					// Coordinates follow the same pattern and are kept as strings: only type 1
					// with msgType 1 fills them, and any other pair leaves both empty.
					String lat = "";
					String lng = "";
					if ((type == 1) && (msgType == 1)) {
						String contextStr = extraJsonObject2.getString("context");
						JSONObject contextJson = new JSONObject(contextStr);
						lat = contextJson.getString("lat");
						lng = contextJson.getString("lng");
					}
					
					//save message to db
					Message message = new Message();
					message.setTerminalId(terminalId);
					message.setSeq(seq);
					message.setTime(time);
					message.setType(type);
					message.setVersion(version);
					message.setMsgType(msgType);
					
					message.setTitle(title);
					message.setAlert(alert);
					
					message.setShowState(true);
					
					message.setMediaId(mediaId);
					
					message.setLat(lat);
					message.setLng(lng);
					
					message.save();
					
					// Sent only after save, and it carries no data, so listeners must reload
					// stored messages themselves.
					Intent intent2 = new Intent("android.intent.action.CART_BROADCAST");
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
				}
				
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals((intent.getAction()))) {
				logger.info("用户点击打开了状态栏通知");
				Intent intent2 = new Intent(context, MessageActivity.class);
				intent2.putExtras(bundle);
				// NEW_TASK is required because this context is not an Activity. CLEAR_TOP closes
				// any activities above an existing MessageActivity in the task.
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent2);

			} else {
				logger.info("接收到不明推送" + intent.getAction());
				
				logger.info("不明推送 onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
			}
		} catch (Exception e) {
			// The exception is not rethrown, so a parse failure ends the broadcast quietly with
			// this log line.
			logger.info("接收推送解析error" + e.getMessage());
		}	
	}

	/**
	 * setPackage limits delivery of the custom action to receivers in this app's own package.
	 */
	private void processCustomMessage(Context context, Bundle bundle) {
		Intent msgIntent = new Intent();
		msgIntent.putExtras(bundle);
		msgIntent.setAction("com.altator.zhice.image");
		msgIntent.setPackage(context.getPackageName());
		
		context.sendBroadcast(msgIntent);
	}

	/**
	 * Builds one "\nkey:..., value:..." line per bundle key. The notification id is read as an
	 * int, the connection flag as a boolean, and every other key except the extra through
	 * bundle.get. The extra JSON is expanded into one line per top-level key. An empty extra is
	 * skipped with a log, and an unparsable one is logged and left out.
	 */
	private String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
					logger.info("This message has no Extra data");
					continue;
				}
				
				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();
					
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					logger.info("Get message extra JSON error!");
				}
				
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.get(key));
			}
		}
		
		return sb.toString();
	}
}
