/*
 * Plain mutable holder with a getter and a setter per field and no logic. The url, lat, lng,
 * addressPre, addressSuf and time fields match the extras ShowPhotoActivity reads.
 */
package com.altator.zhice.model;

/**
 * One photo or video of the album, as the car's media list gives it.
 */
public class ImageLists {
	private long id;
	/**
	 * month, day and hours are kept as strings; nothing here parses them.
	 */
	private String month;
	private String day;
	private String hours;
	/**
	 * The address comes in two parts, and ShowPhotoActivity joins them with no separator before
	 * wrapping.
	 */
	private String addressPre;
	private String addressSuf;
	private String url;
	private String time;
	private String payUrl;
	/**
	 * lat and lng stay 0.0 until set. ShowPhotoActivity treats a 0 in either as no position.
	 */
	private double lat;
	private double lng;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getAddressPre() {
		return addressPre;
	}

	public void setAddressPre(String addressPre) {
		this.addressPre = addressPre;
	}

	public String getAddressSuf() {
		return addressSuf;
	}

	public void setAddressSuf(String addressSuf) {
		this.addressSuf = addressSuf;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}
