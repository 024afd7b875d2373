/*
 * Holds one device's connection settings and reads or writes them as a record through data
 * streams. saveData writes the six settings in a fixed order, and loadData reads them back in that
 * same order. The id is not part of the stream: the caller supplies it to loadData, so the two
 * methods must change together.
 */
package com.mobile.util;

import com.mobile.sysconfig.ConstantValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DeviceInfo {
	private int id;
	private String deviceName;
	private String deviceAddr;
	private int devicePort;
	private String userName;
	private String passWord;
	private int nap;
	
	/**
	 * The id stays -1 until setId or loadData assigns one; the port and access point come from
	 * ConstantValue.
	 */
	public DeviceInfo(){
		this.id=-1;
		this.deviceName="device";
		this.deviceAddr="127.0.0.1";
		this.devicePort=ConstantValue.DEFAULT_DEVICE_PORT;
		this.userName="admin";
		this.passWord="12345";
		this.nap=ConstantValue.DEFAULT_NET_ACCESS_POINT;
	}
	
	public DeviceInfo(int id, String deviceName, String deviceAddr,
			int devicePort, String userName,String passWord, int nap) {
		this.id = id;
		this.deviceName = deviceName;
		this.deviceAddr = deviceAddr;
		this.devicePort = devicePort;
		this.userName=userName;
		this.passWord = passWord;
		this.nap = nap;
	}
	/**
	 * The stream must be positioned at a record written by saveData; a field read out of order or
	 * a short stream throws IOException.
	 */
	public void loadData(int id, DataInputStream dis)
	throws IOException
	{
		this.id = id;
		deviceName=dis.readUTF();
		deviceAddr = dis.readUTF();
		devicePort = dis.readInt();
		userName= dis.readUTF();
		passWord = dis.readUTF();
		nap=dis.readInt();
	}
	/**
	 * The id is not written. Because writeUTF rejects null, every string field must be non-null
	 * here.
	 */
	public void saveData(DataOutputStream dos)
	throws IOException
	{	
		dos.writeUTF(deviceName);
		dos.writeUTF(deviceAddr);
		dos.writeInt(devicePort);
		dos.writeUTF(userName);
		dos.writeUTF(passWord);
		dos.writeInt(nap);
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceAddr() {
		return deviceAddr;
	}
	public void setDeviceAddr(String deviceAddr) {
		this.deviceAddr = deviceAddr;
	}
	public int getDevicePort() {
		return devicePort;
	}
	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}
	

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getNap() {
		return nap;
	}

	public void setNap(int nap) {
		this.nap = nap;
	}
	
	
}
