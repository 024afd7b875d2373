/*
 * Demultiplexes the stream that RealPlayThread stores in the shared callback buffer and repacks
 * each frame into decode units for the shared decoder buffer. Init(byDevType) picks the PS demuxer
 * for device types 90, 91 and 32 and the HK demuxer otherwise, and run() branches on the same
 * stored type, so Init must come first. Each loop pass moves unconsumed bytes to the front of the
 * input buffer, appends up to 5120 more and passes them to the demuxer, with this object
 * registered as receiver of PSStreamOutputCallBack or HKStreamOutputCallBack. Release() stops the
 * loop through the exit flag.
 */
package com.mobile.thread;

import com.mobile.sdk.hkdemux.HKDEMUX;
import com.mobile.sdk.hkdemux.HKDEMUX_DATA_OUTPUT;
import com.mobile.sdk.hkdemux.HKDEMUX_Interface;
import com.mobile.sdk.hkdemux.HKDEMUX_PARAM;
import com.mobile.sdk.hkdemux.HKDEMUX_PROCESS_PARAM;
import com.mobile.sdk.psdemux.PSDEMUX;
import com.mobile.sdk.psdemux.PSDEMUX_DATA_OUTPUT;
import com.mobile.sdk.psdemux.PSDEMUX_Interface;
import com.mobile.sdk.psdemux.PSDEMUX_PARAM;
import com.mobile.sdk.psdemux.PSDEMUX_PROCESS_PARAM;
import com.mobile.sysconfig.ConstantValue;
import com.mobile.util.SystemParam;

// 流分解线程，是实现流分解的直接执行者
public class StreamDemuxThread implements Runnable, PSDEMUX_Interface,
		HKDEMUX_Interface {
	/**
	 * Capacity of the input buffer; the unprocessed tail plus one 5120-byte read must fit in these
	 * 131072 bytes or the tail is discarded.
	 */
	public static int MAX_PS_BUF_SIZE = 1024 * 128;
	/**
	 * Bytes requested from the callback buffer on each loop pass.
	 */
	public static int PER_FILLDATA_SIZE = 1024 * 5;
	/**
	 * Upper bound on a whole decode unit, 8-byte header included, in both callbacks; the unit
	 * array gets 8 bytes beyond it.
	 */
	public static int MAX_FRAME_SIZE = 1024 * 50;
	/**
	 * 4096, added to the is_audio and frame-rate fields of the PS info block.
	 */
	public static int CONST_NUMBER_BASE = 1024 * 4;

	/**
	 * The loop reads this only after the demuxer returns an accepted code, so a stop request waits
	 * for the current pass to finish.
	 */
	public volatile boolean m_bExitFlag = false;// 本线程退出标志，用于控制本线程中的while循环
	public volatile boolean m_bStreamDemuxTRunning = false;// 本线程运行标志，是实际值

	private PSDEMUX m_oPSDemux = null;
	private PSDEMUX_PARAM m_oPSDemux_Param = null;
	private PSDEMUX_PROCESS_PARAM m_oPSProcessParam = null;
	private HKDEMUX m_oHKDemux = null;
	private HKDEMUX_PARAM m_oHKDemux_Param = null;
	private HKDEMUX_PROCESS_PARAM m_oHKProcessParam = null;
	private byte[] m_byStreamDemuxInputBuf = null;
	private byte[] m_byDecodeUnitBuf = null;// 是一个含8+max_frame_size的byte数组
	/**
	 * Payload blocks appended to the pending PS unit; the unit is emitted when this reaches the
	 * block count of the current frame type.
	 */
	private int m_iCurrentBlockNum = 0;
	/**
	 * Bytes of the pending PS unit after its 8-byte header: the 48-byte info block plus payload
	 * appended so far; 48 means no payload is pending.
	 */
	private int m_iBytesInDecodeUnitBuf = 48;
	private byte m_byDevType = 0;

	/**
	 * Keeps the device type for run(); returns false if a buffer cannot be set up or the demuxer's
	 * create call does not return 1.
	 */
	public boolean Init(byte byDevType) {
		m_byDevType = byDevType;
		if (m_byDevType == 90 || m_byDevType == 91 || m_byDevType == 32) {
			return InitPSDemux();
		} else {
			return InitHKDemux();
		}
	}

	private boolean InitHKDemux() {
		m_oHKDemux = new HKDEMUX();
		m_oHKDemux_Param = new HKDEMUX_PARAM();
		m_oHKProcessParam = new HKDEMUX_PROCESS_PARAM();

		if (m_oHKDemux == null || m_oHKDemux_Param == null
				|| m_oHKProcessParam == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() crate HKDEMUX Fail");
			return false;
		}
		// 解码单位为8字节头+max_frame_size
		m_byDecodeUnitBuf = new byte[8 + MAX_FRAME_SIZE];
		if (m_byDecodeUnitBuf == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() Get Memory Fail");

			return false;
		}
		m_oHKDemux_Param.channel_num = 2;
		m_oHKDemux_Param.max_frame_size = MAX_FRAME_SIZE;
		m_oHKDemux_Param.max_block_num = 3;
		m_oHKDemux_Param.init_out_buffer = new byte[m_oHKDemux_Param.max_frame_size];
		if (m_oHKDemux_Param.init_out_buffer == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() Get Memory Fail");
			return false;
		}

		m_byStreamDemuxInputBuf = new byte[MAX_PS_BUF_SIZE];
		if (m_byStreamDemuxInputBuf == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() Get Memory Fail");
			return false;
		}

		// related param
		m_oHKProcessParam.input_buf = m_byStreamDemuxInputBuf;
		// With unprocessed_len 0 the first loop pass skips compaction and reads into offset 0.
		m_oHKProcessParam.input_len = PER_FILLDATA_SIZE;
		m_oHKProcessParam.unprocessed_len = 0;

		// This object is registered as the output callback; any result other than 1 fails Init.
		int result = m_oHKDemux.HKDEMUX_Create(m_oHKDemux_Param, this);
		if (result == 1)// 初始化成功
		{

		} else {

			System.out
					.println("MCUD->StreamDemuxThread::Init() PSDEMUX_Create Fail");
			return false;
		}

		return true;
	}

	private boolean InitPSDemux() {
		m_oPSDemux = new PSDEMUX();
		m_oPSDemux_Param = new PSDEMUX_PARAM();
		m_oPSProcessParam = new PSDEMUX_PROCESS_PARAM();

		if (m_oPSDemux == null || m_oPSDemux_Param == null
				|| m_oPSProcessParam == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() crate PSDEMUX Fail");
			return false;
		}
		// 解码单位为8字节头+max_frame_size
		m_byDecodeUnitBuf = new byte[8 + MAX_FRAME_SIZE];
		if (m_byDecodeUnitBuf == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() Get Memory Fail");
			return false;
		}
		// 初始化参数
		m_oPSDemux_Param.channel_num = 2;
		m_oPSDemux_Param.max_frame_size = MAX_FRAME_SIZE;
		// The PS demuxer is given this object both in its program parameters and as the create
		// argument.
		m_oPSDemux_Param.psDemuxPrg.callBackInterface = this;
		m_oPSDemux_Param.init_out_buffer = new byte[m_oPSDemux_Param.max_frame_size];
		if (m_oPSDemux_Param.init_out_buffer == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() Get Memory Fail");
			return false;
		}
		m_byStreamDemuxInputBuf = new byte[MAX_PS_BUF_SIZE];
		if (m_byStreamDemuxInputBuf == null) {
			System.out
					.println("MCUD->StreamDemuxThread::Init() Get Memory Fail");
			return false;
		}

		m_oPSProcessParam.input_buf = m_byStreamDemuxInputBuf;
		m_oPSProcessParam.input_len = PER_FILLDATA_SIZE;
		m_oPSProcessParam.unprocessed_len = 0;

		int result = m_oPSDemux.PSDEMUX_Create(m_oPSDemux_Param, this);
		if (result == 1)// 初始化成功
		{

		} else {

			System.out
					.println("MCUD->StreamDemuxThread::Init() PSDEMUX_Create Fail");
			return false;
		}

		return true;
	}

	public void run() {
		if (m_byDevType == 90 || m_byDevType == 91 || m_byDevType == 32) {
			PSDemux();
		} else {
			HKDemux();
		}

	}

	private void PSDemux() {
		System.out.println("MCUD->STREAM_DEMUX T START");
		m_bStreamDemuxTRunning = true;// 开始运行前一定要将运行标志置为true

		try {
			while (true) {
				// 1 处理m_byStreamDemuxInputBuf数据(必须首先处理未处理的数据)
				if (m_oPSProcessParam.unprocessed_len > 0) {
					// Moves the unconsumed tail to the front in chunks no larger than the consumed
					// prefix. Example: input_len 5120 and unprocessed_len 3000 give processed_len
					// 2120; bytes 2120..4239 go to 0..2119, then 4240..5119 go to 2120..2999. When
					// nothing was consumed, processed_len is 0 and the data already sits at the
					// front.
					int processed_len = m_oPSProcessParam.input_len
							- m_oPSProcessParam.unprocessed_len;
					int rest_len = m_oPSProcessParam.unprocessed_len;
					int move_len = 0;
					while (rest_len > 0 && processed_len > 0) {
						move_len = (processed_len < rest_len) ? processed_len
								: rest_len;
						System.arraycopy(m_oPSProcessParam.input_buf,
								m_oPSProcessParam.input_len - rest_len,
								m_oPSProcessParam.input_buf,// 缓冲区中旧数据
								m_oPSProcessParam.unprocessed_len - rest_len,
								move_len);
						rest_len -= move_len;
					}
				}
				// 2 预处理:检查buf数据是否超过Buf大小（包括缓冲区中的旧数据）
				if (m_oPSProcessParam.unprocessed_len + PER_FILLDATA_SIZE > MAX_PS_BUF_SIZE) {
					// Reached once the kept tail leaves no room for a full read, e.g. 126000 +
					// 5120 > 131072; the tail is dropped and the next read lands at offset 0.
					// ReadData below writes after the kept tail, and its result is added as a byte
					// count, so input_len covers old and new bytes.
					System.out
							.println("MCUD->StreamDemuxThread::run() PS Buf memory over");

					m_oPSProcessParam.input_buf = m_byStreamDemuxInputBuf;
					m_oPSProcessParam.input_len = PER_FILLDATA_SIZE;
					m_oPSProcessParam.unprocessed_len = 0;
				}
				// 3 从数据源填充数据
				m_oPSProcessParam.input_len = m_oPSProcessParam.unprocessed_len
						+ SystemParam.getCallBackBuffer().ReadData(
								m_oPSProcessParam.input_buf,
								m_oPSProcessParam.unprocessed_len,
								PER_FILLDATA_SIZE);

				// 4 处理数据
				int ret = m_oPSDemux.PSDEMUX_Process(m_oPSProcessParam,
						m_oPSDemux_Param);
				// Codes 1 and -2147483647 keep looping; the exit flag is checked only here, and
				// any other code ends the thread, with finally clearing the running flag that
				// Release() waits on.
				switch (ret) {
				case -2147483647:
				case 1: {
					if (m_bExitFlag)
						return;
					break;
				}
				default:
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			m_bStreamDemuxTRunning = false;
			System.out.println("MCUD->STREAM_DEMUX T STOP");
		}

	}

	private void HKDemux() {
		System.out.println("MCUD->STREAM_DEMUX T START");
		m_bStreamDemuxTRunning = true;// 开始运行前一定要将运行标志置为true

		try {
			while (true) {
				// 1 处理m_byStreamDemuxInputBuf数据(必须首先处理未处理的数据)
				if (m_oHKProcessParam.unprocessed_len > 0) {
					int processed_len = m_oHKProcessParam.input_len
							- m_oHKProcessParam.unprocessed_len;
					int rest_len = m_oHKProcessParam.unprocessed_len;
					int move_len = 0;
					while (rest_len > 0 && processed_len > 0) {
						move_len = (processed_len < rest_len) ? processed_len
								: rest_len;
						System.arraycopy(m_oHKProcessParam.input_buf,
								m_oHKProcessParam.input_len - rest_len,
								m_oHKProcessParam.input_buf,// 缓冲区中旧数据
								m_oHKProcessParam.unprocessed_len - rest_len,
								move_len);
						rest_len -= move_len;
					}
				}
				// 2 预处理:检查buf数据是否超过Buf大小（包括缓冲区中的旧数据）
				if (m_oHKProcessParam.unprocessed_len + PER_FILLDATA_SIZE > MAX_PS_BUF_SIZE) {
					System.out
							.println("MCUD->StreamDemuxThread::run() PS Buf memory over");

					m_oHKProcessParam.input_buf = m_byStreamDemuxInputBuf;
					m_oHKProcessParam.input_len = PER_FILLDATA_SIZE;
					m_oHKProcessParam.unprocessed_len = 0;
				}
				// 3 从数据源填充数据
				m_oHKProcessParam.input_len = m_oHKProcessParam.unprocessed_len
						+ SystemParam.getCallBackBuffer().ReadData(
								m_oHKProcessParam.input_buf,
								m_oHKProcessParam.unprocessed_len,
								PER_FILLDATA_SIZE);

				// 4 处理数据
				int ret = m_oHKDemux.HKDEMUX_Process(m_oHKProcessParam,
						m_oHKDemux_Param);
				switch (ret) {
				case -2147483647:
				case 1: {
					// Unlike the PS loop, the HK loop pauses 50 ms per pass before checking the
					// exit flag.
					Thread.sleep(50);
					if (m_bExitFlag)
						return;

					break;
				}
				default:
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			m_bStreamDemuxTRunning = false;
			System.out.println("MCUD->STREAM_DEMUX T STOP");
		}

	}

	// 这个函数调用后，该对象将不能再用了，因为释放了新建的对象
	public boolean Release() {
		// Blocks until the loop has ended, so it must be called from a thread other than the demux
		// thread, or the running flag never clears.
		try {
			while (m_bStreamDemuxTRunning) {
				m_bExitFlag = true;// 通知本线程退出
				Thread.sleep(100);
			}
			// 释放内存
			if (m_byDecodeUnitBuf != null)
				m_byDecodeUnitBuf = null;
			if (m_oPSProcessParam != null)
				m_oPSProcessParam = null;
			if (m_oHKProcessParam != null)
				m_oHKProcessParam = null;
			if (m_oPSDemux_Param != null)
				m_oPSDemux_Param = null;
			if (m_oHKDemux_Param != null)
				m_oHKDemux_Param = null;
			if (m_oPSDemux != null)
				m_oPSDemux = null;
			if (m_oHKDemux != null)
				m_oHKDemux = null;

			return true;

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		}
	}

	/**
	 * PSDEMUX_Interface的callback函数
	 * 
	 * 该函数将PSDEMUX_DATA_OUTPUT output解码为byte类型的数组填充cycle buffer中
	 */
	public void PSStreamOutputCallBack(PSDEMUX_DATA_OUTPUT output) {
		// 填充8字节头:
		// a) 开始码(4)
		// b) 数据长度(4)

		m_byDecodeUnitBuf[0] = ConstantValue.DECODERBUFFER_STARTCODE[0];
		m_byDecodeUnitBuf[1] = ConstantValue.DECODERBUFFER_STARTCODE[1];
		m_byDecodeUnitBuf[2] = ConstantValue.DECODERBUFFER_STARTCODE[2];
		m_byDecodeUnitBuf[3] = ConstantValue.DECODERBUFFER_STARTCODE[3];

		// The big-endian length counts everything after the header once this block is appended:
		// the info block plus all pending payload. Example: a first 1000-byte block gives 48 +
		// 1000 = 1048.
		m_byDecodeUnitBuf[4] = (byte) ((m_iBytesInDecodeUnitBuf + output.data_len) >>> 24);
		m_byDecodeUnitBuf[5] = (byte) ((m_iBytesInDecodeUnitBuf + output.data_len) >>> 16);
		m_byDecodeUnitBuf[6] = (byte) ((m_iBytesInDecodeUnitBuf + output.data_len) >>> 8);
		m_byDecodeUnitBuf[7] = (byte) (m_iBytesInDecodeUnitBuf + output.data_len);

		// //////////////////////////////////////////////////////开始填充48

		// /* (4)src filed */
		m_byDecodeUnitBuf[8] = 0x01;
		m_byDecodeUnitBuf[9] = 0x00;
		m_byDecodeUnitBuf[10] = 0x00;
		m_byDecodeUnitBuf[11] = 0x00;

		// /* (4)frame_num 将低字节的低4个字节数据写入 */
		m_byDecodeUnitBuf[12] = (byte) (output.stream_info.video_info.frame_num);
		m_byDecodeUnitBuf[13] = (byte) (output.stream_info.video_info.frame_num >>> 8);
		m_byDecodeUnitBuf[14] = (byte) (output.stream_info.video_info.frame_num >>> 16);
		m_byDecodeUnitBuf[15] = (byte) (output.stream_info.video_info.frame_num >>> 24);

		// /* (4)time_info 将低字节的低4个字节数据写入 */
		m_byDecodeUnitBuf[16] = (byte) (output.stream_info.video_info.time_info);
		m_byDecodeUnitBuf[17] = (byte) (output.stream_info.video_info.time_info >>> 8);
		m_byDecodeUnitBuf[18] = (byte) (output.stream_info.video_info.time_info >>> 16);
		m_byDecodeUnitBuf[19] = (byte) (output.stream_info.video_info.time_info >>> 24);

		// /* (4)is_audio */
		int nIsAudio = 0;
		nIsAudio = CONST_NUMBER_BASE;
		// The field is 4097 when bit 0x02 of stream_mode is set, otherwise 4096.
		if ((output.stream_mode & 0x02) != 0) {
			nIsAudio += 1;
		}
		m_byDecodeUnitBuf[20] = (byte) (nIsAudio);
		m_byDecodeUnitBuf[21] = (byte) (nIsAudio >>> 8);
		m_byDecodeUnitBuf[22] = (byte) (nIsAudio >>> 16);
		m_byDecodeUnitBuf[23] = (byte) (nIsAudio >>> 24);

		// /* (4)nBlockNum:设定该解码单位的分块数 */
		// /* (4)nPicMode 模式 */
		int nBlockNum = 0;
		int nPicMode = 0;
		// 图像模式 = 4096 + 图像类型 (I=1, III=2, P=3, BP=4, BBP=5)
		if (output.output_type == 3)
		{
			nBlockNum = 1;
			nPicMode = ConstantValue.I_FRAME_MODE;
		} else if (output.output_type == 1
				&& output.stream_info.video_info.b_frame_num == 0)
		{
			nBlockNum = 1;
			nPicMode = ConstantValue.P_FRAME_MODE;
		} else if (output.output_type == 1
				&& output.stream_info.video_info.b_frame_num == 2)
		{
			nBlockNum = 3;
			nPicMode = ConstantValue.BBP_FRAME_MODE;
		} else if (output.output_type == 0
				&& output.stream_info.video_info.b_frame_num == 2)
		{
			nBlockNum = 3;
			nPicMode = ConstantValue.BBP_FRAME_MODE;
		} else {
			m_iBytesInDecodeUnitBuf = 48;
			m_iCurrentBlockNum = 0;
			return;
		}
		m_byDecodeUnitBuf[24] = (byte) nBlockNum;
		m_byDecodeUnitBuf[25] = (byte) (nBlockNum >>> 8);
		m_byDecodeUnitBuf[26] = (byte) (nBlockNum >>> 16);
		m_byDecodeUnitBuf[27] = (byte) (nBlockNum >>> 24);

		// Width and height are stored as 16-bit little-endian values; higher bits are discarded.
		m_byDecodeUnitBuf[28] = (byte) (output.stream_info.video_info.width_orig);
		m_byDecodeUnitBuf[29] = (byte) (output.stream_info.video_info.width_orig >>> 8);
		m_byDecodeUnitBuf[30] = (byte) (output.stream_info.video_info.height_orig);
		m_byDecodeUnitBuf[31] = (byte) (output.stream_info.video_info.height_orig >>> 8);
		m_byDecodeUnitBuf[32] = (byte) nPicMode;
		m_byDecodeUnitBuf[33] = (byte) (nPicMode >>> 8);
		m_byDecodeUnitBuf[34] = (byte) (nPicMode >>> 16);
		m_byDecodeUnitBuf[35] = (byte) (nPicMode >>> 24);

		// /* (4)nFrameRate */
		int nFrameRate = 0;

		// Example: fixed_frame_rate 25 is stored as 4121.
		nFrameRate = CONST_NUMBER_BASE
				+ output.stream_info.video_info.fixed_frame_rate;
		m_byDecodeUnitBuf[36] = (byte) nFrameRate;
		m_byDecodeUnitBuf[37] = (byte) (nFrameRate >>> 8);
		m_byDecodeUnitBuf[38] = (byte) (nFrameRate >>> 16);
		m_byDecodeUnitBuf[39] = (byte) (nFrameRate >>> 24);

		m_byDecodeUnitBuf[40] = 0x00;
		m_byDecodeUnitBuf[41] = 0x00;
		m_byDecodeUnitBuf[42] = 0x00;
		m_byDecodeUnitBuf[43] = 0x00;

		m_byDecodeUnitBuf[44] = 0x00;
		m_byDecodeUnitBuf[45] = 0x00;
		m_byDecodeUnitBuf[46] = 0x00;
		m_byDecodeUnitBuf[47] = 0x00;

		m_byDecodeUnitBuf[48] = 0x00;
		m_byDecodeUnitBuf[49] = 0x00;
		m_byDecodeUnitBuf[50] = 0x00;
		m_byDecodeUnitBuf[51] = 0x00;

		m_byDecodeUnitBuf[52] = 0x00;
		m_byDecodeUnitBuf[53] = 0x00;
		m_byDecodeUnitBuf[54] = 0x00;
		m_byDecodeUnitBuf[55] = 0x00;

		// /////////////////////////////////////////////////////////////填充相应长度的数据
		if ((m_iBytesInDecodeUnitBuf + 8 + output.data_len) > MAX_FRAME_SIZE) {

			// Reached when the unit, header included, would exceed 51200 bytes, e.g. 48 pending +
			// 8 + 51145 = 51201; the whole pending unit is discarded, not only this block.
			System.out
					.println("MCUD->StreamDemuxThread::PSStreamOutputCallBack() Index OutOf Array");

			m_iBytesInDecodeUnitBuf = 48;
			m_iCurrentBlockNum = 0;
			return;
		}
		// Payload goes right after what is pending: the first block lands at offset 56, and a
		// 1000-byte block leaves the count at 1048.
		System.arraycopy(output.data_buffer, 0, m_byDecodeUnitBuf,
				m_iBytesInDecodeUnitBuf + 8, output.data_len);
		m_iBytesInDecodeUnitBuf += output.data_len;
		m_iCurrentBlockNum += 1;

		// 如果是ALL,I,P帧则一次输出;如果B帧则输出三次,缓存过程
		if (nBlockNum == m_iCurrentBlockNum)// 如果数据已经够一个解码单位，则输出
		{
			// 填充进CycleBuffer,一个解码单位是8字节头 + 数据
			boolean bRet = SystemParam.getDecoderBuffer().FillData(
					m_byDecodeUnitBuf, 0,
					(m_iBytesInDecodeUnitBuf + 8) );
			if (!bRet) {
				System.out
						.println("MCUD->StreamDemuxThread::PSStreamOutputCallBack() Fail");
			}
			// The pending unit is cleared whether or not FillData accepted it, so a rejected unit
			// is lost; with one 1000-byte block, 1056 bytes were offered.
			m_iBytesInDecodeUnitBuf = 48;
			m_iCurrentBlockNum = 0;
		}
		try {
			// Each PS output pauses 10 ms on the calling thread, whether or not a unit was
			// emitted.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * HK frames get no info block and no accumulation: the header length equals data_len and the
	 * payload starts at offset 8, so each frame becomes one unit of data_len + 8 bytes.
	 */
	public void HKStreamOutputCallBack(HKDEMUX_DATA_OUTPUT output) {

		m_byDecodeUnitBuf[0] = ConstantValue.DECODERBUFFER_STARTCODE[0];
		m_byDecodeUnitBuf[1] = ConstantValue.DECODERBUFFER_STARTCODE[1];
		m_byDecodeUnitBuf[2] = ConstantValue.DECODERBUFFER_STARTCODE[2];
		m_byDecodeUnitBuf[3] = ConstantValue.DECODERBUFFER_STARTCODE[3];

		m_byDecodeUnitBuf[4] = (byte) ((output.data_len) >>> 24);
		m_byDecodeUnitBuf[5] = (byte) ((output.data_len) >>> 16);
		m_byDecodeUnitBuf[6] = (byte) ((output.data_len) >>> 8);
		m_byDecodeUnitBuf[7] = (byte) (output.data_len);
		// Oversized frames are skipped after the header was already written; e.g. data_len 51193
		// gives 51201 > 51200.
		if (8 + output.data_len > MAX_FRAME_SIZE) {

			System.out
					.println("MCUD->StreamDemuxThread::HKStreamOutputCallBack() Index OutOf Array");

			return;
		}
		System.arraycopy(output.data_buffer, 0, m_byDecodeUnitBuf, 8,
				output.data_len);
		boolean bRet = SystemParam.getDecoderBuffer().FillData(m_byDecodeUnitBuf, 0,
				output.data_len + 8);
		if (!bRet) {
			System.out
					.println("MCUD->StreamDemuxThread::HKStreamOutputCallBack() Fail");
		}
		
	}
}
