/*
 * Plain mutable holder for one device record: its owner's phone and name, device identity and
 * addresses, state, switch details and power and saving figures. Every field is a String except
 * check, which is an int. Nothing is validated, parsed or derived, so each getter returns exactly
 * what its setter last stored, and null (or 0 for check) if it was never set.
 */
package com.zallevan.officehelper.model;

public class DeviceInfo {

	private String phoneNumber;
	private String userName;
	private String deviceName;
	private String deviceId;
	private String deviceIp;
	private String deviceMac;
	private String deviceState;
	private String deviceType;
	/**
	 * ip_address is held apart from deviceIp; setting one leaves the other unchanged.
	 */
	private String ip_address;
	private String switches;
	private String switchIp;
	/**
	 * tel is separate from phoneNumber, and no setter copies one into the other.
	 */
	private String tel;
	private String image_url;
	/**
	 * The power, saving and ranking figures below are kept as text, so a caller doing arithmetic
	 * or comparisons must parse them itself. Null or non-numeric values are accepted without
	 * complaint.
	 */
	private String savingPower;
	private String sumPower;
	private String savingMoney;
	private String savingCorbon;
	private String type;
	private String event;
	private String mobileSumPower;
	private String deviceSumPower;
	private String deviceMinPower;
	private String deviceMaxPower;
	private String deviceAvgPower;
	private String ranking;
	private String tel_type;
	private String portIndex;
	private String executionTime;

	/**
	 * This is the only primitive field, so it reads 0 rather than null when it was never set.
	 */
	private int check;

	/**
	 * The accessor keeps the field's underscore, so a bean-style mapper sees a property named
	 * image_url, not imageUrl; tel_type and ip_address work the same way.
	 */
	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getTel_type() {
		return tel_type;
	}

	public void setTel_type(String tel_type) {
		this.tel_type = tel_type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIp_address() {
		return ip_address;
	}

	public void setIp_address(String ip_address) {
		this.ip_address = ip_address;
	}

	public String getSwitches() {
		return switches;
	}

	public void setSwitches(String switches) {
		this.switches = switches;
	}

	public String getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getSwitchIp() {
		return switchIp;
	}

	public void setSwitchIp(String switchIp) {
		this.switchIp = switchIp;
	}

	/**
	 * The time is an unformatted string; no date format is enforced or checked.
	 */
	public String getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(String executionTime) {
		this.executionTime = executionTime;
	}

	public String getPortIndex() {
		return portIndex;
	}

	public void setPortIndex(String portIndex) {
		this.portIndex = portIndex;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	/**
	 * This returns 0 if setCheck was never called.
	 */
	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMobileSumPower() {
		return mobileSumPower;
	}

	public void setMobileSumPower(String mobileSumPower) {
		this.mobileSumPower = mobileSumPower;
	}

	public String getSavingMoney() {
		return savingMoney;
	}

	public void setSavingMoney(String savingMoney) {
		this.savingMoney = savingMoney;
	}

	public String getDeviceMinPower() {
		return deviceMinPower;
	}

	public void setDeviceMinPower(String deviceMinPower) {
		this.deviceMinPower = deviceMinPower;
	}

	public String getSumPower() {
		return sumPower;
	}

	public void setSumPower(String sumPower) {
		this.sumPower = sumPower;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * deviceSumPower, mobileSumPower and sumPower are three independent values; none is computed
	 * from the others here.
	 */
	public String getDeviceSumPower() {
		return deviceSumPower;
	}

	public void setDeviceSumPower(String deviceSumPower) {
		this.deviceSumPower = deviceSumPower;
	}

	public String getDeviceAvgPower() {
		return deviceAvgPower;
	}

	public void setDeviceAvgPower(String deviceAvgPower) {
		this.deviceAvgPower = deviceAvgPower;
	}

	public String getSavingCorbon() {
		return savingCorbon;
	}

	public void setSavingCorbon(String savingCorbon) {
		this.savingCorbon = savingCorbon;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeviceMaxPower() {
		return deviceMaxPower;
	}

	public void setDeviceMaxPower(String deviceMaxPower) {
		this.deviceMaxPower = deviceMaxPower;
	}

	public String getSavingPower() {
		return savingPower;
	}

	public void setSavingPower(String savingPower) {
		this.savingPower = savingPower;
	}

	/**
	 * The rank is text, so if it is compared as a string, "10" orders before "9".
	 */
	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
