/*
 * Holds one user's bound device and its vehicle: card numbers, plate, icon name, binding and
 * terminal ids, with plain getters and setters that check nothing. It extends SugarRecord so
 * instances can be saved and queried through Sugar ORM. It is Serializable so it can be passed
 * around as a serialized object.
 */
package com.altator.zhice.model;

import com.orm.SugarRecord;

import java.io.Serializable;

public class EtcDevice extends SugarRecord implements Serializable {
	/**
	 * Keep this fixed so serialized instances stay readable after the class changes. Change it
	 * only when old serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 7103173861279657679L;
	/**
	 * This is a separate int field, apart from the record id that SugarRecord manages, so the two
	 * must not be confused.
	 */
	private int _id;// 自己的id
	private String uId;// 所属用户
	private String niceName;/** 设备昵称 **/
	private String iccid;/** 卡号 **/
	private String registerTime;/** ICCID信息注册时间 **/
	private String availableTime;/** ICCID信息到期时间 **/
	private String carNum;/** 车牌号 **/
	private String pic;/** 车辆图标图片名称 **/
	private String bindTime;/** 车辆绑定时间 **/
	/**
	 * Stored as an int flag rather than a boolean. The values in use are set by callers and none
	 * are checked here.
	 */
	private int isDefault;/** 是否是我选中的车 **/
	private int bindId;/** 车辆绑定表id **/
	private int terminalId;/** 终端id **/
    private int isOwn;//是否是所有者
    private String etcCardNum; //ETC卡号
	private String imei;//设备编号
	/**
	 * A boxed Boolean, so it is null until set. A caller that unboxes getIsGetDeviceList() in a
	 * condition before it is set gets a NullPointerException.
	 */
	private Boolean isGetDeviceList;//设备列表是否还有值


	public Boolean getIsGetDeviceList() {
		return isGetDeviceList;
	}

	public void setIsGetDeviceList(Boolean getIsDeviceList) {
		this.isGetDeviceList = getIsDeviceList;
	}
	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public String getNiceName() {
		return niceName;
	}

	public void setIccid(String iccid) {
		this.iccid = iccid;
	}

	public String getIccid() {
		return iccid;
	}

	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}

	public String getRegisterTime() {
		return registerTime;
	}

	public void setAvailableTime(String availableTime) {
		this.availableTime = availableTime;
	}

	public String getAvailableTime() {
		return availableTime;
	}

	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}

	public String getBindTime() {
		return bindTime;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setBindId(int bindId) {
		this.bindId = bindId;
	}

	public int getBindId() {
		return bindId;
	}

	public void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	public int getTerminalId() {
		return terminalId;
	}

	public void setIsOwn(int isOwn) {
		this.isOwn = isOwn;
	}
	public int getIsOwn() {
		return isOwn;
	}

    public void setEtcCardNum(String etcCardNum) {
        this.etcCardNum = etcCardNum;
    }

    public String getEtcCardNum() {
        return etcCardNum;
    }
    public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

}
