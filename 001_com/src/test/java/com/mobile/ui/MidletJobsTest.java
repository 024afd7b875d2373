/*
 * Runs the whole MIDlet once in MicroEmulator's headless device and checks each screen by calling
 * its commandAction, keyPressed and pointer methods directly. The tests run in name order and
 * share state: the MIDlet, the SystemParam screens and the "mcud_device" record store. Each test
 * starts from the screens and stored devices the one before it left. j01 must run first, because
 * startup is what opens the main window, and j14 must run last, because it exits the MIDlet. The
 * helpers work together: act finds a Command by its localized label and fires it; show makes a
 * screen current and waits for the display queue to drain; await polls Display.getCurrent until
 * the wanted class appears.
 */
package com.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mobile.persist.StoreHelper;
import com.mobile.thread.DecoderThread;
import com.mobile.util.ChannelInfo;
import com.mobile.util.DeviceInfo;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import stubs.dvr.StandInDvr;

/**
 * The MIDlet from start to exit, run once in MicroEmulator's headless device and driven as the phone drives the
 * screens (their commandAction / keyPressed / pointer calls), against two stand-in DVRs on free ports:
 * type 90 (PS stream, IP parameters) and type 1 (HK stream, challenge login).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletJobsTest {
    static StandInDvr ps, hk;

    @BeforeClass
    public static void startMidlet() throws Exception {
        ps = StandInDvr.start(new String[] {"--port", "0", "--type", "90", "--disabled", "2,34"});
        // Three channels and --challenge give j07 its "1:1:1 2:1:1 3:1:1" list and the challenge
        // line in hk's log.
        hk = StandInDvr.start(new String[] {"--port", "0", "--type", "1", "--channels", "3", "--challenge"});
        // The locale is set before the MIDlet starts so that it picks the zh-TW strings, which j01
        // then checks through the exit label.
        System.setProperty("microedition.locale", "zh-TW");
        // the system class loader, as in the README: instrumented, commons-logging (NET_DVR) fails to load
        Headless.main(new String[] {"--usesystemclassloader", "com.mobile.midlet.MCU_D_Midlet"});
    }

    @AfterClass
    public static void stopDvrs() {
        ps.close();
        hk.close();
    }

    @Test
    public void j01_startPicksLanguageInitsSdkAndFireOpensDeviceList() throws Exception {
        // await allows 5 s, so this also waits for the MIDlet's startup to put its main window on
        // screen.
        MainWindow mw = (MainWindow) await(MainWindow.class);
        assertEquals("離開", StringManager.get("mainwindow.cmd.exit"));
        assertNotNull(SystemParam.getNetSDK());
        // getKeyCode maps the FIRE game action to the emulator's key code, and the next await
        // fails unless that key opens the device list.
        mw.keyPressed(mw.getKeyCode(Canvas.FIRE));
        act(await(DeviceList.class), "devicelist.cmd.back");
        act(await(MainWindow.class), "mainwindow.cmd.about");
        Form about = (Form) await(AboutScreen.class);
        // The about form's second item holds the version text.
        assertEquals("1.0", ((TextField) about.get(1)).getString());
        act(about, "aboutscreen.cmd.back");
        act(await(MainWindow.class), "mainwindow.cmd.devicelist");
        await(DeviceList.class);
    }

    @Test
    public void j03_deviceListWarnsWhenEmptyAndPages() throws Exception {
        // The store is still empty here, so login has no device to use and must raise the warning
        // alert.
        DeviceList dl = (DeviceList) show(SystemParam.getDeviceList());
        act(dl, "devicelist.cmd.login");
        assertEquals(StringManager.get("devicelist.warning.login"), ((Alert) await(Alert.class)).getString());
        StoreHelper store = new StoreHelper();
        // Eight records are written straight through StoreHelper, skipping the add form. The list
        // is then reopened from the main window so that the new records appear.
        for (int i = 1; i <= 8; i++) store.InsertDeviceInfo(new DeviceInfo(0, "d" + i, "127.0.0.1", 1, "u", "p", 0));
        act(show(SystemParam.getMainWnd()), "mainwindow.cmd.devicelist");
        dl = (DeviceList) show(await(DeviceList.class));
        int[] keys = {Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN, Canvas.UP, Canvas.LEFT};
        // With 8 devices, page 1 holds 6 and page 2 holds 2. RIGHT opens page 2 at row 1, DOWN
        // moves to row 2, and a further DOWN gives position 0, the same no-selection value the tap
        // below the rows gives. UP then returns to row 2, and LEFT goes back to page 1 row 1.
        String[] pagePos = {"2/1", "2/2", "2/0", "2/2", "1/1"};  // 6 rows a page on the 176x176 canvas
        for (int i = 0; i < keys.length; i++) {
            dl.keyPressed(dl.getKeyCode(keys[i]));
            assertEquals(pagePos[i], dl.m_iCurrentPage + "/" + dl.m_iCurrentPos);
        }
        dl.keyPressed(dl.getKeyCode(Canvas.RIGHT));
        dl.pointerPressed(30, 25 * 3 + 12);          // below the 2 rows of page 2: no device selected
        assertEquals("2/0", dl.m_iCurrentPage + "/" + dl.m_iCurrentPos);
        dl.pointerPressed(30, 25 * 2 + 12);          // the bottom row of page 2
        act(dl, "devicelist.cmd.delete");
        act(await(DialogForm.class), "devicelist.confirm.delete.yes");
        show(await(DeviceList.class));
        assertEquals("2/1", dl.m_iCurrentPage + "/" + dl.m_iCurrentPos);   // the one row left on page 2
        // Deleting every stored device leaves j04 an empty store, so its four adds become the only
        // records, in that order.
        for (Object d : SystemParam.getDeviceVector()) store.DeleteDeviceInfo((DeviceInfo) d);
        act(show(SystemParam.getMainWnd()), "mainwindow.cmd.devicelist");
        show(await(DeviceList.class));
    }

    @Test
    public void j04_addDeviceChecksEveryRuleAndSaves() throws Exception {
        act(await(DeviceList.class), "devicelist.cmd.add");
        Form f = (Form) await(AddDeviceForm.class);
        // Every invalid input in RULES must be refused by the add form before any valid device is
        // saved.
        checkRules(f, "adddeviceform.cmd.save");
        addDevice("ps", ps.port(), "12345");
        addDevice("bad", ps.port(), "wrong");
        addDevice("hk", hk.port(), "12345");
        addDevice("tmp", ps.port(), "12345");
        // storedNames lists names in record-id order, so this also checks that the records were
        // saved in the order they were added.
        assertEquals("[ps, bad, hk, tmp]", storedNames().toString());
        StoreHelper store = new StoreHelper();
        // f5 to f64 add 60 records to the four devices, 64 in all. The next save must therefore
        // give the device-maximum warning, whose text ends in 64.
        for (int i = 5; i <= 64; i++) store.InsertDeviceInfo(new DeviceInfo(0, "f" + i, "127.0.0.1", 1, "u", "p", 0));
        act(show(SystemParam.getDeviceList()), "devicelist.cmd.add");
        f = (Form) await(AddDeviceForm.class);
        fill(f, "full", "127.0.0.1", "1", "u", "p");
        String max = StringManager.get("adddeviceform.warning.devicemax") + 64;
        assertEquals(max, alertAfter(f, "adddeviceform.cmd.save"));
        assertEquals(max, alertAfter(f, "adddeviceform.cmd.save"));     // a second save is not ignored
        // Setting the flag makes showing the list reload it from the store. Setting it again after
        // the deletions lets the next test's show reload the list without the f records.
        SystemParam.getDeviceList().m_bDeviceListChanged = true;
        show(SystemParam.getDeviceList());
        for (Object d : SystemParam.getDeviceVector()) {
            if (((DeviceInfo) d).getDeviceName().startsWith("f")) store.DeleteDeviceInfo((DeviceInfo) d);
        }
        SystemParam.getDeviceList().m_bDeviceListChanged = true;
    }

    @Test
    public void j05_editDeviceChecksRulesAndUpdatesRecord() throws Exception {
        DeviceList dl = (DeviceList) show(SystemParam.getDeviceList());
        // select taps the row at the device's index in SystemParam's device vector, which only
        // reaches rows on page 1.
        select(dl, "tmp");
        act(dl, "devicelist.cmd.edit");
        Form f = (Form) await(EditDeviceForm.class);
        // The edit form opens already filled in, with the device name as its first field.
        assertEquals("tmp", ((TextField) f.get(0)).getString());
        checkRules(f, "editdeviceform.cmd.save");
        fill(f, "tmp2", "127.0.0.1", "8001", "admin", "12345");
        assertEquals(StringManager.get("editdeviceform.warning.editdevicesuccess"), alertAfter(f, "editdeviceform.cmd.save"));
        // The edited record is updated in place, so its position in record-id order stays the
        // same.
        assertEquals("[ps, bad, hk, tmp2]", storedNames().toString());
        show(SystemParam.getDeviceList());
    }

    @Test
    public void j06_deleteDeviceAsksYesNo() throws Exception {
        DeviceList dl = (DeviceList) show(SystemParam.getDeviceList());
        select(dl, "tmp2");
        act(dl, "devicelist.cmd.delete");
        // Answering No must leave all four records in the store.
        act(await(DialogForm.class), "devicelist.confirm.delete.no");
        await(DeviceList.class);
        assertEquals(4, storedNames().size());
        // After No the list is current again with the same row selected, so delete is sent to the
        // same device.
        act(dl, "devicelist.cmd.delete");
        act(await(DialogForm.class), "devicelist.confirm.delete.yes");
        await(DeviceList.class);
        assertEquals("[ps, bad, hk]", storedNames().toString());
    }

    @Test
    public void j07_loginShowsErrorCodeOrChannelsAndLogoutReturns() throws Exception {
        // The device named bad was saved with a wrong password. Its login alert adds the error
        // code in parentheses, here 1.
        assertEquals(StringManager.get("login.error.fail") + "(1)", alertAfterLogin("bad"));
        // Each entry is number:type:enabled, read from ChannelList's own vector. On ps, channels 1
        // to 4 have type 1 and 33 and 34 have type 2, and 2 and 34 show the disabled value set at
        // startup.
        assertEquals("1:1:1 2:1:0 3:1:1 4:1:1 33:2:1 34:2:0", channels(login("ps")));
        logout();
        assertTrue(ps.log().toString().contains("logout user id"));
        assertEquals("1:1:1 2:1:1 3:1:1", channels(login("hk")));
        assertTrue(hk.log().contains("login: challenge sent"));
        logout();
    }

    @Test
    public void j08_channelListBrowsesOnlyAShownChannel() throws Exception {
        ChannelList cl = (ChannelList) show(login("hk"));
        // The three channel rows end at y 100, so y 137 selects nothing and browse must give the
        // real-play warning.
        cl.pointerPressed(30, 25 * 5 + 12);          // below the 3 channels: none selected
        assertEquals(StringManager.get("channellist.warning.realplay"), alertAfter(cl, "channellist.cmd.browse"));
        logout();
        StandInDvr none = StandInDvr.start(new String[] {"--port", "0", "--type", "1", "--channels", "0"});
        StoreHelper store = new StoreHelper();
        store.InsertDeviceInfo(new DeviceInfo(0, "none", "127.0.0.1", none.port(), "admin", "12345", 0));
        SystemParam.getDeviceList().m_bDeviceListChanged = true;
        cl = (ChannelList) show(login("none"));
        // On an empty channel list, DOWN then FIRE must give the same warning as browse with
        // nothing selected.
        cl.keyPressed(cl.getKeyCode(Canvas.DOWN));
        cl.keyPressed(cl.getKeyCode(Canvas.FIRE));
        assertEquals(StringManager.get("channellist.warning.realplay"), ((Alert) await(Alert.class)).getString());
        logout();
        for (Object d : SystemParam.getDeviceVector()) {
            if (((DeviceInfo) d).getDeviceName().equals("none")) store.DeleteDeviceInfo((DeviceInfo) d);
        }
        SystemParam.getDeviceList().m_bDeviceListChanged = true;
        none.close();
    }

    @Test
    public void j09_liveViewDecodesPtzPresetEnlargeAndInterruption() throws Exception {
        // hk goes first because its pass ends in logout, which leaves ps logged in and playing for
        // the interruption check after the loop.
        for (StandInDvr dvr : new StandInDvr[] {hk, ps}) {
            ChannelList cl = login(dvr == ps ? "ps" : "hk");
            act(cl, "channellist.cmd.browse");
            // Back is pressed straight after browse, before a frame arrives. A second later there
            // must be no decoder buffer and no playback.
            act(SystemParam.getBrowseScreen(), "browsescreen.cmd.back");    // Back while live view still starts
            Thread.sleep(1000);
            assertTrue(SystemParam.getDecoderBuffer() == null && !SystemParam.isPlaying);
            // Clearing the buffer lets awaitFrame(null) tell a new frame apart from one left over
            // by the start that was cut short.
            SystemParam.rgbBuffer = null;
            act(cl, "channellist.cmd.browse");
            BrowseScreen bs = (BrowseScreen) await(BrowseScreen.class);
            int[] frame = awaitFrame(null);
            // A normal-size frame is 176 × 144 = 25344 pixels.
            assertEquals(176 * 144, frame.length);
            assertTrue(SystemParam.isPlaying);

            act(bs, "browsescreen.cmd.beginptz");
            act(bs, "browsescreen.cmd.up");
            awaitMove(dvr, 21);
            bs.keyPressed(Canvas.KEY_POUND);
            awaitMove(dvr, 11);
            bs.pointerPressed(50, 20);
            // The drag runs 32 px to the left, from x 50 to 18 in eight 4-px steps, and must
            // produce command 23.
            for (int i = 1; i <= 8; i++) bs.pointerDragged(50 - 4 * i, 20);
            bs.pointerReleased(18, 20);
            awaitMove(dvr, 23);

            act(bs, "browsescreen.cmd.enlarge");
            // Passing the normal frame makes awaitFrame wait for a different array, the one sized
            // by the enlarged image's width and height.
            int[] big = awaitFrame(frame);
            assertEquals(bs.getImgwidth() * bs.getImgheight(), big.length);
            act(bs, "browsescreen.cmd.normal");
            awaitFrame(big);
            if (dvr == hk) {                        // a picture twice the screen, once
                // Each source pixel holds its own index, so the output shows which source pixel
                // was sampled. Output row y must start at source pixel (2y+1)·176+1: for y 0 that
                // is 177, the second row and second column.
                int[] src = new int[176 * 144], half = new int[88 * 72];
                for (int i = 0; i < src.length; i++) src[i] = i;
                new DecoderThread(bs).ZoomImage(src, half, 176, 144, 88, 72);
                for (int y = 0; y < 72; y++) assertEquals((2 * y + 1) * 176 + 1, half[y * 88]);
            }

            act(bs, "browsescreen.cmd.preset");
            Form pf = (Form) await(PresetCtrlForm.class);
            // An empty field and then 0 must both be refused before 7 is accepted.
            assertEquals(StringManager.get("presetform.invalidpresetpos"), alertAfter(pf, "presetform.cmd.confirm"));
            fill(pf, "0");
            assertEquals(StringManager.get("presetform.invalidpresetpos"), alertAfter(pf, "presetform.cmd.confirm"));
            fill(pf, "7");
            act(pf, "presetform.cmd.confirm");
            await(BrowseScreen.class);
            Thread.sleep(500);
            assertTrue(dvr.log().contains("preset 7 goto"));

            if (dvr == hk) {
                act(bs, "browsescreen.cmd.back");
                logoutFrom(await(ChannelList.class));
            }
        }
        // Closing ps while it streams must raise the interrupt alert in under 25 s and stop
        // playback. await allows up to 30 s for this.
        ps.close();
        long t0 = System.currentTimeMillis();
        Alert a = (Alert) await(Alert.class, 30000);
        assertEquals(StringManager.get("app.error.network.interrupt"), a.getString());
        assertTrue(System.currentTimeMillis() - t0 < 25000);
        assertTrue(!SystemParam.isPlaying);
    }

    @Test
    public void j14_exitDestroysTheMidlet() throws Exception {
        Object midlet = SystemParam.getMidlet();
        act(show(SystemParam.getMainWnd()), "mainwindow.cmd.exit");
        // The loop waits up to 100 × 50 ms = 5 s for the bridge to stop reporting this MIDlet as
        // current.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) Thread.sleep(50);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }

    // ---- driving the screens

    static final String[][] RULES = {
        {"", "h", "1", "u", "p", "adddeviceform.error.emptyname"},
        {"a\nb", "h", "1", "u", "p", "adddeviceform.error.invalidname"},
        {"n", "", "1", "u", "p", "adddeviceform.error.emptyip"},
        {"n", "h>1", "1", "u", "p", "adddeviceform.error.invalidip"},
        {"n", "h", "", "u", "p", "adddeviceform.error.emptyport"},
        {"n", "h", "65536", "u", "p", "adddeviceform.error.invalidport"},
        {"n", "h", "1", "u", "", "adddeviceform.error.emptyusernameorpwd"},
    };

    /**
     * Each RULES row holds name, address, port, user and password, then the expected error key. An
     * empty port expects that key's text followed by "8000!", for example the emptyport message
     * plus "8000!".
     */
    static void checkRules(Form f, String save) throws Exception {
        for (String[] r : RULES) {
            fill(f, r[0], r[1], r[2], r[3], r[4]);
            String expected = StringManager.get(r[5]) + (r[2].equals("") ? "8000!" : "");
            assertEquals(r[5], expected, alertAfter(f, save));
            // endsWith("port") matches both emptyport and invalidport. After either one, the form
            // must have put 8000 back into the port field.
            if (r[5].endsWith("port")) assertEquals("8000", ((TextField) f.get(2)).getString());
        }
    }

    static void addDevice(String name, int port, String password) throws Exception {
        act(show(SystemParam.getDeviceList()), "devicelist.cmd.add");
        Form f = (Form) await(AddDeviceForm.class);
        fill(f, name, "127.0.0.1", String.valueOf(port), "admin", password);
        assertEquals(StringManager.get("adddeviceform.warning.adddevicesuccess"), alertAfter(f, "adddeviceform.cmd.save"));
    }

    /** Taps the row showing the device (rows are 25 px high under a 25-px header, in record-store order). */
    static void select(DeviceList dl, String name) {
        // The tap lands at y 25·(i+1)+12, the middle of row i+1 under the header. From the seventh
        // entry on, y is past the 176-px canvas.
        Vector<?> v = SystemParam.getDeviceVector();
        for (int i = 0; i < v.size(); i++) {
            if (((DeviceInfo) v.elementAt(i)).getDeviceName().equals(name)) dl.pointerPressed(30, 25 * (i + 1) + 12);
        }
    }

    static ChannelList login(String name) throws Exception {
        DeviceList dl = (DeviceList) show(SystemParam.getDeviceList());
        select(dl, name);
        act(dl, "devicelist.cmd.login");
        return (ChannelList) await(ChannelList.class, 15000);
    }

    static String alertAfterLogin(String name) throws Exception {
        DeviceList dl = (DeviceList) show(SystemParam.getDeviceList());
        select(dl, name);
        act(dl, "devicelist.cmd.login");
        return ((Alert) await(Alert.class, 15000)).getString();
    }

    static void logout() throws Exception {
        logoutFrom(show(SystemParam.getChannelList()));
    }

    /**
     * This takes any Displayable so that j09 can pass the ChannelList it has just awaited.
     */
    static void logoutFrom(Displayable cl) throws Exception {
        act(cl, "channellist.cmd.logout");
        await(DeviceList.class);
    }

    static String channels(ChannelList cl) throws Exception {
        // The vector is read by reflection, because the test compares the list the screen itself
        // built.
        Field f = ChannelList.class.getDeclaredField("m_oChannelInfoVec");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (Object o : (Vector<?>) f.get(cl)) {
            ChannelInfo c = (ChannelInfo) o;
            // The result looks like "1:1:1 2:1:0", with entries separated by single spaces.
            sb.append(sb.length() > 0 ? " " : "").append(c.m_iChannelNo + ":" + c.m_iChannelType + ":" + c.m_bEnable);
        }
        return sb.toString();
    }

    /** One move: the start reaches the stand-in, then the stop about 1 s later. */
    static void awaitMove(StandInDvr dvr, int command) throws Exception {
        String start = "PTZ channel 1 command " + command + " start", stop = "PTZ channel 1 command " + command + " stop";
        long t0 = System.currentTimeMillis();
        while (!dvr.log().contains(stop) && System.currentTimeMillis() - t0 < 3000) Thread.sleep(20);
        List<String> log = dvr.log();
        // The start line must be logged before the stop line, and the log is included in the
        // failure message.
        assertTrue(log.toString(), log.contains(start) && log.indexOf(start) < log.indexOf(stop));
        // At least 900 ms since t0 shows that the stop was held back rather than sent at once.
        assertTrue(System.currentTimeMillis() - t0 >= 900);
    }

    /**
     * This polls 300 times at 50 ms intervals, about 15 s. It accepts a buffer that is a different
     * array from previous and has at least one pixel with nonzero low 24 bits, that is, one that
     * is not black.
     */
    static int[] awaitFrame(int[] previous) throws Exception {
        for (int i = 0; i < 300; i++) {
            int[] f = SystemParam.rgbBuffer;
            if (f != null && f != previous) {
                for (int px : f) if ((px & 0xFFFFFF) != 0) return f;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no decoded frame in SystemParam.rgbBuffer");
    }

    /** Reads again when the device list's own reload closes the shared store under the read. */
    static List<String> storedNames() throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                return readStoredNames();
            } catch (RecordStoreNotOpenException e) {
                // After the fifth failed read in a row, spaced 100 ms apart, the exception is
                // rethrown.
                if (tries == 5) throw e;
                Thread.sleep(100);
            }
        }
    }

    static List<String> readStoredNames() throws Exception {
        List<String> names = new ArrayList<String>();
        // false means an existing store is opened and none is created.
        RecordStore rs = RecordStore.openRecordStore("mcud_device", false);
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        List<Integer> ids = new ArrayList<Integer>();
        while (e.hasNextElement()) ids.add(e.nextRecordId());
        // Record enumeration order is not specified with a null comparator, so the ids are sorted
        // to list names in insertion order.
        java.util.Collections.sort(ids);
        // Each record begins with a UTF string, which is read as the device name.
        for (int id : ids) names.add(new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readUTF());
        rs.closeRecordStore();
        return names;
    }

    /**
     * Values go to the form's text fields in item order. Passing fewer values leaves the later
     * fields unchanged.
     */
    static void fill(Form f, String... values) {
        for (int i = 0; i < values.length; i++) ((TextField) f.get(i)).setString(values[i]);
    }

    static String alertAfter(Displayable d, String key) throws Exception {
        show(d);
        act(d, key);
        return ((Alert) await(Alert.class)).getString();
    }

    static void act(Displayable d, String key) throws Exception {
        // getCommands is called by reflection. The command is matched by its localized label and
        // fired through the screen's own commandAction, which requires the screen to be its own
        // CommandListener. If no label matches, the test fails.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        for (Object o : (Vector<?>) m.invoke(d)) {
            Command c = (Command) o;
            if (c.getLabel().equals(StringManager.get(key))) {
                ((javax.microedition.lcdui.CommandListener) d).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + key + " on " + d);
    }

    static Displayable show(Displayable d) throws Exception {
        // setCurrent may take effect later. A countdown queued with callSerially, waited for up to
        // 5 s, lets earlier display events run first. serviceRepaints then finishes a Canvas's
        // pending paint before await confirms which screen is current.
        SystemParam.getDisplay().setCurrent(d);
        java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch(1);
        SystemParam.getDisplay().callSerially(shown::countDown);
        shown.await(5, java.util.concurrent.TimeUnit.SECONDS);
        if (d instanceof Canvas) ((Canvas) d).serviceRepaints();
        return await(d.getClass());
    }

    static Displayable await(Class<?> c) throws Exception {
        return await(c, 5000);
    }

    static Displayable await(Class<?> c, int ms) throws Exception {
        // This makes ms/20 polls 20 ms apart. On timeout the message names the current screen and,
        // for an alert, its text.
        for (int i = 0; i < ms / 20; i++) {
            Displayable d = SystemParam.getDisplay().getCurrent();
            if (c.isInstance(d)) return d;
            Thread.sleep(20);
        }
        Displayable d = SystemParam.getDisplay().getCurrent();
        throw new AssertionError("waited for " + c.getSimpleName() + ", current is " + d
                + (d instanceof Alert ? ": " + ((Alert) d).getString() : ""));
    }
}
