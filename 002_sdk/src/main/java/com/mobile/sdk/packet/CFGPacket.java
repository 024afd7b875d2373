/*
 * Builds the byte requests sent to a device to read and write configuration, and parses sub-system
 * records out of received messages. Each Generate method fills the header fields inherited from
 * RequestPacket from the UserInfo and a command code. It then hands off to a matching Convert
 * method, which writes those fields into a new array. The Convert methods read that shared state,
 * so calling one directly sends whatever an earlier Generate call left behind. Every request
 * starts with the same 32-byte header, and the variant decides the total length and what follows
 * offset 32. The two convertTo methods work the other way, copying fixed-width fields from a
 * received array into objects the caller owns.
 */
package com.mobile.sdk.packet;

import com.mobile.sdk.DVR_SUBSYSTEM_ABILITY;
import com.mobile.sdk.INTER_SUBSYSTEMINFO;
import com.mobile.sdk.NET_DVR_CFG;
import com.mobile.sdk.NET_DVR_INTER_PICCFG_EX;
import com.mobile.sdk.NET_DVR_IPPARAMCFG;
import com.mobile.sdk.NET_DVR_PARAM;
import com.mobile.sdk.NET_DVR_TIMECFG;
import com.mobile.sdk.util.UserInfo;

public class CFGPacket extends RequestPacket {
	/**
	 * Header-only request sized by NET_DVR_PARAM.CONFIG_PACKET_LENGTH; any bytes of that length
	 * past the 32-byte header stay zero.
	 */
	public byte[] GenerateCfgPacket(UserInfo info, int field_command)
	{
		m_iPacketLength = NET_DVR_PARAM.CONFIG_PACKET_LENGTH;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;
		if (info.byProtocolType == 1)
			byProtocolType = 'c';
		else
			byProtocolType = 'c';
		iCommand = field_command;
		// Local IP, user ID and MAC come from info, whose IP and MAC arrays must hold at least 4
		// and 6 bytes or arraycopy throws; the command code is the only header field the caller
		// picks.
		System.arraycopy(info.byLocalIP, 0, byLocalIP, 0, 4);
		iDVRUserID = info.iDVRUserID;
		System.arraycopy(info.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;

		return ConvertToNetBytes();
	}
	/**
	 * Channel request of 36 bytes: the 32-byte header plus the channel number as a 4-byte int at
	 * offset 32.
	 */
	public byte[] GenerateCfgPacket(UserInfo info, int field_command, int chan)
	{
		m_iPacketLength = ConstantValue.PICCFG_PACKET_LENGTH;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;
		if (info.byProtocolType == 1)
			byProtocolType = 'c';
		else
			byProtocolType = 'c';
		iCommand = field_command;
		System.arraycopy(info.byLocalIP, 0, byLocalIP, 0, 4);
		iDVRUserID = info.iDVRUserID;
		System.arraycopy(info.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;

		return ConvertPacketToNetBytes(chan);
	}
	/**
	 * Header layout shared by all Convert methods: length at 0, protocol type at 4, three reserved
	 * bytes at 5, checksum at 8, command at 12, local IP at 16, user ID at 20, MAC at 24, two
	 * reserved bytes at 30; the channel follows at 32.
	 */
	public byte[] ConvertPacketToNetBytes(int chan)
	{
		byte[] PICCFGPacketBytes = new byte[ConstantValue.PICCFG_PACKET_LENGTH];
		
		// The length is written as stored, so it must equal the array size; through
		// GenerateCfgPacket with a channel, both are PICCFG_PACKET_LENGTH.
		NetHelper.convertIntToNetBytes(m_iPacketLength, PICCFGPacketBytes, 0);
		PICCFGPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, PICCFGPacketBytes, 5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, PICCFGPacketBytes, 8);
		NetHelper.convertIntToNetBytes(iCommand, PICCFGPacketBytes, 12);
		System.arraycopy(byLocalIP, 0, PICCFGPacketBytes, 16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, PICCFGPacketBytes, 20);
		System.arraycopy(byMACAddr, 0, PICCFGPacketBytes, 24, 6);
		System.arraycopy(byRes2, 0, PICCFGPacketBytes, 30, 2);		

		NetHelper.convertIntToNetBytes(chan,PICCFGPacketBytes,32);
		
		return PICCFGPacketBytes;
	}

	/**
	 * The length written at offset 0 is whatever the last Generate call stored, which after the
	 * header-only GenerateCfgPacket equals this array's size.
	 */
	public byte[] ConvertToNetBytes()
	{
		byte[] configPacketBytes = new byte[NET_DVR_PARAM.CONFIG_PACKET_LENGTH];
		if (configPacketBytes == null)
			return null;
		NetHelper.convertIntToNetBytes(m_iPacketLength, configPacketBytes, 0);
		configPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, configPacketBytes, 5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, configPacketBytes, 8);
		NetHelper.convertIntToNetBytes(iCommand, configPacketBytes, 12);
		System.arraycopy(byLocalIP, 0, configPacketBytes, 16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, configPacketBytes, 20);
		System.arraycopy(byMACAddr, 0, configPacketBytes, 24, 6);
		System.arraycopy(byRes2, 0, configPacketBytes, 30, 2);

		return configPacketBytes;
	}

	public byte[] GenerateSetPiccfgEx(UserInfo info, int field_command,
			NET_DVR_CFG cfg)
	{
		// 592 = 32-byte header + 4-byte channel + 556 bytes of picture settings;
		// ConvertSetPiccfgExToNetBytes sizes its array from this value.
		m_iPacketLength = 592;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;
		if (info.byProtocolType == 1)
			byProtocolType = 'c';
		else
			byProtocolType = 'c';
		iCommand = field_command;
		System.arraycopy(info.byLocalIP, 0, byLocalIP, 0, 4);
		iDVRUserID = info.iDVRUserID;
		System.arraycopy(info.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;

		return ConvertSetPiccfgExToNetBytes(cfg);
	}

	public byte[] GenerateSetTimeCfgPacket(UserInfo info, int field_command,
			NET_DVR_CFG cfg)
	{
		// 56 = 32-byte header + six 4-byte date and time fields.
		m_iPacketLength = 56;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;
		if (info.byProtocolType == 1)
			byProtocolType = 'c';
		else
			byProtocolType = 'c';
		iCommand = field_command;
		System.arraycopy(info.byLocalIP, 0, byLocalIP, 0, 4);
		iDVRUserID = info.iDVRUserID;
		System.arraycopy(info.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;

		return ConvertSetTimeCfgToNetBytes(cfg);
	}

	public byte[] GenerateSetIPParaCfgPacket(UserInfo info, int field_command,
			NET_DVR_CFG cfg)
	{
		// The body length comes from the config object: m_iSize is added to the header size here
		// and also sent as the first body int.
		m_iPacketLength = 32 + ((NET_DVR_IPPARAMCFG)cfg).m_iSize;
		iCheckSum = 0;
		byRes1[0] = 0;
		byRes1[1] = 0;
		byRes1[2] = 0;
		if (info.byProtocolType == 1)
			byProtocolType = 'c';
		else
			byProtocolType = 'c';
		iCommand = field_command;
		System.arraycopy(info.byLocalIP, 0, byLocalIP, 0, 4);
		iDVRUserID = info.iDVRUserID;
		System.arraycopy(info.byMACAddr, 0, byMACAddr, 0, 6);
		byRes2[0] = 0;
		byRes2[1] = 0;

		return ConvertSetIPParaCfgToNetBytes(cfg);
	}
	/**
	 * Body: m_iSize, then 32 device entries of 112 bytes (enable 4, user name 32, password 16, IP
	 * 24, port 2, reserved 34), 4 analog-enable bytes, then 32 channel entries of 36 bytes. That
	 * is 4 + 3584 + 4 + 1152 = 4744 bytes, so an m_iSize below 4744 runs the writes past the array
	 * and throws; cfg must be a NET_DVR_IPPARAMCFG or the casts throw.
	 */
	public byte[] ConvertSetIPParaCfgToNetBytes(NET_DVR_CFG cfg)
	{
		byte[] configPacketBytes = new byte[32 + ((NET_DVR_IPPARAMCFG)cfg).m_iSize];
		if (configPacketBytes == null)
			return null;
		NetHelper.convertIntToNetBytes(m_iPacketLength, configPacketBytes, 0);
		configPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, configPacketBytes, 5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, configPacketBytes, 8);
		NetHelper.convertIntToNetBytes(iCommand, configPacketBytes, 12);
		System.arraycopy(byLocalIP, 0, configPacketBytes, 16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, configPacketBytes, 20);
		System.arraycopy(byMACAddr, 0, configPacketBytes, 24, 6);
		System.arraycopy(byRes2, 0, configPacketBytes, 30, 2);
		int pos=32;
		NetHelper.convertIntToNetBytes(((NET_DVR_IPPARAMCFG)cfg).m_iSize, configPacketBytes, pos);pos+=4;
		for (int i = 0; i < 32; i++) {
			NetHelper.convertIntToNetBytes(((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[i].m_iEnable,configPacketBytes, pos);pos+=4;
			System.arraycopy(((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[i].m_byUserName, 0, configPacketBytes, pos, 32);pos+=32;
			System.arraycopy(((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[i].m_byPassword, 0, configPacketBytes, pos, 16);pos+=16;
			System.arraycopy(((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[i].m_struIP, 0, configPacketBytes, pos,24);pos+=24;
			// The port is narrowed to 16 bits and only its low two bytes are sent; 8000, for
			// example, goes out unchanged.
			NetHelper.convertShortToNetBytes((short)((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[i].m_iDVRPort, configPacketBytes, pos);pos+=2;
			System.arraycopy(((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpDeviceInfo[i].byRes, 0, configPacketBytes, pos, 34);pos+=34;							
		}
		System.arraycopy(((NET_DVR_IPPARAMCFG)cfg).byAnalogChanEnable, 0, configPacketBytes, pos, 4);pos+=4;
		for (int i = 0; i < 32; i++) {
			// Channel entry fields are single bytes, copied with no byte-order conversion.
			configPacketBytes[pos] = ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[i].m_byEnable;pos+=1;
			configPacketBytes[pos] = ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[i].m_byIPID;pos+=1;
			configPacketBytes[pos] = ((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[i].m_byChannel;pos+=1;
			System.arraycopy(((NET_DVR_IPPARAMCFG)cfg).m_oNet_Dvr_IpChannelInfo[i].m_byRes, 0, configPacketBytes, pos, 33);pos+=33;
		}
		
		return configPacketBytes;
	}	
	
	/**
	 * cfg must be a NET_DVR_TIMECFG; year, month, day, hour, minute and second go out as full
	 * 4-byte ints in that order, filling offsets 32 through 55.
	 */
	public byte[] ConvertSetTimeCfgToNetBytes(NET_DVR_CFG cfg)
	{
		byte[] configPacketBytes = new byte[56];
		if (configPacketBytes == null)
			return null;
		NetHelper.convertIntToNetBytes(m_iPacketLength, configPacketBytes, 0);
		configPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, configPacketBytes, 5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, configPacketBytes, 8);
		NetHelper.convertIntToNetBytes(iCommand, configPacketBytes, 12);
		System.arraycopy(byLocalIP, 0, configPacketBytes, 16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, configPacketBytes, 20);
		System.arraycopy(byMACAddr, 0, configPacketBytes, 24, 6);
		System.arraycopy(byRes2, 0, configPacketBytes, 30, 2);		
		int pos=32;
		NetHelper.convertIntToNetBytes(((NET_DVR_TIMECFG)cfg).m_iYear, configPacketBytes, pos);pos+=4;
		NetHelper.convertIntToNetBytes(((NET_DVR_TIMECFG)cfg).m_iMonth, configPacketBytes, pos);pos+=4;
		NetHelper.convertIntToNetBytes(((NET_DVR_TIMECFG)cfg).m_iDay, configPacketBytes, pos);pos+=4;
		NetHelper.convertIntToNetBytes(((NET_DVR_TIMECFG)cfg).m_iHour, configPacketBytes, pos);pos+=4;
		NetHelper.convertIntToNetBytes(((NET_DVR_TIMECFG)cfg).m_iMinute, configPacketBytes, pos);pos+=4;
		NetHelper.convertIntToNetBytes(((NET_DVR_TIMECFG)cfg).m_iSecond, configPacketBytes, pos);pos+=4;	
		
		return configPacketBytes;
	}

	public byte[] ConvertSetPiccfgExToNetBytes(NET_DVR_CFG cfg)
	{
		// Sized from m_iPacketLength, so GenerateSetPiccfgEx must have stored 592 first.
		byte[] configPacketBytes = new byte[m_iPacketLength];
		if (configPacketBytes == null)
			return null;
		NetHelper.convertIntToNetBytes(m_iPacketLength, configPacketBytes, 0);
		configPacketBytes[4] = byProtocolType;
		System.arraycopy(byRes1, 0, configPacketBytes, 5, 3);
		NetHelper.convertIntToNetBytes(iCheckSum, configPacketBytes, 8);
		NetHelper.convertIntToNetBytes(iCommand, configPacketBytes, 12);
		System.arraycopy(byLocalIP, 0, configPacketBytes, 16, 4);
		NetHelper.convertIntToNetBytes(iDVRUserID, configPacketBytes, 20);
		System.arraycopy(byMACAddr, 0, configPacketBytes, 24, 6);
		System.arraycopy(byRes2, 0, configPacketBytes, 30, 2);		
		NetHelper.convertIntToNetBytes(((NET_DVR_INTER_PICCFG_EX)cfg).chanNo, configPacketBytes, 32);
		// The settings are copied as prepared bytes, so cfgInfoBytes must hold
		// INTER_PICCFG_EX_PACKET_LENGTH bytes, and that length must not exceed 556 to fit after
		// the channel at 36.
		System.arraycopy(((NET_DVR_INTER_PICCFG_EX)cfg).cfgInfoBytes, 0, configPacketBytes, 36, NET_DVR_PARAM.INTER_PICCFG_EX_PACKET_LENGTH);
		
		return configPacketBytes;
	}

	/**
	 * Parses one 312-byte sub-system record at pos into info; message needs pos + 312 bytes. pos
	 * is a local copy and the method always returns 0, not the end offset, so a caller walking
	 * several records must add 312 itself.
	 */
	public int convertToSubSystemInfo(byte[] message, int pos,
										INTER_SUBSYSTEMINFO info){
		info.bySubSystemType = (byte)(message[pos] & 0xFF);
		pos++;
		info.byChan  = (byte)(message[pos] & 0xFF);
		pos++;		
		info.byLoginType= (byte)(message[pos] & 0xFF);
		pos++;	
		
		System.arraycopy(message,pos,info.byRes1,0,5);
		pos+=5;		

		// The IPv4 bytes are stored reversed: the first byte on the wire lands in v4[3]. The mask
		// and gateway below use the same order.
		info.struSubSystemIP.v4[3]=(byte)(message[pos]&0xFF);
		pos++;
		info.struSubSystemIP.v4[2]=(byte)(message[pos]&0xFF);
		pos++;
		info.struSubSystemIP.v4[1]=(byte)(message[pos]&0xFF);
		pos++;
		info.struSubSystemIP.v4[0]=(byte)(message[pos]&0xFF);
		pos++;		
		System.arraycopy(message,pos,info.struSubSystemIP.v6,0,16);
		pos+=16;
		System.arraycopy(message,pos,info.struSubSystemIP.byRes,0,4);
		pos+=4;
    
    	// 子服务机端口号
    	info.wSubSystemPort = NetHelper.convertNetBytesToShort(message,pos);
    	pos+=2;	
		
    	// RES2 用来对齐	
    	System.arraycopy(message,pos,info.byRes2,0,6);
    	pos+=6;	
    	info.struSubSystemIPMask.v4[3]=(byte)(message[pos]&0xFF);
		pos++;
		info.struSubSystemIPMask.v4[2]=(byte)(message[pos]&0xFF);
		pos++;
		info.struSubSystemIPMask.v4[1]=(byte)(message[pos]&0xFF);
		pos++;
		info.struSubSystemIPMask.v4[0]=(byte)(message[pos]&0xFF);
		pos++;		
		System.arraycopy(message,pos,info.struSubSystemIPMask.v6,0,16);
		pos+=16;
		System.arraycopy(message,pos,info.struSubSystemIPMask.byRes,0,4);
		pos+=4;
		    	    
    	info.struGatewayIpAddr.v4[3]=(byte)(message[pos]&0xFF);
		pos++;
		info.struGatewayIpAddr.v4[2]=(byte)(message[pos]&0xFF);
		pos++;
		info.struGatewayIpAddr.v4[1]=(byte)(message[pos]&0xFF);
		pos++;
		info.struGatewayIpAddr.v4[0]=(byte)(message[pos]&0xFF);
		pos++;		
		System.arraycopy(message,pos,info.struGatewayIpAddr.v6,0,16);
		pos+=16;
		System.arraycopy(message,pos,info.struGatewayIpAddr.byRes,0,4);
		pos+=4;
    	
    	//用户名
    	System.arraycopy(message,pos,info.sUserName,0,32);
    	pos+=32;
    	
    	//密码
    	System.arraycopy(message,pos,info.sPassword,0,16);
    	pos+=16;
	
    	// 跳过未转换的字段
    	pos+=128;
    	
    	// The serial number starts 264 bytes into the record, after the 128 skipped bytes.
    	System.arraycopy(message,pos,info.sSerialNumber,0,48);
    	pos+=48;		
    	
		return 0;	
	}

	/**
	 * Parses one 208-byte ability record at pos: type, channel count and start channel, 5 reserved
	 * bytes, the VGA, BNC, HDMI and DVI output counts, then 196 reserved bytes. Like
	 * convertToSubSystemInfo, it always returns 0 and leaves the caller's offset unchanged.
	 */
	public int convertToSubSystemAbility(byte[] message, int pos,
							DVR_SUBSYSTEM_ABILITY ability){		
		ability.bySubSystemType = (byte)(message[pos] & 0xFF);
		pos += 1;
		ability.byChanNum  = (byte)(message[pos] & 0xFF);
		pos++;		
		ability.byStartChan= (byte)(message[pos] & 0xFF);
		pos++;	
		System.arraycopy(message,pos,ability.byRes1,0,5);
		pos+=5;		

		ability.byVGANums= (byte)(message[pos] & 0xFF);
		pos++;

		ability.byBNCNums= (byte)(message[pos] & 0xFF);
		pos++;
		
		ability.byHDMINums= (byte)(message[pos] & 0xFF);
		pos++;
		
		ability.byDVINums= (byte)(message[pos] & 0xFF);
		pos++;
		
		System.arraycopy(message,pos,ability.byRes2,0,196);
		pos+=196;
		
		return 0;
	}
}
