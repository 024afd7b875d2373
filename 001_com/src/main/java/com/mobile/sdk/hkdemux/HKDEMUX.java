/*
 * Splits a byte stream into groups and passes each complete video group, copied to
 * init_out_buffer, to the stored callback, so HKDEMUX_Create must succeed first. Process
 * resynchronises byte by byte past anything failing the group checks and stops at the first
 * incomplete header or group, reporting the tail for the caller to resend with more data.
 */
package com.mobile.sdk.hkdemux;

import com.mobile.sysconfig.ConstantValue;

/**
 * HK流分解: 跳过40字节文件头("4HKH"), 找出组(48字节组头 + block_num个块,
 * 每块为20字节BLOCK_HEADER + size字节数据), 每个完整的视频组原样输出
 */
public class HKDEMUX {
    private HKDEMUX_Interface m_oCallBack = null;
    /**
     * A single output object is reused for every callback, so its fields change with the next
     * group.
     */
    private HKDEMUX_DATA_OUTPUT m_oOutput = new HKDEMUX_DATA_OUTPUT();

    public int HKDEMUX_Create(HKDEMUX_PARAM p, HKDEMUX_Interface cb) {
        if (p == null || cb == null || p.max_block_num < 1
                || p.init_out_buffer == null
                || p.init_out_buffer.length < p.max_frame_size) {
            // Rejects settings under which a group of max_frame_size bytes could not fit in the
            // output buffer.
            return 0;
        }
        m_oCallBack = cb;
        return 1;
    }

    private static int le32(byte[] b, int pos) {
        return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8)
                | ((b[pos + 2] & 0xFF) << 16) | ((b[pos + 3] & 0xFF) << 24);
    }

    /**
     * 处理input_buf[0..input_len), 输出所有完整的组, 未处理的尾部长度放入unprocessed_len
     * 
     * @return 1 有数据被处理, 0x80000001 需要更多数据
     */
    public int HKDEMUX_Process(HKDEMUX_PROCESS_PARAM pp, HKDEMUX_PARAM p) {
        byte[] b = pp.input_buf;
        int end = pp.input_len;
        int pos = 0;
        while (end - pos >= 4) {
            // 文件头 HIKVISION_MEDIA_FILE_HEADER_STRU
            if (b[pos] == 0x34 && b[pos + 1] == 0x48 && b[pos + 2] == 0x4B && b[pos + 3] == 0x48) {
                if (end - pos < 40) {
                    break;
                }
                pos += 40;
                continue;
            }
            if (end - pos < 48) {
                break;
            }
            // The block count is the stored value minus 0x1000, e.g. 0x1003 gives 3.
            int n = le32(b, pos + 16) - 0x1000;
            int mode = le32(b, pos + 24);
            if (le32(b, pos) != 1 || n < 1 || n > p.max_block_num
                    || mode < ConstantValue.I_FRAME_MODE || mode > ConstantValue.AUDIO_P_FRAME_MODE
                    || (mode <= ConstantValue.BBP_FRAME_MODE && (le32(b, pos + 20) & 0xFFFF) == 0)) {
                // A failed header check is treated as false sync: the scan moves on by one byte.
                pos++;
                continue;
            }
            // 逐块计算组长度
            int q = pos + 48;
            boolean bBad = false;
            boolean bShort = false;
            for (int k = 0; k < n; k++) {
                if (q + 20 > end) {
                    bShort = true;
                    break;
                }
                int type = (b[q] & 0xFF) | ((b[q + 1] & 0xFF) << 8);
                int size = le32(b, q + 16);
                if (type < 4097 || type > 4101 || size < 0 || size > p.max_frame_size) {
                    bBad = true;
                    break;
                }
                q += 20 + size;
            }
            if (bBad) {
                pos++;
                continue;
            }
            if (bShort || q > end) {
                // An incomplete group is left unconsumed and retried once more data arrives.
                break;
            }
            int len = q - pos;
            // Non-video modes and groups longer than max_frame_size are consumed without output.
            if (mode <= ConstantValue.BBP_FRAME_MODE && len <= p.max_frame_size) {
                System.arraycopy(b, pos, p.init_out_buffer, 0, len);
                m_oOutput.data_buffer = p.init_out_buffer;
                m_oOutput.data_len = len;
                m_oCallBack.HKStreamOutputCallBack(m_oOutput);
            }
            pos = q;
        }
        // e.g. input_len 1000 with pos 952 leaves 48 bytes for the caller to move to the front of
        // the next input.
        pp.unprocessed_len = end - pos;
        // Returns 1 whenever bytes were consumed, even if no group was output.
        return pos > 0 ? 1 : 0x80000001;
    }
}
