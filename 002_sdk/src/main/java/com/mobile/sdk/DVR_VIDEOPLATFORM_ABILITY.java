/*
 * Holds the video platform's capability record: the encode and decode subsystem counts, a NAT
 * support flag, reserved bytes and one DVR_SUBSYSTEM_ABILITY per possible subsystem. The
 * constructor fills the whole subsystem array, so a caller can pass a new instance to
 * NET_DVR_GetDeviceAbility and then read every slot without null checks, as test.java does.
 */
package com.mobile.sdk;

//DVR_VIDEOPLATFORM_ABILITY 视频平台能力
public class DVR_VIDEOPLATFORM_ABILITY  extends NET_DVR_CFG{
	/**
	 * A Java long holds 64 bits; nothing here sets it.
	 */
	public long dwSize;
	public byte byCodeSubSystemNums; 							// 编码子系统数量
	public byte byDecodeSubSystemNums; 							// 解码子系统数量
	public byte bySupportNat;									// 是否支持Nat穿透
	public byte[] byRes1 = new byte[17];							// 保留
	public DVR_SUBSYSTEM_ABILITY[] struSubSystem = new DVR_SUBSYSTEM_ABILITY[NET_DVR_PARAM.MAX_SUBSYSTEM_NUM];		// 子系统能力
	public byte[] byRes2 = new byte[640];							// 保留
	
	/**
	 * Creates all MAX_SUBSYSTEM_NUM entries up front, so no slot of struSubSystem is null after
	 * construction.
	 */
	public DVR_VIDEOPLATFORM_ABILITY(){
		for(int i=0;i<NET_DVR_PARAM.MAX_SUBSYSTEM_NUM;i++){
			struSubSystem[i]=new DVR_SUBSYSTEM_ABILITY();
		}
	}
	
	public long getDwSize() {
		return dwSize;
	}
	public void setDwSize(long dwSize) {
		this.dwSize = dwSize;
	}
	public DVR_SUBSYSTEM_ABILITY[] getStruSubSystem() {
		return struSubSystem;
	}
	/**
	 * The replacement array is not checked. If it is shorter than MAX_SUBSYSTEM_NUM or holds
	 * nulls, a loop to MAX_SUBSYSTEM_NUM like the one in test.java throws.
	 */
	public void setStruSubSystem(DVR_SUBSYSTEM_ABILITY[] struSubSystem) {
		this.struSubSystem = struSubSystem;
	}
	public byte getByCodeSubSystemNums() {
		return byCodeSubSystemNums;
	}
	public void setByCodeSubSystemNums(byte byCodeSubSystemNums) {
		this.byCodeSubSystemNums = byCodeSubSystemNums;
	}
	public byte getByDecodeSubSystemNums() {
		return byDecodeSubSystemNums;
	}
	public void setByDecodeSubSystemNums(byte byDecodeSubSystemNums) {
		this.byDecodeSubSystemNums = byDecodeSubSystemNums;
	}
	public byte getBySupportNat() {
		return bySupportNat;
	}
	public void setBySupportNat(byte bySupportNat) {
		this.bySupportNat = bySupportNat;
	}
	public byte[] getByRes1() {
		return byRes1;
	}
	public void setByRes1(byte[] byRes1) {
		this.byRes1 = byRes1;
	}
	public byte[] getByRes2() {
		return byRes2;
	}
	public void setByRes2(byte[] byRes2) {
		this.byRes2 = byRes2;
	}
	
	
}
