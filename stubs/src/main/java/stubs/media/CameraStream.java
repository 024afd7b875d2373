/*
 * STAND-IN, not part of the product: the camera stream that the stand-in DVR (stubs.dvr) sends
 * on real play, in place of a real DVR's encoder. A picture (PNG, or a built-in test pattern)
 * panned a few pixels per frame, encoded by MiniH264Encoder and framed as MPEG-2 PS (DVR types
 * 90/91/32) or as HK groups (other types), byte layouts of shared/notes/media-path.md section 4.
 */
package stubs.media;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

public final class CameraStream {
    /** Picture size of the stream. */
    public static final int WIDTH = 176, HEIGHT = 144;
    /** Nominal frame rate (PTS step 90000 / FPS) and key-frame interval in frames. */
    public static final int FPS = 2, KEY_INTERVAL = 8;
    /** Most bytes per second stream() writes (the SDK passes on 5 KB/s). */
    public static final int BYTES_PER_SECOND = 4000;

    private static final int PAN = 16;               // the source is (WIDTH+PAN) x (HEIGHT+PAN)
    private static final int MAX_PES_PAYLOAD = 4000; // larger pictures go into several PES packets
    private static final int PTS_STEP = 90000 / FPS;

    private final int dvrType;
    private final boolean ps;
    private final int[] rgb;                         // source picture, (WIDTH+PAN) x (HEIGHT+PAN)
    private final MiniH264Encoder encoder = new MiniH264Encoder(WIDTH, HEIGHT);
    private final OutputStream dump;
    private int frameIndex;
    private byte[] lastAu;

    /** dvrType: 90/91/32 = PS stream, others = HK stream; picturePath (PNG) and dumpPath (Annex B copy) may be null. */
    public CameraStream(int dvrType, String picturePath, String dumpPath) {
        this.dvrType = dvrType;
        this.ps = dvrType == 90 || dvrType == 91 || dvrType == 32;
        this.rgb = loadSource(picturePath);
        try {
            this.dump = dumpPath == null ? null : new FileOutputStream(dumpPath);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot write " + dumpPath, e);
        }
    }

    /** The 40-byte file header sent in the real-play reply ("IMKH" for PS types, "4HKH" otherwise). */
    public byte[] fileHeader() {
        byte[] h = new byte[40];
        if (ps) {
            System.arraycopy("IMKH".getBytes(), 0, h, 0, 4);
            h[4] = 1;            // version 0x0101
            h[5] = 1;
            h[8] = 2;            // system_format 2: PS
            h[11] = 1;           // video format 0x0100: H.264
        } else {
            le32(h, 0, 0x484B4834);      // "4HKH"
            le16(h, 16, 1);              // nStreamType
            le16(h, 20, 1);              // nChannels
            le16(h, 22, 16);             // nBitsPerSample
            le32(h, 24, 8000);           // nSamplesPerSec
            le16(h, 28, WIDTH);
            le16(h, 30, HEIGHT);
        }
        return h;
    }

    /** Writes the media stream to out, at most BYTES_PER_SECOND and FPS, until a write fails (the socket closed) or the thread is interrupted. */
    public void stream(OutputStream out) throws IOException {
        try {
            while (true) {
                long start = System.currentTimeMillis();
                byte[] f = nextFrame();
                for (int off = 0; off < f.length; off += 1000) {
                    int n = Math.min(1000, f.length - off);
                    out.write(f, off, n);
                    out.flush();
                    Thread.sleep(n * 1000L / BYTES_PER_SECOND);
                }
                long rest = start + 1000 / FPS - System.currentTimeMillis();
                if (rest > 0) {
                    Thread.sleep(rest);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (dump != null) {
                dump.close();
            }
        }
    }

    /** Encodes the next picture and returns it framed (PS: pack [+ system header + PSM] + PES; HK: group with one block). */
    public byte[] nextFrame() {
        boolean key = frameIndex % KEY_INTERVAL == 0;
        byte[][] yuv = sourceYuv(rgb, frameIndex);
        int[][] planes = new int[3][];
        for (int p = 0; p < 3; p++) {
            planes[p] = new int[yuv[p].length];
            for (int i = 0; i < yuv[p].length; i++) {
                planes[p][i] = yuv[p][i] & 0xFF;
            }
        }
        byte[] au = encoder.encode(planes[0], planes[1], planes[2], key);
        lastAu = au;
        if (dump != null) {
            try {
                dump.write(au);
                dump.flush();
            } catch (IOException e) {
                throw new IllegalStateException("dump failed", e);
            }
        }
        long pts = (long) frameIndex * PTS_STEP;
        byte[] framed = ps ? psFrame(au, key, pts) : hkFrame(au, key, frameIndex, (int) pts);
        frameIndex++;
        return framed;
    }

    /** The H.264 access unit (Annex B, 4-byte start codes; SPS and PPS before key pictures) of the last nextFrame(). */
    public byte[] lastAccessUnit() {
        return lastAu;
    }

    /** The encoder's reconstruction of the last nextFrame() picture, i.e. what a decoder outputs: {Y, U, V}, 176x144 4:2:0. */
    public byte[][] lastDecodedYuv() {
        int[][] r = encoder.reference();
        byte[][] o = new byte[3][];
        for (int p = 0; p < 3; p++) {
            o[p] = new byte[r[p].length];
            for (int i = 0; i < r[p].length; i++) {
                o[p][i] = (byte) r[p][i];
            }
        }
        return o;
    }

    /** The source picture of frame frameIndex (picturePath null = test pattern) as {Y, U, V}, 176x144 4:2:0, BT.601. */
    public static byte[][] sourceYuv(String picturePath, int frameIndex) {
        return sourceYuv(loadSource(picturePath), frameIndex);
    }

    // ------------------------------------------------------------------ picture

    private static byte[][] sourceYuv(int[] rgb, int frameIndex) {
        int sw = WIDTH + PAN;
        int ox = triangle(2 * frameIndex), oy = triangle(frameIndex);
        byte[] y = new byte[WIDTH * HEIGHT];
        byte[] u = new byte[WIDTH * HEIGHT / 4];
        byte[] v = new byte[WIDTH * HEIGHT / 4];
        for (int j = 0; j < HEIGHT; j += 2) {
            for (int i = 0; i < WIDTH; i += 2) {
                int su = 0, sv = 0;
                for (int k = 0; k < 4; k++) {
                    int x = i + (k & 1), yy = j + (k >> 1);
                    int c = rgb[(yy + oy) * sw + x + ox];
                    int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                    y[yy * WIDTH + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    su += ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    sv += ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                }
                u[(j / 2) * (WIDTH / 2) + i / 2] = (byte) ((su + 2) >> 2);
                v[(j / 2) * (WIDTH / 2) + i / 2] = (byte) ((sv + 2) >> 2);
            }
        }
        return new byte[][] {y, u, v};
    }

    /** Pan offset 0..PAN..0 along a triangle wave. */
    private static int triangle(int t) {
        int m = t % (2 * PAN);
        return m <= PAN ? m : 2 * PAN - m;
    }

    /** The picture scaled to cover (WIDTH+PAN) x (HEIGHT+PAN), centre-cropped, as RGB; or the test pattern. */
    private static int[] loadSource(String picturePath) {
        int sw = WIDTH + PAN, sh = HEIGHT + PAN;
        int[] out = new int[sw * sh];
        if (picturePath == null) {
            for (int y = 0; y < sh; y++) {
                for (int x = 0; x < sw; x++) {
                    out[y * sw + x] = testPattern(x, y, sw, sh);
                }
            }
            return out;
        }
        BufferedImage src;
        try {
            src = ImageIO.read(new File(picturePath));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read picture " + picturePath, e);
        }
        if (src == null) {
            throw new IllegalArgumentException("not a picture: " + picturePath);
        }
        double scale = Math.max(sw / (double) src.getWidth(), sh / (double) src.getHeight());
        int dw = (int) Math.ceil(src.getWidth() * scale), dh = (int) Math.ceil(src.getHeight() * scale);
        BufferedImage dst = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(src, (sw - dw) / 2, (sh - dh) / 2, dw, dh, null);
        g.dispose();
        dst.getRGB(0, 0, sw, sh, out, 0, sw);
        return out;
    }

    /** Built-in picture: colour bars, a grey ramp, a checkerboard and a ring. */
    private static int testPattern(int x, int y, int sw, int sh) {
        int[] bars = {0xC0C0C0, 0xC0C000, 0x00C0C0, 0x00C000, 0xC000C0, 0xC00000, 0x0000C0, 0x101010};
        if (y < sh / 2) {
            int dx = x - sw * 3 / 4, dy = y - sh / 4;
            int d2 = dx * dx + dy * dy;
            if (d2 >= 18 * 18 && d2 < 26 * 26) {
                return 0xFFFFFF;
            }
            return bars[x * bars.length / sw];
        }
        if (y < sh * 3 / 4) {
            int g = x * 255 / (sw - 1);
            return (g << 16) | (g << 8) | g;
        }
        return (((x / 8) + (y / 8)) & 1) == 0 ? 0xF0F0F0 : 0x202020;
    }

    // ------------------------------------------------------------------ PS framing

    private byte[] psFrame(byte[] au, boolean key, long pts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(au.length + 200);
        // pack header: SCR = pts, mux_rate 25000, no stuffing
        long scr = pts;
        o.write(0); o.write(0); o.write(1); o.write(0xBA);
        o.write((int) (0x44 | ((scr >> 27) & 0x38) | ((scr >> 28) & 0x03)));
        o.write((int) ((scr >> 20) & 0xFF));
        o.write((int) (((scr >> 12) & 0xF8) | 0x04 | ((scr >> 13) & 0x03)));
        o.write((int) ((scr >> 5) & 0xFF));
        o.write((int) (((scr << 3) & 0xF8) | 0x04));
        o.write(0x01);
        o.write(0x01); o.write(0x86); o.write(0xA3);
        o.write(0xF8);
        if (key) {
            byte[] sys = {0, 0, 1, (byte) 0xBB, 0, 9, (byte) 0x80, (byte) 0xC3, 0x51, 0, (byte) 0xE1, (byte) 0xFF,
                (byte) 0xE0, (byte) 0xE0, (byte) 0x80};
            o.write(sys, 0, sys.length);
            byte[] psm = psm();
            o.write(psm, 0, psm.length);
        }
        for (int off = 0; off < au.length; off += MAX_PES_PAYLOAD) {
            int n = Math.min(MAX_PES_PAYLOAD, au.length - off);
            int len = 3 + 5 + n;
            o.write(0); o.write(0); o.write(1); o.write(0xE0);
            o.write(len >> 8); o.write(len & 0xFF);
            o.write(0x80); o.write(0x80); o.write(5);
            o.write((int) (0x21 | ((pts >> 29) & 0x0E)));
            o.write((int) ((pts >> 22) & 0xFF));
            o.write((int) (((pts >> 14) & 0xFE) | 1));
            o.write((int) ((pts >> 7) & 0xFF));
            o.write((int) (((pts << 1) & 0xFE) | 1));
            o.write(au, off, n);
        }
        return o.toByteArray();
    }

    /** Program stream map: HIK_PRIV_DATA (0x40), and VIDEO_INFO (0x42) for the H.264 entry; CRC_32 at the end. */
    private static byte[] psm() {
        int timeInfo = PTS_STEP;
        byte[] m = {0, 0, 1, (byte) 0xBC, 0, 0x2E, (byte) 0xE0, (byte) 0xFF, 0, 0x10,
            0x40, 0x0E, 0x48, 0x4B, 0, 1, 0x18, 0x10, (byte) 0x80, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0, 0x14,
            0x1B, (byte) 0xE0, 0, 0x10,
            0x42, 0x0E, 0, 0, 0x30, 0x21, (byte) (WIDTH >> 8), (byte) WIDTH, (byte) (HEIGHT >> 8), (byte) HEIGHT, 0x01, 0, 0,
            (byte) (timeInfo >> 15), (byte) (timeInfo >> 7), (byte) ((timeInfo << 1) | 1),
            0, 0, 0, 0};
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < m.length - 4; i++) {
            crc ^= (m[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        m[m.length - 4] = (byte) (crc >>> 24);
        m[m.length - 3] = (byte) (crc >>> 16);
        m[m.length - 2] = (byte) (crc >>> 8);
        m[m.length - 1] = (byte) crc;
        return m;
    }

    // ------------------------------------------------------------------ HK framing

    private static byte[] hkFrame(byte[] au, boolean key, int frameNum, int time) {
        byte[] g = new byte[48 + 20 + au.length];
        le32(g, 0, 1);                       // start code
        le32(g, 4, frameNum);
        le32(g, 8, time);
        le32(g, 12, 0x1000);                 // is_audio 0x1000 + 0
        le32(g, 16, 0x1000 + 1);             // block_number
        le16(g, 20, WIDTH);
        le16(g, 22, HEIGHT);
        le32(g, 24, key ? 0x1001 : 0x1003);  // picture_mode
        le32(g, 28, 0x1000 + FPS);           // frame_rate
        // BLOCK_HEADER
        le16(g, 48, key ? 4099 : 4100);      // type I / P
        le32(g, 56, 0x15);                   // flags: NAL (0x10) | QP 0..51 tables (0x04) | 6-tap MC (0x01)
        g[60] = (byte) MiniH264Encoder.QP;   // qp: 26 + pic_init_qp_minus26 (0)
        g[61] = 2;                           // LFIdc: standard deblocking
        le32(g, 64, au.length);
        System.arraycopy(au, 0, g, 68, au.length);
        return g;
    }

    private static void le16(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] b, int off, int v) {
        le16(b, off, v);
        le16(b, off + 2, v >> 16);
    }
}
