package com.mobile.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import stubs.dvr.StandInDvr;

/** The SDK's public calls, as the program and the test sample make them, against the stand-in DVR. */
public class NetDvrTest {
    private StandInDvr dvr;
    private NET_DVR sdk;
    private ServerSocket raw;
    private final NET_DVR_DeviceInfo info = new NET_DVR_DeviceInfo();
    /**
     * This callback discards everything, for tests that need a playing stream but not its data.
     */
    private final NET_DVR_Interface ignore = new NET_DVR_Interface() {
        public void NET_DVR_DataFun(int id, byte[] data, int offset, int len) {
        }

        public void NET_DVR_MsgFun(int handle, int message, int channel) {
        }
    };

    private int login(String password, String... settings) throws Exception {
        String[] args = new String[settings.length + 2];
        args[0] = "--port";
        args[1] = "0";
        System.arraycopy(settings, 0, args, 2, settings.length);
        dvr = StandInDvr.start(args);
        sdk = new NET_DVR();
        assertTrue(sdk.NET_DVR_Init(16, 1));
        return sdk.NET_DVR_Login("127.0.0.1", dvr.port(), "admin", password, info);
    }

    @After
    public void tearDown() {
        // Each step is guarded so that a test that never logged in, or never opened raw, still
        // tears down.
        if (sdk != null) {
            sdk.NET_DVR_Logout();
            sdk.NET_DVR_Cleanup();
        }
        if (dvr != null) dvr.close();
        if (raw != null) try {
            raw.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    /** A misbehaving DVR: to each request it sends the given bytes (header: length, status) and holds the connection. */
    private List<Socket> rawDvr(int length, int status) throws IOException {
        // The server binds to loopback on a free port, and tearDown closes it, which also ends the
        // accept loop.
        raw = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        List<Socket> accepted = new CopyOnWriteArrayList<>();
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = raw.accept();
                    accepted.add(s);
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    // The first int is the request's total length including itself, so 4 is
                    // subtracted before reading the rest.
                    in.readFully(new byte[in.readInt() - 4]);
                    // The reply is sixteen bytes, with length at offset 0, status at offset 8 and
                    // the rest zero. For length 100 the client waits for 84 more bytes that never
                    // come.
                    s.getOutputStream().write(ByteBuffer.allocate(16).putInt(0, length).putInt(8, status).array());
                }
            } catch (IOException e) {
                // closed
            }
        });
        // As a daemon, the accept loop cannot keep the JVM alive after the tests end.
        t.setDaemon(true);
        t.start();
        return accepted;
    }

    private void awaitLog(String line) throws InterruptedException {
        // This waits up to 50 × 100 ms = 5 s for the line to appear.
        for (int i = 0; i < 50 && !dvr.log().contains(line); i++) Thread.sleep(100);
        assertTrue(dvr.log() + " lacks " + line, dvr.log().contains(line));
    }

    @Test
    public void loginGivesDeviceInfoAndLogoutReachesDvr() throws Exception {
        assertEquals(0, login("12345", "--type", "90", "--channels", "8", "--start-chan", "1", "--ip-channels", "3",
                "--serial", "SN42"));
        assertEquals(90, info.byDVRType);
        assertEquals(8, info.byChanNum);
        assertEquals(1, info.byStartChan);
        assertEquals(3, info.byIPChanNum);
        // The serial array is longer than the text, so only its first 4 bytes are compared.
        assertEquals("SN42", new String(info.bySerialNumber, 0, 4));
        assertEquals(0, sdk.NET_DVR_Logout());
        awaitLog("logout user id 1");
    }

    @Test
    public void wrongPasswordIsError1ThenTheRightOneLogsIn() throws Exception {
        assertEquals(-1, login("12345", "--password", "123456")); // its encoding is longer than the right one's
        assertEquals(1, sdk.NET_DVR_GetLastError());
        assertEquals(0, sdk.NET_DVR_Login("127.0.0.1", dvr.port(), "admin", "123456", info));
    }

    @Test
    public void challengeLoginSendsHmacForms() throws Exception {
        assertEquals(0, login("12345", "--challenge"));
        assertTrue(dvr.log().contains("login: challenge sent"));
        assertTrue(dvr.log().contains("login admin: OK, user id 1"));
        // A second NET_DVR with its own Init shows that a wrong password under the challenge login
        // also gives error 1.
        NET_DVR other = new NET_DVR();
        other.NET_DVR_Init(16, 1);
        assertEquals(-1, other.NET_DVR_Login("127.0.0.1", dvr.port(), "admin", "1234", new NET_DVR_DeviceInfo()));
        assertEquals(1, other.NET_DVR_GetLastError());
    }

    @Test
    public void ipParametersGiveTheChannelList() throws Exception {
        // The options give 4 analog channels from 1 plus 2 IP channels. Disabling 34 shows up as
        // the second IP entry's m_byEnable 0.
        login("12345", "--channels", "4", "--start-chan", "1", "--ip-channels", "2", "--disabled", "2,34");
        NET_DVR_IPPARAMCFG cfg = new NET_DVR_IPPARAMCFG();
        assertEquals(0, sdk.NET_DVR_GetDVRConfig(1048, 0, cfg));
        // 0x0D is binary 1101: bits 0, 2 and 3 are set and bit 1 is clear.
        assertEquals(0x0D, cfg.byAnalogChanEnable[0]); // channels 1, 3, 4 enabled, 2 disabled
        assertEquals(1, cfg.m_oNet_Dvr_IpChannelInfo[0].m_byIPID);
        assertEquals(1, cfg.m_oNet_Dvr_IpChannelInfo[0].m_byEnable);
        assertEquals(2, cfg.m_oNet_Dvr_IpChannelInfo[1].m_byIPID);
        assertEquals(0, cfg.m_oNet_Dvr_IpChannelInfo[1].m_byEnable);
        // Only two IP channels exist, so the third entry stays at IPID 0.
        assertEquals(0, cfg.m_oNet_Dvr_IpChannelInfo[2].m_byIPID);
        // GetDVRConfig refuses 1049, the command the next test uses with SetDVRConfig, and sets
        // error 17.
        assertEquals(-1, sdk.NET_DVR_GetDVRConfig(1049, 0, cfg));
        assertEquals(17, sdk.NET_DVR_GetLastError());
    }

    @Test
    public void ipParametersSetThenGet() throws Exception {
        login("12345");
        NET_DVR_IPPARAMCFG cfg = new NET_DVR_IPPARAMCFG();
        assertEquals(0, sdk.NET_DVR_GetDVRConfig(1048, 0, cfg));
        cfg.m_oNet_Dvr_IpDeviceInfo[0].m_iDVRPort = 8123;
        cfg.m_oNet_Dvr_IpChannelInfo[0].m_byEnable = 1;
        cfg.m_oNet_Dvr_IpChannelInfo[0].m_byIPID = 5;
        cfg.m_oNet_Dvr_IpChannelInfo[0].m_byChannel = 3;
        assertEquals(0, sdk.NET_DVR_SetDVRConfig(1049, 0, cfg));
        NET_DVR_IPPARAMCFG back = new NET_DVR_IPPARAMCFG();
        assertEquals(0, sdk.NET_DVR_GetDVRConfig(1048, 0, back));
        assertEquals(8123, back.m_oNet_Dvr_IpDeviceInfo[0].m_iDVRPort);
        assertEquals(1, back.m_oNet_Dvr_IpChannelInfo[0].m_byEnable);
        assertEquals(5, back.m_oNet_Dvr_IpChannelInfo[0].m_byIPID);
        assertEquals(3, back.m_oNet_Dvr_IpChannelInfo[0].m_byChannel);
    }

    @Test
    public void testSamplePrintsTheAbilityCounts() throws Exception {
        dvr = StandInDvr.start(new String[] {"--port", "0", "--code-subsystems", "4", "--decode-subsystems", "5",
                "--bnc", "2", "--dvi", "1", "--hdmi", "1"});
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // The sample class is loaded by name and run with address, port, user and password.
            // stdout is swapped for a UTF-8 buffer and restored in finally.
            Class.forName("test").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] {"127.0.0.1", "" + dvr.port(), "admin", "12345"});
        } finally {
            System.setOut(stdout);
        }
        String out = printed.toString("UTF-8");
        for (String line : new String[] {"编码子系统数量:4", "解码子系统数量:5", "decode:5", "code:4", "bnc:2", "dvi:1", "hdmi:1"}) {
            // Each expected line must be followed by the line separator, so "decode:5" cannot
            // match a printed "decode:50".
            assertTrue(out, out.contains(line + System.lineSeparator()));
        }
        assertTrue(dvr.log().contains("ability 528"));
    }

    @Test
    public void allSubSystems() throws Exception {
        login("12345", "--code-subsystems", "2", "--decode-subsystems", "1");
        INTER_ALLSUBSYSTEMINFO all = new INTER_ALLSUBSYSTEMINFO();
        assertEquals(0, sdk.NET_DVR_GetAllSubSystemInfo(2001, all));
        assertEquals(2, all.struSubSystemInfo[1].bySubSystemType);
        assertEquals(1, all.struSubSystemInfo[2].bySubSystemType);
        assertEquals(0, all.struSubSystemInfo[79].bySubSystemType);
        assertArrayEquals(new byte[] {127, 0, 0, 1}, all.struSubSystemInfo[0].struSubSystemIP.v4);
        // The mask reads the low 16 bits as an unsigned port, so a port such as 40000 does not
        // come out negative.
        assertEquals(dvr.port(), all.struSubSystemInfo[0].wSubSystemPort & 0xFFFF);
    }

    @Test
    public void channelNameSetThenGet() throws Exception {
        login("12345");
        StringBuffer name = new StringBuffer();
        assertEquals(0, sdk.NET_DVR_GetChennalName(2, name));
        assertEquals("Camera 2", name.toString());
        // A name mixing Chinese and Latin text is accepted. The 34-character one after it is
        // refused, and the stored name stays unchanged.
        assertEquals(0, sdk.NET_DVR_SetChennalName(2, "大门 Gate"));
        assertEquals(-1, sdk.NET_DVR_SetChennalName(2, "0123456789012345678901234567890123"));
        name.setLength(0);
        assertEquals(0, sdk.NET_DVR_GetChennalName(2, name));
        assertEquals("大门 Gate", name.toString());
    }

    @Test
    public void timeSetAndYearOutOfRangeRefused() throws Exception {
        login("12345");
        NET_DVR_TIMECFG time = new NET_DVR_TIMECFG();
        time.m_iYear = 2024;
        time.m_iMonth = 5;
        time.m_iDay = 6;
        time.m_iHour = 7;
        time.m_iMinute = 8;
        time.m_iSecond = 9;
        assertEquals(0, sdk.NET_DVR_SetDVRConfig(1051, 0, time));
        awaitLog("time set 2024-05-06 07:08:09");
        // A year forty years later than the accepted one is refused with error 17.
        time.m_iYear = 2064;
        assertEquals(-1, sdk.NET_DVR_SetDVRConfig(1051, 0, time));
        assertEquals(17, sdk.NET_DVR_GetLastError());
    }

    @Test
    public void realPlayThenPtzAndPresetReachTheDvr() throws Exception {
        login("12345");
        // A one-element array lets the anonymous callback record the length of the first block it
        // receives.
        final int[] headerLength = {-1};
        NET_DVR_Interface callback = new NET_DVR_Interface() {
            public void NET_DVR_DataFun(int id, byte[] data, int offset, int len) {
                if (headerLength[0] < 0) headerLength[0] = len;
            }

            public void NET_DVR_MsgFun(int handle, int message, int channel) {
            }
        };
        assertEquals(0, sdk.NET_DVR_RealPlay(new NET_DVR_ClientInfo(1, 0, 1), callback));
        assertEquals(40, headerLength[0]); // the file header goes to the callback first
        assertEquals(-1, sdk.NET_DVR_PTZControl(1, 21, false)); // index 1 is not playing
        assertEquals(17, sdk.NET_DVR_GetLastError());
        // false and then true must appear in the log as start and then stop for command 21 on
        // channel 1.
        assertEquals(0, sdk.NET_DVR_PTZControl(0, 21, false));
        assertEquals(0, sdk.NET_DVR_PTZControl(0, 21, true));
        assertEquals(0, sdk.NET_DVR_PTZPreset(0, 39, 5));
        awaitLog("PTZ channel 1 command 21 start");
        awaitLog("PTZ channel 1 command 21 stop");
        awaitLog("preset 5 goto");
        assertEquals(0, sdk.NET_DVR_StopRealPlay(0));
        awaitLog("real play channel 1 stopped");
    }

    @Test
    public void cleanupLogsOutThenInitAgainLogsInAndPlays() throws Exception {
        assertEquals(0, login("12345"));
        assertTrue(sdk.NET_DVR_Cleanup());
        awaitLog("logout user id 1"); // the login left open is logged out
        // Init after Cleanup must allow a new login and real play on the same instance.
        assertTrue(sdk.NET_DVR_Init(16, 1));
        assertEquals(0, sdk.NET_DVR_Login("127.0.0.1", dvr.port(), "admin", "12345", info));
        assertEquals(0, sdk.NET_DVR_RealPlay(new NET_DVR_ClientInfo(1, 0, 1), ignore));
        assertEquals(0, sdk.NET_DVR_StopRealPlay(0));
    }

    @Test(timeout = 30000)
    public void replyHeaderWithoutBodyIsTimeout() throws Exception {
        assertEquals(0, login("12345"));
        // A 1000 ms limit keeps each of the three waits below short enough for the 30 s test
        // timeout.
        assertTrue(sdk.NET_DVR_SetConnectTime(1000));
        rawDvr(100, 1); // announces 100 bytes, sends the 16-byte header only
        assertEquals(-1, sdk.NET_DVR_Login("127.0.0.1", raw.getLocalPort(), "admin", "12345", new NET_DVR_DeviceInfo()));
        // Error 10 is what a header with no body gives here, for login, for the ability query and
        // for real play alike.
        assertEquals(10, sdk.NET_DVR_GetLastError());
        // Moving the session's port to raw makes the ability and real-play requests below go
        // there, while the session stays logged in.
        sdk.getLoginEngineer().getUserInfo().devicePort = raw.getLocalPort();
        assertEquals(-1, sdk.NET_DVR_GetDeviceAbility(2003, new DVR_VIDEOPLATFORM_ABILITY()));
        assertEquals(10, sdk.NET_DVR_GetLastError());
        assertEquals(-1, sdk.NET_DVR_RealPlay(new NET_DVR_ClientInfo(1, 0, 1), ignore));
        assertEquals(10, sdk.NET_DVR_GetLastError());
    }

    @Test
    public void refusedRealPlayClosesItsConnection() throws Exception {
        assertEquals(0, login("12345"));
        // A complete 16-byte reply with status 3 is a refusal, which real play must report as
        // error 1.
        List<Socket> accepted = rawDvr(16, 3);
        sdk.getLoginEngineer().getUserInfo().devicePort = raw.getLocalPort();
        assertEquals(-1, sdk.NET_DVR_RealPlay(new NET_DVR_ClientInfo(1, 0, 1), ignore));
        assertEquals(1, sdk.NET_DVR_GetLastError());
        // Each socket raw accepted must read end-of-stream within 3 s, which shows the SDK closed
        // its side.
        for (Socket s : accepted) {
            s.setSoTimeout(3000);
            assertEquals(-1, s.getInputStream().read());
        }
    }

    @Test
    public void ptzToAGoneDvrFails() throws Exception {
        assertEquals(0, login("12345"));
        assertEquals(0, sdk.NET_DVR_RealPlay(new NET_DVR_ClientInfo(1, 0, 1), ignore));
        // Binding and then closing gives a port that nothing listens on.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        gone.close();
        sdk.getLoginEngineer().getUserInfo().devicePort = gone.getLocalPort();
        assertEquals(-1, sdk.NET_DVR_PTZControl(0, 21, false));
        assertEquals(-1, sdk.NET_DVR_PTZPreset(0, 39, 5));
        sdk.getLoginEngineer().getUserInfo().devicePort = dvr.port();
        assertEquals(0, sdk.NET_DVR_StopRealPlay(0));
    }

    @Test
    public void callsBeforeInitAreError3() {
        NET_DVR fresh = new NET_DVR();
        assertEquals(-1, fresh.NET_DVR_Login("127.0.0.1", 8000, "admin", "12345", info));
        assertEquals(3, fresh.NET_DVR_GetLastError());
        // The static last error is reset between calls so that each 3 comes from the call just
        // made, not from the one before.
        resetLastError();
        assertEquals(-1, fresh.NET_DVR_GetDVRConfig(1048, 0, new NET_DVR_IPPARAMCFG()));
        assertEquals(3, fresh.NET_DVR_GetLastError());
        resetLastError();
        assertEquals(-1, fresh.NET_DVR_RealPlay(new NET_DVR_ClientInfo(1, 0, 1), null));
        assertEquals(3, fresh.NET_DVR_GetLastError());
    }

    private static void resetLastError() {
        com.mobile.sdk.util.SDK.SetLastError(0);
    }
}
