/*
 * Holds one subsystem's capability record: its type, channel count, starting channel and the
 * number of VGA, BNC, HDMI and DVI outputs, plus two reserved byte blocks. Every field is public
 * and its getter and setter pass it straight through. The array getters return the arrays
 * themselves, not copies, and the array setters replace the reference without checking its length.
 * test.java reads the type and output counts of each entry after the platform ability query.
 */
package com.mobile.sdk;

//DVR_SUBSYSTEM_ABILITY 子系统能力
public class DVR_SUBSYSTEM_ABILITY {

	public byte bySubSystemType;	// 子系统类型
	public byte byChanNum;			// 通道数量
	public byte byStartChan;		// 起始通道号
	/**
	 * Allocated at 5 bytes; setByRes1 can swap in an array of any length.
	 */
	public byte[] byRes1 = new byte[5];			// 保留
	
	public byte byVGANums;   		// VGA输出
	public byte byBNCNums;   		// BNC输出
	public byte byHDMINums;  		// HDMI输出
	public byte byDVINums;   		// DVI输出
	
	 
	/**
	 * Allocated at 196 bytes; setByRes2 does not check the length of a replacement either.
	 */
	public byte[] byRes2 = new byte[196];			// 保留

	
	
	public byte getBySubSystemType() {
		return bySubSystemType;
	}
	public void setBySubSystemType(byte bySubSystemType) {
		this.bySubSystemType = bySubSystemType;
	}
	public byte getByChanNum() {
		return byChanNum;
	}
	public void setByChanNum(byte byChanNum) {
		this.byChanNum = byChanNum;
	}
	public byte getByStartChan() {
		return byStartChan;
	}
	public void setByStartChan(byte byStartChan) {
		this.byStartChan = byStartChan;
	}
	/**
	 * Returns the live array, so writing into it changes this object.
	 */
	public byte[] getByRes1() {
		return byRes1;
	}
	public void setByRes1(byte[] byRes1) {
		this.byRes1 = byRes1;
	}
	public byte getByVGANums() {
		return byVGANums;
	}
	public void setByVGANums(byte byVGANums) {
		this.byVGANums = byVGANums;
	}
	public byte getByBNCNums() {
		return byBNCNums;
	}
	public void setByBNCNums(byte byBNCNums) {
		this.byBNCNums = byBNCNums;
	}
	public byte getByHDMINums() {
		return byHDMINums;
	}
	public void setByHDMINums(byte byHDMINums) {
		this.byHDMINums = byHDMINums;
	}
	public byte getByDVINums() {
		return byDVINums;
	}
	public void setByDVINums(byte byDVINums) {
		this.byDVINums = byDVINums;
	}
	public byte[] getByRes2() {
		return byRes2;
	}
	public void setByRes2(byte[] byRes2) {
		this.byRes2 = byRes2;
	} 
	
}
