/*
 * Holds one click record as strings: button, app, device and flag identifiers plus the handset's
 * IMEI, IMSI, phone number and phone info, each with a getter and setter. Only setDevice changes
 * its input before storing it.
 */
package com.zalriren.mrhf.bean;

//点击的数据
public class ClickBean {
	/**
	 * Plain holder for one click record.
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

	public String getButtonid() {
		return buttonid;
	}

	public void setButtonid(String buttonid) {
		this.buttonid = buttonid;
	}

	public String getPhoneinfo() {
		return phoneinfo;
	}

	public void setPhoneinfo(String phoneinfo) {
		this.phoneinfo = phoneinfo;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		// Stores the device name in lower case, so "ABC" is read back as "abc"; a null argument
		// throws NullPointerException from toLowerCase.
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
