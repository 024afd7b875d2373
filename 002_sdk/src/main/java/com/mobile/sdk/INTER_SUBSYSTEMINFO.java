/*
 * Holds one subsystem's connection settings: type, channel count, login type, IP address, port,
 * mask, gateway, user name, password, domain name, DNS address and serial number. Every array and
 * every U_IN_ADDR is allocated when the field is declared, so a new instance has no null fields.
 * The getters hand out the live objects, and the setters replace references without checking
 * lengths.
 */
package com.mobile.sdk;

public class INTER_SUBSYSTEMINFO {
	public byte bySubSystemType;				// 子系统类型
	public byte byChan;					// 子系统通道数
	public byte byLoginType;			// 登录类型
	public byte[] byRes1 = new byte[5];				// 保留
	public U_IN_ADDR struSubSystemIP = new U_IN_ADDR();		// 子系统IP 地址
	/**
	 * A Java short is signed, so a port above 32767 reads as negative; for example 40000 is stored
	 * as -25536, and masking with 0xFFFF gives 40000 back.
	 */
	public short wSubSystemPort;			// 子系统端口号 
	public byte[] byRes2 = new byte[6];
	public U_IN_ADDR struSubSystemIPMask = new U_IN_ADDR();	// 子系统IP 地址掩码
	public U_IN_ADDR struGatewayIpAddr = new U_IN_ADDR();		// 网关地址
	/**
	 * Fixed at NAME_LEN bytes; text shorter than that leaves the rest of the array as it was, zero
	 * on a new object.
	 */
	public byte[] sUserName = new byte[NET_DVR_PARAM.NAME_LEN]; 		 // 用户名
	public byte[] sPassword = new byte[NET_DVR_PARAM.PASSWD_LEN]; 		 // 密码
	/**
	 * This field and sDnsAddress are char arrays, two bytes per element, while the user name,
	 * password and serial number are byte arrays, so text is copied into them differently.
	 */
	public char[] sDomainName = new char[NET_DVR_PARAM.MAX_DOMAIN_NAME];		 // 设备域名
	/**
	 * Its length is the literal 64 rather than a NET_DVR_PARAM constant.
	 */
	public char[] sDnsAddress= new char[64];			// DNS 服务器地址
	public byte[] sSerialNumber = new byte[NET_DVR_PARAM.SERIALNO_LEN];		// 序列号

	public byte getBySubSystemType() {
		return bySubSystemType;
	}
	public void setBySubSystemType(byte bySubSystemType) {
		this.bySubSystemType = bySubSystemType;
	}
	public byte getByChan() {
		return byChan;
	}
	public void setByChan(byte byChan) {
		this.byChan = byChan;
	}
	public byte getByLoginType() {
		return byLoginType;
	}
	public void setByLoginType(byte byLoginType) {
		this.byLoginType = byLoginType;
	}
	public byte[] getByRes1() {
		return byRes1;
	}
	public void setByRes1(byte[] byRes1) {
		this.byRes1 = byRes1;
	}
	public U_IN_ADDR getStruSubSystemIP() {
		return struSubSystemIP;
	}
	public void setStruSubSystemIP(U_IN_ADDR struSubSystemIP) {
		this.struSubSystemIP = struSubSystemIP;
	}
	public short getwSubSystemPort() {
		return wSubSystemPort;
	}
	public void setwSubSystemPort(short wSubSystemPort) {
		this.wSubSystemPort = wSubSystemPort;
	}
	public byte[] getByRes2() {
		return byRes2;
	}
	public void setByRes2(byte[] byRes2) {
		this.byRes2 = byRes2;
	}
	public U_IN_ADDR getStruSubSystemIPMask() {
		return struSubSystemIPMask;
	}
	public void setStruSubSystemIPMask(U_IN_ADDR struSubSystemIPMask) {
		this.struSubSystemIPMask = struSubSystemIPMask;
	}
	public U_IN_ADDR getStruGatewayIpAddr() {
		return struGatewayIpAddr;
	}
	public void setStruGatewayIpAddr(U_IN_ADDR struGatewayIpAddr) {
		this.struGatewayIpAddr = struGatewayIpAddr;
	}
	public byte[] getsUserName() {
		return sUserName;
	}
	public void setsUserName(byte[] sUserName) {
		this.sUserName = sUserName;
	}
	/**
	 * Returns the array itself, so overwriting it in place changes the stored password.
	 */
	public byte[] getsPassword() {
		return sPassword;
	}
	public void setsPassword(byte[] sPassword) {
		this.sPassword = sPassword;
	}
	public char[] getsDomainName() {
		return sDomainName;
	}
	public void setsDomainName(char[] sDomainName) {
		this.sDomainName = sDomainName;
	}
	public char[] getsDnsAddress() {
		return sDnsAddress;
	}
	public void setsDnsAddress(char[] sDnsAddress) {
		this.sDnsAddress = sDnsAddress;
	}
	public byte[] getsSerialNumber() {
		return sSerialNumber;
	}
	public void setsSerialNumber(byte[] sSerialNumber) {
		this.sSerialNumber = sSerialNumber;
	}

}
