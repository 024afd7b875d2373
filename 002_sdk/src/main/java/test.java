/*
 * Connects to one device and prints its video platform abilities. The SDK is initialised and the
 * connect time set, then it logs in with an address, port, user and password taken from the
 * arguments or from defaults. It then queries the platform ability and counts encode, decode and
 * output types across all subsystem slots. Logout and cleanup run only on the success path; each
 * earlier failure returns at once.
 */
import com.mobile.sdk.DVR_VIDEOPLATFORM_ABILITY;
import com.mobile.sdk.NET_DVR;
import com.mobile.sdk.NET_DVR_DeviceInfo;
import com.mobile.sdk.NET_DVR_PARAM;

public class test {
	
	public static void main(String[] args) {
		
		NET_DVR netSDK = new NET_DVR();
		NET_DVR_DeviceInfo deviceInfo=new NET_DVR_DeviceInfo();
		
		boolean bRet = false;
		bRet = netSDK.NET_DVR_Init(16, 1);
		if (!bRet) {

			return;
		}

		bRet = netSDK.NET_DVR_SetConnectTime(50000);
		if (!bRet) {

			return;
		}
		
		int iRet = -1;
		// 参数: 地址 端口 用户名 密码
		String sIP = args.length > 0 ? args[0] : "127.0.0.1";
		// A port argument that is not a number makes parseInt throw NumberFormatException before
		// any login.
		int iPort = args.length > 1 ? Integer.parseInt(args[1]) : 8000;
		String sUser = args.length > 2 ? args[2] : "admin";
		String sPassword = args.length > 3 ? args[3] : "12345";
		iRet = netSDK.NET_DVR_Login(sIP, iPort, sUser, sPassword,deviceInfo);
		// -1 means the login failed. The method returns without calling NET_DVR_Cleanup.
		if (iRet == -1) {
			
			return;
		}

		// 查询视频平台能力
		DVR_VIDEOPLATFORM_ABILITY videoPlatFormAbility=new DVR_VIDEOPLATFORM_ABILITY();
		// The result is not checked, so the printing below shows whatever the object holds after
		// the call.
		netSDK.NET_DVR_GetDeviceAbility(2003, videoPlatFormAbility);
		
		System.out.println("==========================");
		System.out.println("编码子系统数量:"+videoPlatFormAbility.getByCodeSubSystemNums());
		System.out.println("解码子系统数量:"+videoPlatFormAbility.getByDecodeSubSystemNums());
		System.out.println("==========================");
		
		int bnc=0,dvi=0,hdmi=0;
		int code=0,decode=0;
		for(int i=0;i<NET_DVR_PARAM.MAX_SUBSYSTEM_NUM;i++){
			// Type 0x01 is counted as decode and 0x02 as code; any other value adds to neither.
			if(0x01==videoPlatFormAbility.struSubSystem[i].getBySubSystemType()){
				decode++;
			}else if(0x02==videoPlatFormAbility.struSubSystem[i].getBySubSystemType()){
				code++;
			}
			// The else-if chain adds each slot to at most one of bnc, dvi and hdmi, tested in that
			// order, and only on exact values. For example, a slot with byBNCNums 2 and byHDMINums
			// 1 adds only to bnc.
			if(2==videoPlatFormAbility.struSubSystem[i].getByBNCNums()){
				bnc++;
				System.out.println(i+":byBNCNums:"+videoPlatFormAbility.struSubSystem[i].getByBNCNums());
			}else if(1==videoPlatFormAbility.struSubSystem[i].getByDVINums()){
				dvi++;
				System.out.println(i+":byDVINums:"+videoPlatFormAbility.struSubSystem[i].getByDVINums());
			}else if(1==videoPlatFormAbility.struSubSystem[i].getByHDMINums()){
				hdmi++;
				System.out.println(i+":byHDMINums:"+videoPlatFormAbility.struSubSystem[i].getByHDMINums());
			}
		}
		System.out.println("decode:"+decode);
		System.out.println("code:"+code);
		System.out.println("bnc:"+bnc);
		System.out.println("dvi:"+dvi);
		System.out.println("hdmi:"+hdmi);
		
		// The return value is stored but not checked; cleanup follows logout.
		iRet=netSDK.NET_DVR_Logout();
		netSDK.NET_DVR_Cleanup();
	}
}
