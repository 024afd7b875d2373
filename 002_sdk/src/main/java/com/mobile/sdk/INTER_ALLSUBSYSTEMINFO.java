/*
 * Holds the settings of every subsystem as MAX_SUBSYSTEM_NUM INTER_SUBSYSTEMINFO entries, plus a
 * size field and 8 reserved bytes. The constructor builds each entry, so no slot starts out null.
 */
package com.mobile.sdk;

public class INTER_ALLSUBSYSTEMINFO extends NET_DVR_CFG {
	public long dwSize;
	public INTER_SUBSYSTEMINFO[] struSubSystemInfo = new INTER_SUBSYSTEMINFO[NET_DVR_PARAM.MAX_SUBSYSTEM_NUM];	// 所有子系统配置信息
	public byte[] byRes = new byte[8];						// 保留
	
	public INTER_ALLSUBSYSTEMINFO(){
		for(int i=0;i<NET_DVR_PARAM.MAX_SUBSYSTEM_NUM;i++){
			struSubSystemInfo[i]=new INTER_SUBSYSTEMINFO();
		}
	}
	
	public long getDwSize() {
		return dwSize;
	}
	public void setDwSize(long dwSize) {
		this.dwSize = dwSize;
	}
	public INTER_SUBSYSTEMINFO[] getStruSubSystemInfo() {
		return struSubSystemInfo;
	}
	/**
	 * Replaces the array as given, with no length or null check.
	 */
	public void setStruSubSystemInfo(INTER_SUBSYSTEMINFO[] struSubSystemInfo) {
		this.struSubSystemInfo = struSubSystemInfo;
	}
	public byte[] getByRes() {
		return byRes;
	}
	public void setByRes(byte[] byRes) {
		this.byRes = byRes;
	}
	
	
	
}
