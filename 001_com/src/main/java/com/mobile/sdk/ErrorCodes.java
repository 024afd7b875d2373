/*
 * Keeps one process-wide SDK error code in a static field, which is set directly or by translating
 * a command reply code, and which callers read back after a failure. Every session and thread
 * shares this one value, so the latest write wins.
 */
package com.mobile.sdk;

/**
 * 错误码
 * */

public final class ErrorCodes 
{
	//最后一个错误码 
	private static int lastErrorCode = 0;
	
	public static int getLastErrorCode()
	{
		return lastErrorCode;
	}
	
	public static void setLastErrorCode(int errorCode)
	{
		// Overwrites any earlier value, including one set by setStateForCode.
		lastErrorCode = errorCode;
	}
	
	/**
	 * 根据命令返回的错误码设定SDK错误码
	 * @param errorCode:命令返回的错误码
	 * */
	public static void setStateForCode(int errorCode)
	{
		// Translates a device reply code into an SDK code: 1 clears the error to 0, 3 becomes 1, 9
		// and 10 both become 16, and 34 and 35 both become 55. Codes with no case, such as 0, 2 or
		// 19, leave lastErrorCode as it was.
		switch(errorCode)
		{
			case 1:
			{
				lastErrorCode = 0;
				break;
			}
			case 3:
			{
				lastErrorCode = 1;
				break;
			}
			case 4:
			{
				lastErrorCode = 2;
				break;
			}
			case 5:
			{
				lastErrorCode = 13;
				break;
			}
			case 6:
			{
				lastErrorCode = 6;
				break;
			}
			case 7:
			{
				lastErrorCode = 4;
				break;
			}			
			case 8:
			{
				lastErrorCode = 15;
				break;
			}			
			case 9:
			case 10:
			{
				lastErrorCode = 16;
				break;
			}
			case 11:
			{
				lastErrorCode = 20;
				break;
			}
			case 12:
			{
				lastErrorCode = 19;
				break;
			}
			case 13:
			{
				lastErrorCode = 23;
				break;
			}
			case 14:
			{
				lastErrorCode = 11;
				break;
			}
			case 15:
			{
				lastErrorCode = 18;
				break;
			}
			case 16:
			{
				lastErrorCode = 22;
				break;
			}
			case 17:
			{
				lastErrorCode = 14;
				break;
			}
			case 18:
			{
				lastErrorCode = 5;
				break;
			}
			case 22:
			{
				lastErrorCode = 48;
				break;
			}
			case 23:
			{
				lastErrorCode = 49;
				break;
			}
			case 30:
			{
				lastErrorCode = 47;
				break;
			}
			case 31:
			{
				lastErrorCode = 52;
				break;
			}
			case 32:
			{
				lastErrorCode = 28;
				break;
			}
			case 33:
			{
				lastErrorCode = 29;
				break;
			}
			case 34:
			case 35:
			{
				lastErrorCode = 55;
				break;
			}
			case 36:
			{
				lastErrorCode = 56;
				break;
			}
			case 37:
			{
				lastErrorCode = 54;
				break;
			}			
			case 38:
			{
				lastErrorCode = 57;
				break;
			}
			case 48:
			{
				lastErrorCode = 78;
				break;
			}
			case 49:
			{
				lastErrorCode = 79;
				break;
			}
			case 50:
			{
				lastErrorCode = 80;
				break;
			}
			case 51:
			{
				lastErrorCode = 81;
				break;
			}
			case 52:
			{
				lastErrorCode = 82;
				break;
			}
			case 53:
			{
				lastErrorCode = 83;
				break;
			}
		}		
	}	
}
