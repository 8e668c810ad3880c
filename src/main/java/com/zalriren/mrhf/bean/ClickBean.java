package com.zalriren.mrhf.bean;

//点击的数据
public class ClickBean {
	/**
	 * Plain holder for one click record. Accessor names mix getX and getx forms, so callers must
	 * use each name exactly as spelled.
	 */
	private String id;
	private String buttonid;
	private String appid;
	private String device;
	private String flag;
	private String imei;
	private String imsi;
	private String phone;
	private String phoneinfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getbuttonid() {
		return buttonid;
	}

	public void setbuttonid(String buttonid) {
		this.buttonid = buttonid;
	}

	public String getphoneinfo() {
		return phoneinfo;
	}

	public void setphoneinfo(String phoneinfo) {
		this.phoneinfo = phoneinfo;
	}

	public String getdevice() {
		return device;
	}

	/**
	 * Stores the device lower-cased. A null argument throws NullPointerException, while every
	 * other setter here accepts null.
	 */
	public void setdevice(String device) {
		this.device = device.toLowerCase();
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getphone() {
		return phone;
	}

	public void setphone(String phone) {
		this.phone = phone;
	}

	public String getappid() {
		return appid;
	}

	public void setappid(String appid) {
		this.appid = appid;
	}

	public String getflag() {
		return flag;
	}

	public void setflag(String flag) {
		this.flag = flag;
	}

}
