/*
 * Holds a device's IP-access configuration in memory. It has 32 IP device entries, a 4-byte analog
 * channel enable array and 32 IP channel entries, and the constructor allocates all of them.
 */
package com.mobile.sdk;

/**
 * <P>NET_DVR_IPPARAMCFG数据结构</p>
 * <p>DVR的扩展信息和IP接入信息结构</p>
 * */
public class NET_DVR_IPPARAMCFG extends NET_DVR_CFG{
	public int m_iSize = 0;		
	
	/**
	 * IP接入设备 
	 * 
	 * MAX_IP_DEVICE
	 * */
	public NET_DVR_IPDEVINFO[] m_oNet_Dvr_IpDeviceInfo = null;
	
	/**
	 * 模拟通道是否启用
	 * 
	 * MAX_CHANNUM/8
	 * */
	public byte[] byAnalogChanEnable = null;
	
	/**
	 * IP通道信息
	 * 
	 * MAX_CHANNUM
	 * */
	public NET_DVR_IPCHANINFO[] m_oNet_Dvr_IpChannelInfo= null;
	
	/**
	 * Fills both object arrays with new default elements, so code indexing 0..31 never meets a
	 * null slot.
	 */
	public NET_DVR_IPPARAMCFG()
	{
		m_iSize = 0;		
		m_oNet_Dvr_IpDeviceInfo = new NET_DVR_IPDEVINFO[32];
		for(int i = 0; i< 32; i++)
		{
			m_oNet_Dvr_IpDeviceInfo[i] = new NET_DVR_IPDEVINFO();
		}
		
		byAnalogChanEnable = new byte[4];
		
		m_oNet_Dvr_IpChannelInfo = new NET_DVR_IPCHANINFO[32];
		for(int i = 0; i< 32; i++)
		{
			m_oNet_Dvr_IpChannelInfo[i] = new NET_DVR_IPCHANINFO();
		}
	}
	
	@Override
	public String toString()
	{
		// Builds the dump by string concatenation, appending each element's own toString under an
		// index header.
		String sReturn = "NET_DVR_IPPARAMCFG.m_iSize" + m_iSize + "\n";
		
		sReturn +="NET_DVR_IPPARAMCFG.m_oNet_Dvr_IpDeviceInfo:\n";
		for(int i = 0; i< 32; i++)
		{
			sReturn +="Device[" + i + "]\n";
			sReturn += m_oNet_Dvr_IpDeviceInfo[i];
		}
		
		sReturn +="NET_DVR_IPPARAMCFG.byAnalogChanEnable:\n";
		for(int i = 0; i< 4; i++)
		{

		}
		
		sReturn +="NET_DVR_IPPARAMCFG.m_oNet_Dvr_IpChannelInfo:\n";
		for(int i = 0; i< 32; i++)
		{
			sReturn +="m_oNet_Dvr_IpChannelInfo[" + i +"]\n";
			sReturn += m_oNet_Dvr_IpChannelInfo[i];
		}
		return sReturn;
	}
}
