/*
 * Builds the 84-byte login request. GenerateLoginPacket fills the public fields and then calls
 * ConvertToNetBytes, which writes them big-endian at fixed offsets. Protocol type 1 transforms
 * username and password with keyed HmacMd5 using the caller's id info; any other type uses
 * EncryptMagic. It does not extend RequestPacket, and its layout differs from that header: SDK
 * version at 16, IP at 24, MAC at 28, then 32 bytes of username and 16 of password.
 */
package com.mobile.sdk.packet;

import com.mobile.sdk.NET_DVR_PARAM;
import com.mobile.sdk.HmacMd5;
import com.mobile.sdk.util.EncryptMagic;

public class LoginPacket
{
	//-----------------------------------------------
	//the following data is a part of protocol message. 
	public int iPacketLength		= 0;
	public byte byProtocolType		= 0;
	public byte byIPProtocolType;

	public byte[] byRes1			= new byte[2];

	public int iCheckSum			= 0;

	public int iCommand			= 0;

	public int iSDKVersion			= 0;

	public byte[] byRes2			= new byte[4];
	public byte[] byLocalIP		= new byte[4];
	public byte[] byMACAddr		= new byte[6];
	public byte[] byRes3			= new byte[2];
	public byte[] userName			= new byte[NET_DVR_PARAM.NAME_LEN];
	public byte[] passWord			= new byte[NET_DVR_PARAM.PASSWD_LEN];

	//-----------------------------------------------------------------------------
	public byte[] GenerateLoginPacket(
			byte byProtocolType1,
			String userName1,
			String passWord1,
			int iDVRCmdID1,
			byte[] byLocalIP0,
			byte[] byMACAddr0,
			int iSDKVersion1,
			byte[] byIdInfo,
			int iIDlen
	)
	{
		EncryptMagic em = new EncryptMagic();
		HmacMd5 md = new HmacMd5();
		if(em==null || md==null)
			return null;

		byte[] b;
		// 清空上次登录留下的用户名和密码
		userName = new byte[NET_DVR_PARAM.NAME_LEN];
		passWord = new byte[NET_DVR_PARAM.PASSWD_LEN];
		
		iPacketLength = 84;		
		// Type 1 fixes the command to DVR_LOGIN and the version to NETSDK_VERSION_V30, ignoring
		// iDVRCmdID1 and iSDKVersion1; every other type uses the caller's values.
		if(byProtocolType1 == 1)
		{
			byProtocolType	= (byte)'c';
			byIPProtocolType= (byte)0;

			byRes1[0] = (byte)0;
			byRes1[1] = (byte)0;

			iCheckSum				= 0;

			iCommand				= ConstantValue.DVR_LOGIN;
			iSDKVersion				= NET_DVR_PARAM.NETSDK_VERSION_V30;

			byRes2[0] = (byte)0;
			byRes2[1] = (byte)0;
			byRes2[2] = (byte)0;
			byRes2[3] = (byte)0;


			// byLocalIP0 needs at least 4 bytes and byMACAddr0 at least 6, or arraycopy throws.
			System.arraycopy(byLocalIP0,0,byLocalIP,0,4);
			System.arraycopy(byMACAddr0,0,byMACAddr,0,6);

			byRes3[0] = (byte)0;
			byRes3[1] = (byte)0;
			
			// getBytes uses the platform default charset; a null userName1 or passWord1 throws
			// NullPointerException.
			b = md.hmac(userName1.getBytes(),userName1.getBytes().length,byIdInfo,iIDlen);
			byte i=0;
			// Copies at most 32 bytes, because the break fires after index 31. A 20-byte result
			// fills indexes 0-19 and leaves 20-31 zero only because the array was just
			// reallocated.
			for(i=0;i<b.length;i++)
			{
				userName[i] = b[i];
				if(i>=31)
					break;
			}

			b = md.hmac(passWord1.getBytes(), passWord1.getBytes().length,byIdInfo,iIDlen);
			
			// The password gets the same truncation at 16 bytes: a 20-byte result keeps only
			// indexes 0-15.
			for(i=0;i<b.length;i++)
			{
				passWord[i] = b[i];
				if(i>=15)
					break;
			}
		}
		else
		{
			byProtocolType	= (byte)'Z';
			byIPProtocolType= (byte)0;

			byRes1[0] = (byte)0;
			byRes1[1] = (byte)0;

			iCheckSum				= 0;

			iCommand				= iDVRCmdID1;
			iSDKVersion				= iSDKVersion1;

			byRes2[0] = (byte)0;
			byRes2[1] = (byte)0;
			byRes2[2] = (byte)0;
			byRes2[3] = (byte)0;


			System.arraycopy(byLocalIP0,0,byLocalIP,0,4);
			System.arraycopy(byMACAddr0,0,byMACAddr,0,6);

			byRes3[0] = (byte)0;
			byRes3[1] = (byte)0;
			
			// EncryptMagic output goes through the same 32- and 16-byte truncation as the hashed
			// branch.
			b = em.Encrypt_Magic(userName1.getBytes(),userName1.getBytes().length);
			byte i=0;
			for(i=0;i<b.length;i++)
			{
				userName[i] = b[i];
				if(i>=31)
					break;
			}

			b = em.Encrypt_Magic(passWord1.getBytes(), passWord1.getBytes().length);
			for(i=0;i<b.length;i++)
			{
				passWord[i] = b[i];
				if(i>=15)
					break;
			}
		}

		return ConvertToNetBytes();
	}

	public byte[] ConvertToNetBytes()
	{
		byte[] PacketBytes;
		// 84 is a 36-byte header plus the 32-byte username and the 16-byte password, matching
		// iPacketLength.
		PacketBytes = new byte[84];
		if (PacketBytes==null) return null;

		NetHelper.convertIntToNetBytes(iPacketLength,PacketBytes,0);
		PacketBytes[4] = byProtocolType;
		PacketBytes[5] = byIPProtocolType;
		// byRes1 is written from offset 5 as well, overwriting byIPProtocolType
		System.arraycopy(byRes1,0,PacketBytes,5,2);
		NetHelper.convertIntToNetBytes(iCheckSum,PacketBytes,8);
		NetHelper.convertIntToNetBytes(iCommand,PacketBytes,12);
		NetHelper.convertIntToNetBytes(iSDKVersion,PacketBytes,16);
		System.arraycopy(byRes2,0,PacketBytes,20,4);
		System.arraycopy(byLocalIP,0,PacketBytes,24,4);
		System.arraycopy(byMACAddr,0,PacketBytes,28,6);
		System.arraycopy(byRes3,0,PacketBytes,34,2);
		// The full 32 and 16 bytes are always copied, so the zero padding left by the generate
		// loops is sent as well.
		System.arraycopy(userName,0,PacketBytes,36,32);
		System.arraycopy(passWord,0,PacketBytes,68,16);
		return PacketBytes;
	}
}
