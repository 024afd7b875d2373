package com.hikvision.h264decCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.decoder.DecoderUtil;
import com.mobile.decoder.GroupHeader;
import com.mobile.thread.DecoderThread;
import com.mobile.ui.BrowseScreen;
import com.mobile.util.StringManager;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;
import stubs.media.CameraStream;

/** H264decCore driven as DecoderThread drives it, on HK groups from the stand-in camera's encoder. */
public class H264decCoreTest {
    private static final int W = CameraStream.WIDTH, H = CameraStream.HEIGHT;

    /**
     * JUnit 4 makes a new instance for each test method, so each test starts with an unconfigured
     * decoder and empty frames.
     */
    private final H264decCore dec = new H264decCore();
    private final YUV_FRAME[] frames = new YUV_FRAME[3];

    /** DecoderThread.run: group header, decoder configuration, H264_Decode; returns the number of frames. */
    private int decodeGroup(byte[] group) {
        byte[] buf = new byte[group.length + 16];     // the reader looks a few bytes past the block
        System.arraycopy(group, 0, buf, 0, group.length);
        GroupHeader gh = new GroupHeader();
        // A render result other than 1 fails the test before the decoder is ever called.
        assertEquals(1, gh.render(buf, 0));
        // The decoder is configured only on the first group. A test that configures it itself
        // fills frames first so that this branch is skipped.
        if (frames[0] == null) {
            DECODER_PARAMETERS p = new DECODER_PARAMETERS();
            p.img_width = gh.width;
            p.img_height = gh.height;
            // Bit 5 (0x20) of the flag at offset 48 selects interlace.
            p.interlace = (new DecoderUtil().getFlag(buf, 48) & (1 << 5)) != 0;
            p.is_b_deblock = false;
            p.b_decode_num = 2;
            assertTrue(dec.H264_ConfigDecoder(p));
            for (int i = 0; i < 3; i++) {
                // For 176x144 this is 25344 luma bytes and 6336 bytes for each chroma plane.
                frames[i] = new YUV_FRAME(W * H, W * H / 4);
            }
        }
        // The access unit starts at 48, after the group header. The result is the number of frames
        // decoded, and 0 means the group was rejected.
        return dec.H264_Decode(buf, 48, gh.picture_mode, frames);
    }

    /**
     * Computes 10*log10(255^2 * n / SSE) over b's length, so a must be at least as long as b.
     * Identical planes give 99 rather than infinity, and an error of 1 on every sample gives about
     * 48.1.
     */
    private static double psnr(byte[] a, byte[] b) {
        double sse = 0;
        for (int i = 0; i < b.length; i++) {
            int d = (a[i] & 0xFF) - (b[i] & 0xFF);
            sse += d * d;
        }
        return sse == 0 ? 99 : 10 * Math.log10(255.0 * 255.0 * b.length / sse);
    }

    @Test
    public void decodesIAndPPicturesOfTheStandInCamera() {
        CameraStream cs = new CameraStream(0, null, null);
        double worst = 99;
        for (int n = 0; n < 10; n++) {                // I, 7 P, I, P
            assertEquals("frame " + n, 1, decodeGroup(cs.nextFrame()));
            byte[][] src = CameraStream.sourceYuv(null, n);
            byte[][] rec = cs.lastDecodedYuv();
            byte[][] out = {frames[0].y, frames[0].u, frames[0].v};
            for (int p = 0; p < 3; p++) {
                // The worst case is measured against the source picture, while the exact-match
                // check below is against the encoder's own reconstruction.
                worst = Math.min(worst, psnr(out[p], src[p]));
                // A delta of 0 around 99 requires bit-exact output, not just good quality.
                assertEquals("frame " + n + " plane " + p + " = encoder reconstruction", 99, psnr(out[p], rec[p]), 0);
            }
        }
        assertTrue("PSNR " + worst, worst > 38);
    }

    /** Slice header and macroblock syntax outside the supported subset: rejected, no exception, next I frame decodes. */
    @Test
    public void rejectsUnsupportedSyntax() {
        CameraStream cs = new CameraStream(0, null, null);
        byte[] key = cs.nextFrame();
        byte[] p = cs.nextFrame();
        byte[] asKey = p.clone();                     // P slice in an I block
        // Bytes 0x03, 0x10 read as 4099 little-endian, the block type the demux test expects for
        // key pictures.
        asKey[48] = (byte) 0x03;
        asKey[49] = (byte) 0x10;
        // The decoder must return 0 rather than throw.
        assertEquals(0, decodeGroup(asKey));
        // IDR slice header (first_mb 0, slice_type 7, pps 0, frame_num 0, idr_pic_id 0, marking 00,
        // qp delta 0, deblocking 0, offsets 0 0), then mb_type 1 = I_16x16_0_0_0
        assertEquals(0, decodeGroup(withSlice(key, bits("1 0001000 1 0000 1 00 1 1 1 1 010"))));
        // mb_type 0 = I_NxN, first block: prev_intra4x4_pred_mode_flag 0, rem 3 -> mode 4 (diagonal down right)
        assertEquals(0, decodeGroup(withSlice(key, bits("1 0001000 1 0000 1 00 1 1 1 1 1 0 011"))));
        // chroma mode 1 (horizontal) after sixteen DC blocks
        assertEquals(0, decodeGroup(withSlice(key, bits("1 0001000 1 0000 1 00 1 1 1 1 1 1111111111111111 010"))));
        // After three rejected groups the key picture still decodes, so a rejection leaves the
        // decoder usable.
        assertEquals(1, decodeGroup(key));
        assertTrue(psnr(frames[0].y, CameraStream.sourceYuv(null, 0)[0]) > 38);
    }

    /** A P picture whose slice is only its header and one skip run (a 5-byte slice payload): the key picture again. */
    @Test
    public void decodesAShortAllSkipPicture() {
        CameraStream cs = new CameraStream(0, null, null);
        assertEquals(1, decodeGroup(cs.nextFrame()));
        byte[] key = frames[0].y.clone();
        // first_mb 0, slice_type 5, pps 0, frame_num 1, no override, no list modification, no MMCO,
        // qp delta 0, deblocking 0, offsets 0 0, mb_skip_run 99, stop bit
        byte[] g = withSlice(cs.nextFrame(), new byte[] {(byte) 0x9A, 0x23, (byte) 0xC0, (byte) 0xC9}, 0x41);
        assertEquals(1, decodeGroup(g));
        // 176x144 is 11x9 = 99 macroblocks, so a skip run of 99 covers the whole picture. The luma
        // must therefore equal the key picture exactly.
        assertEquals(99, psnr(frames[0].y, key), 0);
    }

    /** The block header's QP: legacy QPs (flag 0x04 clear) go down to -8; a QP outside its range rejects the picture. */
    @Test
    public void decodesLegacyQpsAndRejectsAQpOutOfRange() {
        CameraStream cs = new CameraStream(0, null, null);
        byte[] key = cs.nextFrame();
        byte[] legacy = key.clone();
        legacy[56] = 0x11;                            // flags: NAL | 6-tap MC, no 0x04
        legacy[60] = -1;                              // qp
        legacy[61] = 0;                               // LFIdc 0: TML deblocking
        assertEquals(1, decodeGroup(legacy));
        legacy[61] = 1;                               // LFIdc 1: H.264 filter with the TML tables
        assertEquals(1, decodeGroup(legacy));
        assertEquals(1, decodeGroup(key));
        byte[] p = cs.nextFrame();
        // H.264 QPs end at 51, so 52 is the first value out of range.
        p[60] = 52;
        assertEquals(0, decodeGroup(p));
    }

    /** A 120-line picture is configured as 128 lines (8 macroblock rows), as DecoderThread does it. */
    @Test
    public void configuresA120LinePictureAs128Lines() {
        DECODER_PARAMETERS p = new DECODER_PARAMETERS();
        p.img_width = W;
        p.img_height = 120;
        p.b_decode_num = 2;
        // The frames are filled here, so decodeGroup keeps this configuration instead of its own.
        assertTrue(dec.H264_ConfigDecoder(p));
        for (int i = 0; i < 3; i++) {
            frames[i] = new YUV_FRAME(W * H, W * H / 4);
        }
        CameraStream cs = new CameraStream(0, null, null);
        assertEquals(1, decodeGroup(cs.nextFrame()));     // the first 8 of its 9 macroblock rows
        byte[] rec = cs.lastDecodedYuv()[0];
        // Only the 120 shown lines (W*120 = 21120 pixels) are compared.
        for (int i = 0; i < W * 120; i++) {
            assertEquals("pixel " + i, rec[i], frames[0].y[i]);
        }
    }

    private static byte[] withSlice(byte[] key, byte[] rbsp) {
        return withSlice(key, rbsp, 0x65);
    }

    /** The group with its access unit replaced by 00 00 00 01, the NAL header (0x65: IDR slice) and rbsp. */
    private static byte[] withSlice(byte[] key, byte[] rbsp, int nal) {
        // The group is laid out as 48 bytes of group header, 20 bytes of block header, the 4-byte
        // start code, the NAL byte and the rbsp, so the rbsp starts at 73.
        byte[] g = new byte[68 + 5 + rbsp.length];
        System.arraycopy(key, 0, g, 0, 68);
        // A new array is zeroed, so setting byte 3 alone gives 00 00 00 01.
        g[68 + 3] = 1;
        g[68 + 4] = (byte) nal;
        System.arraycopy(rbsp, 0, g, 73, rbsp.length);
        // The access unit size is written little-endian at 64..67. A 4-byte rbsp gives 9. Bytes 66
        // and 67 are zeroed, so sizes above 65535 do not fit.
        int size = 5 + rbsp.length;
        g[64] = (byte) size;
        g[65] = (byte) (size >> 8);
        g[66] = 0;
        g[67] = 0;
        return g;
    }

    /** Bits given as '0'/'1' (spaces ignored), followed by a stop bit and 0x55 filler bytes. */
    private static byte[] bits(String s) {
        String b = s.replace(" ", "") + "1";
        // Bits are rounded up to whole bytes, then 24 filler bytes follow. "1 010" plus the stop
        // bit is 5 bits, which makes 1 + 24 bytes.
        byte[] out = new byte[(b.length() + 7) / 8 + 24];
        for (int i = 0; i < out.length; i++) {
            out[i] = 0x55;
        }
        for (int i = 0; i < (b.length() + 7) / 8 * 8; i++) {
            int bit = i < b.length() ? b.charAt(i) - '0' : 0;
            // The first bit of each byte replaces the whole 0x55 filler byte. Bits after the stop
            // bit stay 0 up to the byte boundary.
            out[i / 8] = (byte) (i % 8 == 0 ? bit << 7 : out[i / 8] | (bit << (7 - i % 8)));
        }
        return out;
    }

    /** DecoderThread's display path: YUV420toRGB32, then Enlarge (CalcZoomScale for a 240x320 screen, ZoomImage). */
    @Test
    public void convertsAndEnlargesADecodedFrame() throws Exception {
        assertEquals(1, decodeGroup(new CameraStream(0, null, null).nextFrame()));
        int[] rgb = new int[W * H];
        new DecoderUtil().YUV420toRGB32(frames[0].y, frames[0].u, frames[0].v, rgb, W, H);
        // test pattern bars: grey C0C0C0, yellow C0C000, cyan 00C0C0, green 00C000, 24 px wide
        int[] bars = {0xC0C0C0, 0xC0C000, 0x00C0C0, 0x00C000};
        for (int i = 0; i < bars.length; i++) {
            // Samples row 10 at the middle of each 24-px bar (x = 12, 36, 60, 84).
            int c = rgb[10 * W + 12 + 24 * i];
            for (int sh = 0; sh < 24; sh += 8) {
                // Each of the three colour channels may differ from the bar colour by up to 12.
                assertEquals("bar " + i + " " + Integer.toHexString(c), (bars[i] >> sh) & 0xFF, (c >> sh) & 0xFF, 12);
            }
        }

        DecoderThread t = new DecoderThread(screen(240, 320));
        t.CalcZoomScale(W, H);
        // Private fields are read by reflection because DecoderThread keeps the zoomed size to
        // itself.
        int zw = intField(t, "m_iZoominImgWidth"), zh = intField(t, "m_iZoominImgHeight");
        assertEquals(240, zw);
        assertEquals(196, zh);                        // 144 * 240/176 = 196.4
        int[] out = new int[zw * zh];
        t.ZoomImage(rgb, out, W, H, zw, zh);
        for (int y = 0; y < zh; y++) {
            for (int x = 0; x < zw; x++) {
                // This is the nearest-neighbour source pixel. Any pixel of its 3x3 neighbourhood
                // is accepted, so a different rounding by one pixel still passes.
                int sx = x * W / zw, sy = y * H / zh;
                boolean near = false;
                for (int dy = -1; dy <= 1 && !near; dy++) {
                    for (int dx = -1; dx <= 1 && !near; dx++) {
                        int yy = Math.min(H - 1, Math.max(0, sy + dy)), xx = Math.min(W - 1, Math.max(0, sx + dx));
                        near = out[y * zw + x] == rgb[yy * W + xx];
                    }
                }
                assertTrue("zoomed pixel " + x + "," + y, near);
            }
        }
    }

    private static int intField(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /** A BrowseScreen on a MicroEmulator device whose display is w x h (no emulator window). */
    private static BrowseScreen screen(final int w, final int h) {
        DeviceFactory.setDevice((Device) stub(Device.class, w, h));
        StringManager.getInstance("en").load("propertity");     // as MCU_D_Midlet does
        return new BrowseScreen();
    }

    /** Interface stand-in: ...Width/...Height give the display size, interfaces give stand-ins, the rest 0/false/null. */
    private static Object stub(Class<?> type, final int w, final int h) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            Class<?> r = m.getReturnType();
            // Every other int method returns 0 too, whatever it means.
            if (r == int.class) {
                return m.getName().endsWith("Width") ? w : m.getName().endsWith("Height") ? h : 0;
            }
            if (r == boolean.class) {
                return false;
            }
            if (r == UIFactory.class) {
                // a class, not a proxy: a proxy's static initialiser would load Alert, whose own
                // initialiser calls back into the half-initialised proxy
                return new UIFactory() {
                    public EventDispatcher createEventDispatcher(Display d) { return null; }
                    public AlertUI createAlertUI(Alert a) { return (AlertUI) stub(AlertUI.class, w, h); }
                    public CanvasUI createCanvasUI(Canvas c) { return (CanvasUI) stub(CanvasUI.class, w, h); }
                    public CommandUI createCommandUI(Command c) { return (CommandUI) stub(CommandUI.class, w, h); }
                    public FormUI createFormUI(Form f) { return null; }
                    public ListUI createListUI(List l) { return null; }
                    public TextBoxUI createTextBoxUI(TextBox t) { return null; }
                };
            }
            // Interfaces get another proxy of the same kind. Classes and arrays get null, and
            // Proxy throws NullPointerException for null from a method returning long, char or
            // another primitive.
            return r.isInterface() ? stub(r, w, h) : null;
        });
    }
}
