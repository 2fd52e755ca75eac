/*
 * Sugar ORM stores each field as a column. MessageShowActivity queries the table by the TYPE and
 * TIME columns and saves each message back after clearing showState.
 */
package com.altator.zhice.model;

import com.orm.SugarRecord;

/**
 * Sugar ORM record of a push message. type 1, 2 and 3 are car messages, any other a system
 * message; showState true means unread.
 */
public class Message extends SugarRecord {
	private long terminalId;
	private String seq;
	/**
	 * Epoch milliseconds. MessageShowActivity sorts on it in descending order and formats it
	 * through Date(long).
	 */
	private long time;
	/**
	 * MessageShowActivity's queries compare this column with the strings "1", "2" and "3".
	 */
	private int type;
	private String version;
	private int msgType;
	private String title;
	private String alert;
	/**
	 * A primitive boolean that defaults to false, so a new message counts as read unless
	 * setShowState(true) is called before save.
	 */
	private boolean showState;
	private String mediaId;
	/**
	 * Kept as strings. A null or empty lat means MessageShowActivity opens no map for the message.
	 */
	private String lat;
	private String lng;

	public void setTerminalId(long terminalId) {
		this.terminalId = terminalId;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public void setShowState(boolean showState) {
		this.showState = showState;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
