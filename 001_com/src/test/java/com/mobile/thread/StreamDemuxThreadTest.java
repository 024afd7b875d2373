/*
 * Checks that StreamDemuxThread turns a byte stream into framed decode units. Each test builds a
 * PS or HK stream, and demux feeds it in uneven pieces into SystemParam's callback buffer while
 * the thread runs, then parses the decoder buffer. Each unit there is 24 24 24 24, a 4-byte
 * big-endian length and a group. PS pictures become a 48-byte group header, a 20-byte block header
 * and the access unit; HK groups pass through byte for byte.
 */
package com.mobile.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mobile.util.DataBuffer;
import com.mobile.util.SystemParam;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import stubs.media.CameraStream;

/** StreamDemuxThread with the PS/HK demuxers, fed through SystemParam's buffers as RealPlayThread feeds them. */
public class StreamDemuxThreadTest {
    // hand-built PS pieces: pack header, PSM with VIDEO_INFO 176x144, I and P pictures
    private static final byte[] PACK = hex("000001BA 4400040004 01 0186A3 F8");
    private static final byte[] PSM = hex("000001BC 002E E0FF 0010 400E484B0001181080000000FFFFFFFF"
            + "0014 1BE00010 420E00003021 00B0 0090 0100 0000 1C21 46967050");
    private static final byte[] I_AU = hex("00000001 6742C00BABAB 00000001 68CE3C80 00000001 6588A5A5A5");
    private static final byte[] P_AU = hex("00000001 419AA5A5A5A5");

    /**
     * Both static buffers are replaced and initialised before every test, so no bytes from an
     * earlier test's thread remain in them.
     */
    @Before
    public void setUp() {
        DataBuffer callBack = new DataBuffer();
        DataBuffer decoder = new DataBuffer();
        callBack.Init();
        decoder.Init();
        SystemParam.setCallBackBuffer(callBack);
        SystemParam.setDecoderBuffer(decoder);
    }

    @Test
    public void psStreamGivesOneUnitPerPictureAfterGarbageAndSplitReads() throws Exception {
        CameraStream camera = new CameraStream(90, null, null);
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(camera.fileHeader());
        // This is a 5-byte video PES whose body holds a pack start code, sent before any picture;
        // the assertions below require that no unit comes from it.
        s.write(hex("000001E0 0005 12 000001 BA"));  // garbage
        List<byte[]> aus = new ArrayList<byte[]>();
        for (int k = 0; k < CameraStream.KEY_INTERVAL + 2; k++) {
            s.write(camera.nextFrame());
            aus.add(camera.lastAccessUnit());
        }
        s.write(camera.nextFrame());                 // the last picture ends when the next begins

        List<byte[]> units = demux(90, s.toByteArray(), aus.size());
        assertEquals(aus.size(), units.size());
        for (int k = 0; k < aus.size(); k++) {
            byte[] g = units.get(k);
            byte[] au = aus.get(k);
            // Key pictures fall on k = 0 and k = KEY_INTERVAL, which with KEY_INTERVAL + 2
            // pictures are the first and second-to-last.
            boolean key = k % CameraStream.KEY_INTERVAL == 0;
            // A unit is a 48-byte group header, a 20-byte block header and the access unit, with
            // no PES bytes.
            assertEquals(48 + 20 + au.length, g.length);
            // Group fields are little-endian: the 4-byte value at offset 24 is 0x1001 for key
            // pictures and 0x1003 for the rest.
            assertEquals(key ? 0x1001 : 0x1003, le(g, 24, 4));
            assertEquals(0x1000, le(g, 12, 4));                  // is_audio 0x1000 + 0: video only
            assertEquals(CameraStream.WIDTH, le(g, 20, 2));
            assertEquals(CameraStream.HEIGHT, le(g, 22, 2));
            // BLOCK_HEADER: type, version, top_size, flags 0x15, qp 26, LFIdc 2, offsets 0, size
            assertEquals(key ? 4099 : 4100, le(g, 48, 2));
            assertArrayEquals(hex("0000 00000000 15000000 1A020000"), slice(g, 50, 14));
            assertEquals(au.length, le(g, 64, 4));
            assertArrayEquals(au, slice(g, 68, au.length));
        }
    }

    @Test
    public void psPictureInPesPacketsWithSameOrNoPtsAndAudioBetweenIsOneUnit() throws Exception {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        byte[] au = pad(I_AU, 100);
        s.write(PACK);
        s.write(PSM);
        s.write(pes(0, au, 0, 40));
        s.write(pes(0, au, 40, 40));                   // same PTS: same picture
        s.write(hex("000001C0 0004 80800000"));       // audio PES
        s.write(pes(-1, au, 80, au.length - 80));      // rest of the picture, no PTS
        s.write(PACK);
        s.write(pes(3600, P_AU, 0, P_AU.length));
        s.write(PACK);
        // The third picture only closes the second, which is why two units are awaited.
        s.write(pes(7200, P_AU, 0, P_AU.length));

        List<byte[]> units = demux(90, s.toByteArray(), 2);
        assertEquals(2, units.size());
        assertArrayEquals(au, slice(units.get(0), 68, au.length));
        assertEquals(68 + au.length, units.get(0).length);
        assertEquals(0x1001, le(units.get(0), 12, 4));            // is_audio 0x1000 + 1 after the audio PES
        assertEquals(0x1003, le(units.get(1), 24, 4));
    }

    @Test
    public void hkStreamGivesWholeGroups() throws Exception {
        CameraStream camera = new CameraStream(0x3C, null, null);
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.write(camera.fileHeader());
        s.write(hex("01000000 0000 0110"));           // garbage
        List<byte[]> groups = new ArrayList<byte[]>();
        for (int k = 0; k < CameraStream.KEY_INTERVAL + 2; k++) {
            groups.add(camera.nextFrame());
            s.write(groups.get(k));
        }
        List<byte[]> units = demux(0x3C, s.toByteArray(), groups.size());
        assertEquals(groups.size(), units.size());
        for (int k = 0; k < groups.size(); k++) {
            assertArrayEquals(groups.get(k), units.get(k));
        }
    }

    /** Runs the demux thread over the stream, fed in uneven pieces, and returns the groups of the decode units. */
    private static List<byte[]> demux(int dvrType, byte[] stream, int expected) throws Exception {
        StreamDemuxThread demux = new StreamDemuxThread();
        assertTrue(demux.Init((byte) dvrType));
        new Thread(demux).start();
        // Piece sizes follow n * 7 % 1500 + 1, giving 1, 8, 57, 400, 1301, 108 and so on, always 1
        // to 1500, so headers and start codes get cut across reads.
        for (int off = 0, n = 1; off < stream.length; off += n, n = n * 7 % 1500 + 1) {
            n = Math.min(n, stream.length - off);
            SystemParam.getCallBackBuffer().FillData(stream, off, n);
            Thread.sleep(2);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<byte[]> units = new ArrayList<byte[]>();
        // Polls every 20 ms until the expected count is parsed or 5 seconds pass; on timeout the
        // caller's size check fails.
        for (long end = System.currentTimeMillis() + 5000; units.size() < expected
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            byte[] b = new byte[SystemParam.getDecoderBuffer().GetBytesInBuffer()];
            out.write(b, 0, SystemParam.getDecoderBuffer().ReadData(b, 0, b.length));
            // Units are reparsed from all output gathered so far, since one unit can arrive across
            // several reads.
            units.clear();
            byte[] d = out.toByteArray();
            for (int i = 0; i + 8 <= d.length; ) {
                assertArrayEquals(hex("24242424"), slice(d, i, 4));
                // Unlike the group's fields, this length is big-endian: 00 00 01 2C gives 300.
                int len = (d[i + 4] & 0xFF) << 24 | (d[i + 5] & 0xFF) << 16 | (d[i + 6] & 0xFF) << 8 | d[i + 7] & 0xFF;
                units.add(slice(d, i + 8, len));
                i += 8 + len;
            }
        }
        demux.Release();
        return units;
    }

    /** One video PES packet with the given PTS (-1: none) carrying au[off .. off+len). */
    private static byte[] pes(int pts, byte[] au, int off, int len) {
        int h = pts < 0 ? 0 : 5;
        byte[] p = new byte[9 + h + len];
        // PES_packet_length counts the two flag bytes, the header-length byte, the PTS and the
        // payload. The PTS splits into 3, 15 and 15 bits, each followed by marker bit 1, so 3600
        // gives 21 00 01 1C 21.
        byte[] head = {0, 0, 1, (byte) 0xE0, (byte) ((3 + h + len) >> 8), (byte) (3 + h + len), (byte) 0x80,
            (byte) (pts < 0 ? 0 : 0x80), (byte) h, (byte) (0x21 | pts >> 29 & 0x0E), (byte) (pts >> 22),
            (byte) (pts >> 14 & 0xFE | 1), (byte) (pts >> 7), (byte) (pts << 1 & 0xFE | 1)};
        System.arraycopy(head, 0, p, 0, 9 + h);
        System.arraycopy(au, off, p, 9 + h, len);
        return p;
    }

    private static byte[] pad(byte[] au, int extra) {
        byte[] b = new byte[au.length + extra];
        System.arraycopy(au, 0, b, 0, au.length);
        for (int i = au.length; i < b.length; i++) {
            b[i] = (byte) (0x5A + i);
        }
        return b;
    }

    /**
     * Reads n bytes little-endian, starting from the last: 01 10 00 00 gives 0x1001.
     */
    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | b[off + i] & 0xFF;
        }
        return v;
    }

    private static byte[] slice(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }

    private static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
