/*
 * Rebuilds whole H.264 frames from a program stream that arrives in arbitrary chunks. Process
 * walks the start codes: pack headers and end codes are skipped, a PSM flushes the pending frame
 * and then updates m_oStreamInfo through PsPacketParser, and video PES payloads are appended
 * behind a 20-byte gap in init_out_buffer. outputFrame classifies the collected data by its first
 * slice, fills the gap with a block header and hands the buffer to the callback. Sync, frame and
 * PTS state persist in fields across calls, so each instance serves one stream and PSDEMUX_Create
 * must succeed first.
 */
package com.mobile.sdk.psdemux;

/**
 * PS流分解: 从MPEG-2 PS流中取出视频帧
 * 
 * 每输出一帧图像: 20字节BLOCK_HEADER(小端) + 该帧的H.264数据(Annex-B),
 * 视频PES的PTS改变或收到PSM时, 当前帧结束并输出
 */
public class PSDEMUX {
    private PSDEMUX_Interface m_oCallBack = null;
    private PsPacketParser m_oParser = new PsPacketParser();
    private HIK_STREAM_INFO m_oStreamInfo = null;// 流信息, PSM只在关键帧前出现, 需一直保留
    private PSDEMUX_DATA_OUTPUT m_oOutput = new PSDEMUX_DATA_OUTPUT();

    private boolean m_bSync = false;// 是否已找到包头00 00 01 BA
    private int m_iFrameLen = 0;// 当前帧已收集的数据长度(不含BLOCK_HEADER)
    private boolean m_bFrameOver = false;// 当前帧超过max_frame_size, 丢弃
    private boolean m_bHavePts = false;
    private long m_lFramePts = 0;
    private int m_iFrameNum = 0;
    /**
     * Bit mask: 0x01 from creation, 0x02 added on the first audio PES and never cleared.
     */
    private int m_iStreamMode = 0x01;
    private int m_iBitPos = 0;// 读slice头用的位位置
    private int m_iBitEnd = 0;

    public int PSDEMUX_Create(PSDEMUX_PARAM p, PSDEMUX_Interface cb) {
        // max_frame_size must exceed the 20-byte header, and the buffer must hold it, since frames
        // are assembled in place.
        if (p == null || cb == null || p.max_frame_size <= 20
                || p.init_out_buffer == null
                || p.init_out_buffer.length < p.max_frame_size) {
            return 0;
        }
        m_oCallBack = cb;
        m_oStreamInfo = new HIK_STREAM_INFO();
        m_bSync = false;
        m_iFrameLen = 0;
        m_bFrameOver = false;
        m_bHavePts = false;
        m_iFrameNum = 0;
        m_iStreamMode = 0x01;
        return 1;
    }

    /**
     * 处理input_buf[0..input_len), 处理所有完整的包, 未处理的尾部长度放入unprocessed_len
     * 
     * @return 1 有数据被处理, 0x80000001 需要更多数据
     */
    public int PSDEMUX_Process(PSDEMUX_PROCESS_PARAM pp, PSDEMUX_PARAM p) {
        byte[] b = pp.input_buf;
        int end = pp.input_len;
        int pos = 0;
        while (true) {
            if (!m_bSync) {
                // 跳过文件头及无效数据, 找包头
                while (pos + 4 <= end
                        && (b[pos] != 0 || b[pos + 1] != 0 || b[pos + 2] != 1 || b[pos + 3] != (byte) 0xBA)) {
                    pos++;
                }
                // With under 4 bytes left, up to 3 are kept as unprocessed so a start code split
                // across calls is still found.
                if (pos + 4 > end) {
                    break;
                }
                m_bSync = true;
            }
            if (pos + 4 > end) {
                break;
            }
            if (b[pos] != 0 || b[pos + 1] != 0 || b[pos + 2] != 1) {
                m_bSync = false;
                continue;
            }
            int code = b[pos + 3] & 0xFF;
            if (code == 0xBA) {// pack header
                if (pos + 14 > end) {
                    break;
                }
                int len;
                // MPEG-2 pack header: 14 bytes plus the stuffing count in the low 3 bits of byte
                // 13, e.g. 0xFA gives 16.
                if ((b[pos + 4] & 0xC0) == 0x40) {
                    len = 14 + (b[pos + 13] & 0x07);
                } else if ((b[pos + 4] & 0xF0) == 0x20) {
                    len = 12;// MPEG-1
                } else {
                    m_bSync = false;
                    pos += 4;
                    continue;
                }
                if (pos + len > end) {
                    break;
                }
                pos += len;
                continue;
            }
            if (code == 0xB9) {// end code
                pos += 4;
                continue;
            }
            if (code < 0xB9) {
                m_bSync = false;
                continue;
            }
            if (pos + 6 > end) {
                break;
            }
            // total includes the 6 bytes of start code and length, e.g. a length of 0x07EC gives
            // 2034.
            int total = 6 + (((b[pos + 4] & 0xFF) << 8) | (b[pos + 5] & 0xFF));
            if (total == 6) {
                m_bSync = false;
                pos += 4;
                continue;
            }
            if (pos + total > end) {
                break;
            }
            if (code == 0xBC) {// PSM: 关键帧开始
                // Flushing before parsePsm lets the finished frame be classified and emitted ahead
                // of the descriptor update.
                outputFrame(p);
                parsePsm(b, pos, total);
            } else if (code >= 0xE0 && code <= 0xEF) {
                videoPes(b, pos, total, p);
            } else if (code >= 0xC0 && code <= 0xDF) {
                m_iStreamMode |= 0x02;
            }
            pos += total;
        }
        pp.unprocessed_len = end - pos;
        return pos > 0 ? 1 : 0x80000001;
    }

    private static int be16(byte[] b, int pos) {
        return ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF);
    }

    // PSM: 全局描述子一次, 每个基本流的描述子各一次
    private void parsePsm(byte[] b, int pos, int total) {
        int end = pos + total - 4;// CRC_32
        if (pos + 12 > end) {
            return;
        }
        int pil = be16(b, pos + 8);
        if (pos + 12 + pil > end) {
            return;
        }
        m_oParser.parseStreamPackets(b, pos + 10, pil, 0, m_oStreamInfo);
        int e = pos + 12 + pil;
        int mapEnd = e + be16(b, pos + 10 + pil);
        if (mapEnd > end) {
            mapEnd = end;
        }
        // Each entry is stream_type, stream id, a 16-bit info length and its descriptors; e.g.
        // esil 10 advances e by 14.
        while (e + 4 <= mapEnd) {
            int esil = be16(b, e + 2);
            if (e + 4 + esil > mapEnd) {
                break;
            }
            m_oParser.parseStreamPackets(b, e + 4, esil, 0, m_oStreamInfo);
            e += 4 + esil;
        }
    }

    private void videoPes(byte[] b, int pos, int total, PSDEMUX_PARAM p) {
        if ((b[pos + 6] & 0xC0) != 0x80) {// 只处理MPEG-2 PES
            return;
        }
        // The payload follows the 9 fixed PES bytes plus PES_header_data_length more, e.g. a
        // length of 5 puts it at pos + 14.
        int start = pos + 9 + (b[pos + 8] & 0xFF);
        int end = pos + total;
        if (start > end) {
            return;
        }
        // When the PTS flag is set and the 5 PTS bytes are present, the 33-bit PTS is assembled
        // without its marker bits.
        if ((b[pos + 7] & 0x80) != 0 && pos + 14 <= end) {
            long pts = ((long) (b[pos + 9] & 0x0E) << 29) | ((b[pos + 10] & 0xFF) << 22)
                    | ((b[pos + 11] & 0xFE) << 14) | ((b[pos + 12] & 0xFF) << 7)
                    | ((b[pos + 13] & 0xFE) >> 1);
            if (!m_bHavePts || pts != m_lFramePts) {// 新的一帧
                outputFrame(p);
            }
            m_bHavePts = true;
            m_lFramePts = pts;
        }
        int len = end - start;
        // Once a frame overflows, its later payloads are dropped too and outputFrame discards it;
        // e.g. a limit of 1000 with 900 collected rejects 81 bytes.
        if (m_bFrameOver || 20 + m_iFrameLen + len > p.max_frame_size) {
            m_bFrameOver = true;
            return;
        }
        System.arraycopy(b, start, p.init_out_buffer, 20 + m_iFrameLen, len);
        m_iFrameLen += len;
    }

    // 输出当前帧, 然后清空
    private void outputFrame(PSDEMUX_PARAM p) {
        int len = m_iFrameLen;
        boolean bOver = m_bFrameOver;
        // Reset before any early return, so a discarded frame never leaks into the next one.
        m_iFrameLen = 0;
        m_bFrameOver = false;
        m_bHavePts = false;
        HIK_VIDEO_INFO vi = m_oStreamInfo.video_info;
        if (len == 0 || bOver || vi.width_orig == 0 || vi.height_orig == 0) {
            return;
        }
        byte[] o = p.init_out_buffer;
        int type = getFrameType(o, 20, 20 + len);
        if (type < 0) {
            return;
        }
        // BLOCK_HEADER: type, version, top_size, flags, qp, LFIdc, LFAlphaC0Offset, LFBetaOffset, size
        int blockType = (type == 3) ? 4099 : ((type == 1) ? 4100 : 4101);
        int flags = (vi.interlace != 0) ? 0x35 : 0x15;
        o[0] = (byte) blockType;
        o[1] = (byte) (blockType >>> 8);
        // Bytes 2..19 are cleared so nothing from the previous frame's header remains besides the
        // fields set below.
        for (int i = 2; i < 20; i++) {
            o[i] = 0;
        }
        o[8] = (byte) flags;
        o[12] = 26;
        o[13] = 2;
        // Little-endian payload length without the header, e.g. 0x011170 gives 0x70, 0x11, 0x01,
        // 0x00.
        o[16] = (byte) len;
        o[17] = (byte) (len >>> 8);
        o[18] = (byte) (len >>> 16);
        o[19] = (byte) (len >>> 24);

        vi.frame_num = m_iFrameNum++;
        m_oOutput.output_type = type;
        // The callback gets init_out_buffer itself, and later packets are copied into it, so the
        // data must be used before returning.
        m_oOutput.data_buffer = o;
        m_oOutput.data_len = 20 + len;
        m_oOutput.stream_mode = m_iStreamMode;
        m_oOutput.stream_info = m_oStreamInfo;
        m_oCallBack.PSStreamOutputCallBack(m_oOutput);
    }

    // 由第一个slice的NAL类型和slice_type得到帧类型: 3 I, 1 P, 0 B, -1 无图像
    private int getFrameType(byte[] b, int from, int to) {
        // Non-slice NAL units such as SPS, PPS or SEI are passed over until the first slice.
        for (int i = from; i + 3 < to; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                int nal = b[i + 3] & 0x1F;
                if (nal == 5) {
                    return 3;
                }
                if (nal == 1) {
                    m_iBitPos = (i + 4) * 8;
                    m_iBitEnd = to * 8;
                    readUe(b);// first_mb_in_slice
                    int st = readUe(b);
                    if (st < 0) {
                        return -1;
                    }
                    // slice_type 5..9 mean the same as 0..4: 0 and 3 give 1, 1 gives 0, and 2 and
                    // 4 give 3.
                    st %= 5;
                    if (st == 0 || st == 3) {
                        return 1;
                    }
                    return (st == 1) ? 0 : 3;
                }
                i += 2;
            }
        }
        return -1;
    }

    private int readUe(byte[] b) {
        // Exp-Golomb: count the zeros, skip the 1, then read that many bits; e.g. 00111 gives 3 +
        // 3 = 6.
        int zeros = 0;
        while (m_iBitPos < m_iBitEnd
                && ((b[m_iBitPos >> 3] >> (7 - (m_iBitPos & 7))) & 1) == 0) {
            m_iBitPos++;
            zeros++;
        }
        m_iBitPos++;
        // More than 16 zeros, or a code running past the end, gives -1, which getFrameType reports
        // as no picture.
        if (zeros > 16 || m_iBitPos + zeros > m_iBitEnd) {
            return -1;
        }
        int v = 0;
        for (int k = 0; k < zeros; k++) {
            v = (v << 1) | ((b[m_iBitPos >> 3] >> (7 - (m_iBitPos & 7))) & 1);
            m_iBitPos++;
        }
        return (1 << zeros) - 1 + v;
    }
}
