/*
 * Walks a buffer of tagged descriptors and unpacks the known tags into the caller's stream info
 * object. Each descriptor is a tag byte, a length byte and a body, and the loop advances by the
 * length plus two. Tags 0x40 to 0x45 read bit fields at fixed offsets, and any other tag is
 * skipped by its length. A descriptor too short for its fields, or a 0x40 descriptor with the
 * wrong marker or version, stops the walk at that descriptor's start. Fields of descriptors that
 * are not present keep their previous values.
 */
package com.mobile.sdk.psdemux;

/**
 * Ps Packet解析
 * PS包格式
 * DATA
 * |HIK_PRIV_DATA|DEV_CHAN_INFO|VIDEO_INFO|AUDIO_INFO|HIK_DRAWFRAME|EXTRA_INFO
 */
public final class PsPacketParser {

    /**
     * 解析ps包
     *
     * @param data 包
     * @param in_pos 位置
     * @param in_len 数据大小
     * @param device_flag 设备标志（未使用）
     * @param stream_info 解析结果
     * @return 已解析的字节数
     * */
    final int parseStreamPackets(byte[] data, int in_pos, int in_len, int device_flag, HIK_STREAM_INFO stream_info) {
        int cont_len, desc_len;
        int off;
        // Bounds reads by both the declared length and the real array end, so avail never counts
        // bytes past the array.
        int limit = Math.min(in_len, data.length - in_pos);
        // off is the start of the current descriptor. After a descriptor whose declared length
        // runs past in_len, off can exceed in_len, which is why the result is clamped at the end.
        for (off = 0; off < in_len; off += cont_len) {
            int avail = limit - off;
            // Two bytes are needed for the tag and the length byte. With fewer left, the walk ends
            // with off at the leftover bytes, so they are not counted as parsed.
            if (avail < 2) {
                break;
            }
            switch (data[in_pos + off]) {
                case 0x40: // HIK_PRIV_DATA
                    int hik_off = in_pos + off;
                    // Reading the length byte before the size check is covered by the avail of at
                    // least two checked above.
                    desc_len = ByteUtils.unsignedInt(data[hik_off + 1]);
                    if (avail < 6) {
                        // -1 is the stop signal tested after the switch. The loop exits before off
                        // += cont_len runs, so the returned count ends at this descriptor's start.
                        cont_len = -1;
                        break;
                    }
                    int hik_flag = (ByteUtils.unsignedInt(data[hik_off + 2]) << 8) + ByteUtils.unsignedInt(data[hik_off + 3]);
                    int hik_version = (ByteUtils.unsignedInt(data[hik_off + 4]) << 8) + ByteUtils.unsignedInt(data[hik_off + 5]);
                    HIK_GLOBAL_TIME_INFO glb_time = stream_info.glb_time;
                    // Only marker 0x484B with version 0 or 1 is accepted. Anything else clears
                    // is_hik_stream and stops the walk.
                    if (hik_flag == 0x484B && hik_version <= 1) {
                        if (avail < 12) {
                            cont_len = -1;
                            break;
                        }
                        stream_info.is_hik_stream = 1;
                        // Byte 6 is the year offset from 2000 and the high nibble of byte 7 is the
                        // month. After that come 5 bits of date, 5 of hour, 6 of minute, 6 of
                        // second and 10 of millisecond across bytes 7 to 11.
                        glb_time.year = 2000 + ByteUtils.unsignedInt(data[hik_off + 6]);
                        glb_time.month = ByteUtils.unsignedInt(data[hik_off + 7]) >> 4;
                        // For example, byte 7 = 0x35 and byte 8 = 0x80 give month 3, date ((0x35
                        // << 1) + 1) & 0x1f = 0x6B & 0x1f = 11, and hour 0.
                        glb_time.date = (((ByteUtils.unsignedInt(data[hik_off + 7]) << 1) + (ByteUtils.unsignedInt(data[hik_off + 8]) >> 7)) & 0x1f);
                        glb_time.hour = ((ByteUtils.unsignedInt(data[hik_off + 8]) >> 2) & 0x1f);
                        // The & applies after the +, so the mask keeps the low 2 bits of byte 8
                        // above the high 4 bits of byte 9.
                        glb_time.minute = ((ByteUtils.unsignedInt(data[hik_off + 8]) << 4) + (ByteUtils.unsignedInt(data[hik_off + 9]) >> 4) & 0x3f);
                        glb_time.second = ((ByteUtils.unsignedInt(data[hik_off + 9]) << 2) + (ByteUtils.unsignedInt(data[hik_off + 10]) >> 6)) & 0x3f;
                        // The 10-bit mask keeps bits 4 to 0 of byte 10 above the top 5 bits of
                        // byte 11. The low 3 bits of byte 11 go to encrypt_type.
                        glb_time.msecond = (((ByteUtils.unsignedInt(data[hik_off + 10]) << 5) + (ByteUtils.unsignedInt(data[hik_off + 11]) >> 3)) & 0x3ff);
                        stream_info.encrypt_type = ByteUtils.unsignedInt(data[hik_off + 11]) & 0x7;
                        cont_len =  desc_len + 2;
                    } else {
                        stream_info.is_hik_stream = 0;
                        cont_len =  -1;
                    }
                    break;

                case 0x41: // DEV_CHAN_INFO
                    int dev_off = in_pos + off;
                    desc_len = ByteUtils.unsignedInt(data[dev_off + 1]);
                    if (avail < 4) {
                        cont_len = -1;
                        break;
                    }
                    int dev_hik_flag = (ByteUtils.unsignedInt(data[dev_off + 2]) << 8) + ByteUtils.unsignedInt(data[dev_off + 3]);
                    int chan_size = 16;
                    // A wrong marker is not an error here: the descriptor is skipped by its length
                    // and parsing goes on.
                    if (dev_hik_flag != 0x484B) {
                        cont_len = desc_len + 2;
                        break;
                    }
                    // Requires the 4 header bytes plus 16 id bytes within avail, and a destination
                    // array of at least 16 bytes, before copying into dev_chan_id.
                    if (avail < 4 + chan_size || chan_size > stream_info.dev_chan_id.length) {
                        cont_len = -1;
                        break;
                    }
                    System.arraycopy(data, dev_off + 4, stream_info.dev_chan_id, 0, chan_size);
                    stream_info.dev_chan_id_flg = 1;
                    cont_len = desc_len + 2;
                    break;

                case 0x42: // VIDEO_INFO
                    HIK_VIDEO_INFO video_info = stream_info.video_info;
                    int video_off = in_pos + off;
                    desc_len = ByteUtils.unsignedInt(data[video_off + 1]);
                    // Bytes 2 to 15 are read at fixed offsets, and the check uses avail rather
                    // than desc_len.
                    if (avail < 16) {
                        cont_len = -1;
                        break;
                    }
                    video_info.encoder_version = (ByteUtils.unsignedInt(data[video_off + 2]) << 8) + ByteUtils.unsignedInt(data[video_off + 3]);
                    // Byte 4 holds the year offset from 2000 in its top 7 bits. Its low bit and
                    // the top 3 bits of byte 5 form the month, and the low 5 bits of byte 5 form
                    // the date.
                    video_info.encoder_year = (ByteUtils.unsignedInt(data[video_off + 4]) >> 1) + 2000;
                    video_info.encoder_month = (((ByteUtils.unsignedInt(data[video_off + 4]) & 0x1) << 3) +
                                                  (ByteUtils.unsignedInt(data[video_off + 5]) >> 5)) & 0xf;
                    video_info.encoder_date = ByteUtils.unsignedInt(data[video_off + 5]) & 0x1f;
                    video_info.width_orig = (ByteUtils.unsignedInt(data[video_off + 6]) << 8) + ByteUtils.unsignedInt(data[video_off + 7]);
                    video_info.height_orig = (ByteUtils.unsignedInt(data[video_off + 8]) << 8) + ByteUtils.unsignedInt(data[video_off + 9]);
                    // Byte 10 packs interlace in bit 7, b_frame_num in bits 6 and 5, use_e_frame
                    // in bit 3 and max_ref_num in bits 2 to 0.
                    video_info.interlace = ByteUtils.unsignedInt(data[video_off + 10]) >> 7;
                    video_info.b_frame_num = (ByteUtils.unsignedInt(data[video_off + 10]) >> 5) & 0x3;
                    video_info.use_e_frame = (ByteUtils.unsignedInt(data[video_off + 10]) >> 3) & 0x1;
                    video_info.max_ref_num = ByteUtils.unsignedInt(data[video_off + 10]) & 0x7;
                    // From byte 11, the top 3 bits give watermark_type and bit 4 gives
                    // deinterlace. Byte 12 is not read.
                    video_info.watermark_type = (ByteUtils.unsignedInt(data[video_off + 11]) >> 5);
                    video_info.deinterlace = (ByteUtils.unsignedInt(data[video_off + 11]) & 0x10) >> 4;
                    // Byte 13, byte 14 and the top 7 bits of byte 15 form a 23-bit value. For
                    // example, 0x00, 0x01 and 0x02 give 128 + 1 = 129, and fixed_frame_rate, taken
                    // from the low bit of byte 15, is 0.
                    video_info.time_info = (ByteUtils.unsignedInt(data[video_off + 13]) << 15) + (ByteUtils.unsignedInt(data[video_off + 14]) << 7)
                                            + (ByteUtils.unsignedInt(data[video_off + 15]) >> 1);
                    video_info.fixed_frame_rate = ByteUtils.unsignedInt(data[video_off + 15]) & 0x1;
                    cont_len = desc_len + 2;
                    break;

                case 0x43: // AUDIO_INFO
                    HIK_AUDIO_INFO audio_info = stream_info.audio_info;
                    int audio_off = in_pos + off;
                    desc_len = ByteUtils.unsignedInt(data[audio_off + 1]);
                    if (avail < 11) {
                        cont_len = -1;
                        break;
                    }
                    // frame_len is a big-endian 16-bit value, and audio_num takes only the low bit
                    // of byte 4.
                    audio_info.frame_len = (ByteUtils.unsignedInt(data[audio_off + 2]) << 8) + ByteUtils.unsignedInt(data[audio_off + 3]);
                    audio_info.audio_num = ByteUtils.unsignedInt(data[audio_off + 4]) & 0x1;
                    // Byte 5, byte 6 and the top 6 bits of byte 7 form a 22-bit value. For
                    // example, 0x00, 0xAC and 0x44 give 172 * 64 + 17 = 11025. bit_rate uses the
                    // same layout in bytes 8 to 10.
                    audio_info.sample_rate = (ByteUtils.unsignedInt(data[audio_off + 5]) << 14) + (ByteUtils.unsignedInt(data[audio_off + 6]) << 6)
                                            + (ByteUtils.unsignedInt(data[audio_off + 7]) >> 2);
                    audio_info.bit_rate = (ByteUtils.unsignedInt(data[audio_off + 8]) << 14) + (ByteUtils.unsignedInt(data[audio_off + 9]) << 6)
                                           + (ByteUtils.unsignedInt(data[audio_off + 10]) >> 2);
                    cont_len = desc_len + 2;
                    break;

                case 0x44: // HIK_DRAWFRAME
                    // Writes into the same video_info object as tag 0x42, so the clip fields sit
                    // beside the encoder fields. play_clip is only ever set to 1 in this method.
                    HIK_VIDEO_INFO play_info = stream_info.video_info;
                    int play_off = in_pos + off;
                    desc_len = ByteUtils.unsignedInt(data[play_off + 1]);
                    if (avail < 10) {
                        cont_len = -1;
                        break;
                    }
                    play_info.play_clip = 1;
                    play_info.start_pos_x = (ByteUtils.unsignedInt(data[play_off + 2]) << 8) + ByteUtils.unsignedInt(data[play_off + 3]);
                    // start_pos_y is 14 bits: the low 7 bits of byte 4 above the top 7 bits of
                    // byte 5, unlike x, width and height, which are plain 16-bit values.
                    play_info.start_pos_y = ((ByteUtils.unsignedInt(data[play_off + 4]) & 0x7f)<<7) + (ByteUtils.unsignedInt(data[play_off + 5]) >> 1);
                    play_info.width_play = (ByteUtils.unsignedInt(data[play_off + 6]) << 8) + ByteUtils.unsignedInt(data[play_off + 7]);
                    play_info.height_play = (ByteUtils.unsignedInt(data[play_off + 8]) << 8) + ByteUtils.unsignedInt(data[play_off + 9]);
                    cont_len =  desc_len + 2;
                    break;

                case 0x45: // EXTRA_INFO
                    int extra_off = in_pos + off;
                    // frame_num starts at 0, so a descriptor with a zero video type resets
                    // video_info.frame_num to 0.
                    int frame_num = 0;
                    desc_len = ByteUtils.unsignedInt(data[extra_off + 1]);
                    if (avail < 4) {
                        cont_len = -1;
                        break;
                    }
                    int v_type = ByteUtils.unsignedInt(data[extra_off + 2]);
                    int a_type = ByteUtils.unsignedInt(data[extra_off + 3]);
                    // A zero type byte leaves that stream_type unchanged. Only a nonzero video
                    // type needs the 4-byte frame number, hence the extra length check.
                    if (v_type != 0) {
                        if (avail < 8) {
                            cont_len = -1;
                            break;
                        }
                        stream_info.video_info.stream_type = v_type;
                        // The frame number is big-endian 32-bit, so a top byte of 0x80 or more
                        // yields a negative int.
                        frame_num = (ByteUtils.unsignedInt(data[extra_off + 4]) << 24) | (ByteUtils.unsignedInt(data[extra_off + 5]) << 16)
                                | (ByteUtils.unsignedInt(data[extra_off + 6]) << 8)  | (ByteUtils.unsignedInt(data[extra_off + 7]));
                    }
                    if (a_type != 0) {
                        stream_info.audio_info.stream_type = a_type;
                    }
                    stream_info.video_info.frame_num = frame_num;
                    cont_len =  desc_len + 2;
                    break;

                // Any other tag is skipped by its length byte without reading its body.
                default:cont_len =  ByteUtils.unsignedInt(data[in_pos + off + 1]) + 2;break;
            }

            if (cont_len < 0) {
                break;
            }
        }
        // For example, with in_len 10 and a first descriptor whose length byte is 20, off becomes
        // 22, so 10 is returned and the whole input counts as parsed.
        return Math.min(off, in_len);
    }

}
