/*
 * Decodes H.264 video blocks into caller-supplied YUV planes. H264_ConfigDecoder must run first:
 * it records the picture size and interlace mode and allocates the per-macroblock context and
 * frame buffers. H264_Decode reads block headers, and decodeBlock applies each one (frame kind,
 * QP, loop filter), finds the slice NAL unit and calls H264_DecodeFrame once per field. That
 * method parses and rebuilds macroblocks row by row, runs the loop filter and, for frame kinds 0
 * and 2, swaps and pads the reference planes. All state lives in one shared DecoderState.
 */
package com.hikvision.h264decCore;

import com.mobile.sysconfig.ConstantValue;
import unnamed.BitReader;
import unnamed.BlockDecoder;
import unnamed.CavlcSliceDecoder;
import unnamed.DeblockFilter;
import unnamed.DecoderState;
import unnamed.FilterTables;
import unnamed.FrameBuffers;
import unnamed.H264LoopFilter;
import unnamed.Log;
import unnamed.MacroblockDecoder;
import unnamed.NalUnescaper;
import unnamed.ShortMath;
import unnamed.ShortPair;

public class H264decCore {
	/**
	 * Single mutable state shared by every step, including the bit reader, slice decoder, loop
	 * filter and buffers.
	 */
	private DecoderState context;
	
	public H264decCore(){
		context = new DecoderState();
	}
	
	/**
	 * Sizes everything from the macroblock grid, e.g. 176x144 gives 11x9 = 99 macroblocks. The two
	 * context rows hold xMBs+1 slots of 24 bytes, filled with -1, and both offsets start past the
	 * first slot.
	 */
	private boolean allocBuffers(){
		int xMBs = context.width >>4;
		int yMBs = context.height >>4;
		int numMBs = xMBs * yMBs;
		int i = 0;
		
		/* Chroma input planes and top context rows */
		context.chromaPlanes = new byte[2][];
		context.ctxAbove = new byte[(xMBs+1) * 6 * 4 +0];	// bytes
		context.ctxCurrent = new byte[(xMBs+1) * 6 * 4 +0];	// bytes		

		for(i = 0; i < (xMBs + 1) * 6 * 4; i++){
			context.ctxAbove[i] = -1;
			context.ctxCurrent[i] = -1;
		}

		context.ctxAboveOff = 6 * 4 +0;
		context.ctxCurrentOff = 6 * 4 +0;
		
		/* Allocate block info array */
		context.blockInfos = new ShortPair[numMBs];
		for(i = 0; i < numMBs; i++){
			context.blockInfos[i] = new ShortPair();
		}
		
		/* Allocate intra prediction mode storage */
		context.predModes = new byte[numMBs * 16];
		
		/* Allocate MBtype row contexts */
		context.mbTypeForward = new byte[numMBs];
		context.mbTypeBackward = new byte[numMBs];
				
		/* Allocate diff MV row contexts */
		context.mvForward = new short[numMBs * 2];
		context.mvBackward = new short[numMBs * 2];
		context.mvDirectForward = new short[numMBs * 2];
		context.mvDirectBackward = new short[numMBs * 2];
		
		/* Allocate frame buffers */
		context.bufMain = new FrameBuffers(context.width, context.height);
				
		if (context.interlaced) {
			context.bufAlt = new FrameBuffers(context.width, context.height);			
		}	
		
		return true;
	}
	
	/**
	 * Returns 0 if the QP is out of range, else 1. It binds the caller's output planes and picks
	 * bufAlt for field 1, bufMain otherwise. Kind 1 clears the direct and row motion arrays and
	 * counts a frame only on field 0. Other kinds clear the current buffer's vectors and
	 * macroblock types and reset the counter to 0.
	 */
	private int prepareFrame(YUV_FRAME yuvBuf){
		int decodeFrame;
		
		if(setQpTables() == 0)
			return 0;
		
		context.lumaPlane = yuvBuf.y;
		context.chromaPlanes[0] = yuvBuf.u;
		context.chromaPlanes[1] = yuvBuf.v;
		
		
		context.curBuf = context.fieldIndex == 1 ? context.bufAlt : context.bufMain;
		
		if(context.frameKind == 1) {
			ShortMath.fill(context.mvDirectForward, (short)0);
			ShortMath.fill(context.mvDirectBackward, (short)0);
			ShortMath.fill(context.mvForward, (short)0);
			ShortMath.fill(context.mvBackward, (short)0);
			ShortMath.fill(context.mbTypeForward, (byte)-1);
			ShortMath.fill(context.mbTypeBackward, (byte)-1);			
			
			/* Increment frame counter if decoding first (or only) field */
			decodeFrame = context.fieldIndex == 0 ? 1 : 0;
			
			context.frameCounter = context.frameCounter + decodeFrame;
		} else {
			/* Clear motion vectors of the current buffer */
			ShortMath.fill(context.curBuf.motionVectors, (short)0);

			/* Reset MB flags for current output frame */
			ShortMath.fill(context.curBuf.macroblockTypes, (byte)-1);

			context.frameCounter = 0;
		}
		
		
		return 1;
	}
	
	/**
	 * Picks luma and chroma dequant entries as table[(qp-qpMin)/6][(qp-qpMin)%6]. With flag 4 the
	 * range is 0..51, and variant 20 adds 12 first; without it the range is -8..39, e.g. qp 10
	 * gives 18, so row 3 and column 0. Chroma first maps the QP through a table.
	 */
	private int setQpTables() {
		int qpMod = 0, qpIndex = 0, qpRem = 0;
		  if ((context.flags & 4) !=0) {
			  context.qpMax = 51;
			  context.qpMin = 0;
			  qpMod=(context.codecVariant == 20)? (context.qp + 12) : context.qp;
			  
			  /* Check QP range */
			  if (qpMod < context.qpMin || qpMod > context.qpMax) {
				  return 0;
			  }
			  // With flag 8 the row index drops by two, so QPs under 12 fail: qp 10 gives 10/6-2 =
			  // -1.
			  if ((context.flags & 8) != 0) {
				  /* Flag 8 selects the alternative table, two rows shifted */
				  qpIndex = (qpMod - context.qpMin) / 6 - 2;
				  qpRem = (qpMod - context.qpMin) % 6;
				  
				  if (qpIndex < 0) {					  
					  return 0;
				  }
				  
				  context.lumaDequant = FilterTables.extScaleAlt[qpIndex][qpRem];
			  } else {
				  qpIndex = (qpMod - context.qpMin) / 6;
				  qpRem = (qpMod - context.qpMin) % 6;
				  
				  context.lumaDequant = FilterTables.extScale[qpIndex][qpRem];
			  }
			  qpMod = FilterTables.extQpMap[qpMod];
			  qpIndex = (qpMod - context.qpMin) / 6;
			  qpMod = (qpMod - context.qpMin) % 6;
			  
			  context.chromaDequant = FilterTables.extScale[qpIndex][qpMod];
		  } else {
			  context.qpMax = 39;
			  context.qpMin = -8;
			  
			  if (context.qp < context.qpMin || context.qp > context.qpMax) {
				  return 0;
			  }

			  qpMod = (context.qp - context.qpMin) / 6;
			  qpIndex = (context.qp - context.qpMin) % 6;

			  context.lumaDequant = FilterTables.baseScale[qpMod][qpIndex];

			  // baseQpMap is indexed only for non-negative QPs; values -8..-1 are used unchanged.
			  qpIndex = (context.qp < 0) ? context.qp : FilterTables.baseQpMap[context.qp];
			  qpMod = (qpIndex - context.qpMin) / 6;
			  qpIndex = (qpIndex - context.qpMin) % 6;

			  context.chromaDequant = FilterTables.baseScale[qpMod][qpIndex];			  
		  }
		  
		  return 1;
	}
	
	/**
	 * Swaps the current buffer's decoded planes with its scratch planes. It then pads the caller's
	 * planes into the scratch set: luma by 16 and chroma by 8 on each side. Index errors are
	 * printed and not passed on.
	 */
	private void outputFrame(DecoderState ctx) {
		FrameBuffers pBuf;
		int width, height;
		byte[] tmp = null;
		
		width = ctx.width;
		height = ctx.height;
		pBuf = ctx.curBuf;
		
		/* Swap double buffered luma */
		tmp = pBuf.pixels;
		pBuf.pixels = pBuf.scratchPixels;
		pBuf.scratchPixels = tmp;
		
		/* Swap double buffered chroma */
		tmp = pBuf.chromaPlanes[0];
		pBuf.chromaPlanes[0] = pBuf.chromaScratch[0];
		pBuf.chromaScratch[0] = tmp;
		tmp=pBuf.chromaPlanes[1];
		pBuf.chromaPlanes[1] = pBuf.chromaScratch[1];
		pBuf.chromaScratch[1] = tmp;
		try{
			/* pad luma */
			padPlane(width, height, 16, ctx.lumaPlane, pBuf.scratchPixels);
			
			/* pad chroma */
			padPlane(width/2, height/2, 8, ctx.chromaPlanes[0], pBuf.chromaScratch[0]);
			padPlane(width/2, height/2, 8, ctx.chromaPlanes[1], pBuf.chromaScratch[1]);
		}catch(ArrayIndexOutOfBoundsException e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Writes a width x height plane into toBuf with mbWidth replicated pixels on every side. Each
	 * output line has lx = width+2*mbWidth bytes and there are height+2*mbWidth lines, e.g. 16x16
	 * luma with mbWidth 16 gives 48 lines of 48 bytes.
	 */
	private void padPlane(int width, int height, int mbWidth, byte[] fromBuf, byte[] toBuf){			
		int k = 0, i = 0, j = 0, lx = 0;
		byte[] bSrcData = fromBuf;
		byte[] bDstData = toBuf;
		i = 0;j = 0;lx = width + (mbWidth<<1); 
		/* Copy the first line */
		copyBytes(bDstData,mbWidth,bSrcData,0,width);
			
		/* Duplicate left and right sides */
		fillBytes(bDstData, 0, bDstData[mbWidth + 0], mbWidth);
		fillBytes(bDstData, mbWidth + width, bDstData[mbWidth + width - 1], mbWidth);

		/* Repeat the padded first line below itself */
		i = lx;j = 0;

		// Rows 1..mbWidth become copies of the padded row 0, which forms the top margin.
		for(k = 0; k < mbWidth; k++, i += lx) {
			copyBytes(bDstData, i, bDstData, j, lx);
		}
		j = 0 + width;i += mbWidth;

		/* Copy the remaining lines and duplicate their sides */
		for(k = 1; k < height; k++) {
			copyBytes(bDstData, i, bSrcData, j, width);
			fillBytes(bDstData, i - mbWidth, bDstData[i + 0], mbWidth);
			fillBytes(bDstData, i + width, bDstData[i + width - 1], mbWidth);									
			i += lx;
			j += width;
		}
		// i goes back to the start of row mbWidth+height; j points at the full row above it, the
		// padded last picture line.
		i = i - mbWidth;
		j = i - lx;
			
		/* Repeat the last line below itself */
		for(k = 0; k < mbWidth; k++, i += lx)	{
				copyBytes(bDstData,i,bDstData,j,lx);
		}	
	}
	
	private static void copyBytes(byte[] to, int to_start, byte[] from, int from_start, int length){
		int i = 0;
		for(i = 0; i < length; i++){
			to[to_start + i] = from[from_start + i];
		}		
	}
	
	private static void fillBytes(byte[] to, int to_start, byte val, int length){
		int i = 0;
		for(i = 0; i < length; i++){
			to[to_start + i] = val;
		}	
	}
	
	/**
	 * Maps block types 4099, 4100 and 4101 to frame kinds 2, 0 and 1, and rejects any other type
	 * and kind 2 with a version above 7. Copies QP and flags, builds a loop filter from LFIdc, and
	 * fails if the frame's interlace flag differs from the configured mode. For kind 2, flag 0x10
	 * selects slice headers with variant 90, otherwise variant 20 without them.
	 */
	private int applyHeader(BLOCK_HEADER header) {

		  if(header.type == 4099){
			  context.frameKind = 2;
		  } else if(header.type == 4100){
			  context.frameKind = 0;
		  } else if(header.type == 4101){
			  context.frameKind = 1;
		  } else
			  return 0;
		  
		  if (context.frameKind == 2 && header.version > 7) {
			  return 0;
		  }
		  
		  context.qp = header.qp;

		  context.flags = header.flags;

		  context.lfMode = 0;

		  // LFIdc 0 uses DeblockFilter; 1 and 2 both use H264LoopFilter and differ only in lfMode.
		  // A new filter is built for every block.
		  switch (header.LFIdc) {
		  case 0:
			  context.lfMode = 0;

			  context.loopFilter = new DeblockFilter(context);
			  break;
		  case 1:
			  context.lfMode = 0;

			  context.loopFilter = new H264LoopFilter(context);
			  break;
		  case 2:
			  context.lfMode = 1;

			  context.loopFilter = new H264LoopFilter(context);
			  break;
		  default:			  
			  return 0;
		  }

		  /* Check that decoder is initialized for same interlace mode as frame */
		  if ((context.interlaced) !=
				  (((context.flags & ConstantValue.HIK_H264_INTERLACE) != 0)))
		  {
			  return 0;
		  }
		  
		  if (context.frameKind == 2) {
			  if ((context.flags & 0x10) != 0) {
				  context.sliceHeaderFlag = 1;				  
				  context.codecVariant = 90;
			  }
			  else {
				  context.sliceHeaderFlag = 0;		  
				  context.codecVariant = 20;
			  }
		  }
		  		  
		  return 1;
	}
	
	/**
	 * Scans for a start code followed by NAL type 5 or 1 and stops five bytes before the end, so
	 * each 4-byte read and its type byte stay inside the span. On a match it takes the skipped
	 * bytes off NalBytes[0], stores the length from NalUnescaper.unescape, records the type and
	 * returns the payload offset. Since a match leaves i at least start+5, a return of 0 can only
	 * mean failure.
	 */
	private int findNalUnit(byte[] stream, int start, int[] NalBytes) {
		int i = start;
		int end = start + NalBytes[0] - 5;
		byte nalType = 0;
		
		if (NalBytes[0] <= 5) {
			return 0;
		}
		
		/* Look for a 00 00 00 01 start code followed by a slice NAL unit */
		do {			
			// 0x01000000 read little-endian is the byte run 00 00 00 01.
			if (readInt32Le(stream, i) == 0x01000000) {
				nalType = (byte)(stream[i + 4] & 0x1F);
				i += 5;
				if(nalType == 0x05 || nalType == 0x01){
					break;
				}
			}
		} while (++i < end);
				
		if(nalType == 0x05 || nalType == 0x01){
			NalBytes[0] -= i - start;
			NalBytes[0] = NalUnescaper.unescape(stream, i, NalBytes[0]);
			context.nalType = nalType;
			return i;
		}else{
		return 0;
		}
	}
	
	//小端-->大端
	private static int readInt32Le(byte[] b, int idx) {
		int decodedInt = 0x00000000;
		decodedInt = ((b[idx + 0] & 0xFF)) | (((b[idx + 1] & 0xFF) << 8) & 0x0000FF00)
						| (((b[idx + 2] & 0xFF) << 16) & 0x00FF0000)
						| (((b[idx + 3] & 0xFF) << 24) & 0xFF000000);
		return decodedInt;
	}
	
	/************************************************************************/
	/*Public interfaces implementation                                       */
	/************************************************************************/
	
	///////////////////////////////////////////////////////////////////////////////
	//
	// H264_ConfigDecoder
	// Initialize decoder for new stream
	//
	///////////////////////////////////////////////////////////////////////////////
	public boolean H264_ConfigDecoder(DECODER_PARAMETERS decodeParameters) {
		// Width and height must be multiples of 16 after a height of 120 is raised to 128. It
		// always sets slice headers, variant 90, flags 4 and 1 and the H264 loop filter, and
		// clamps negative B levels to 0. Height is halved after the check for interlaced input, so
		// 704x576 decodes 704x288 fields of 44x18 macroblocks.
		context.width = decodeParameters.img_width;
		context.height = decodeParameters.img_height;
		context.height = (context.height==120) ? 128 : context.height;
		
		if((decodeParameters.img_width % 16) != 0 || (context.height % 16) != 0)
			return false;
		
		context.interlaced = decodeParameters.interlace;
		context.bDeblock =   decodeParameters.is_b_deblock;
		context.sliceHeaderFlag = 1;
		context.codecVariant = 90;
		
		/* Clamp B frame decoding level */
		context.bDecodeNum = decodeParameters.b_decode_num;
		if (context.bDecodeNum < 0)
			context.bDecodeNum = 0;
		
		if (context.interlaced == true)
			context.height >>= 1;

		context.flags = 0;
		context.frameKind = 2;
		context.fieldIndex = 0;
		context.secondField = 0;
		
		if (context.codecVariant == 90) {
			context.flags |= 4;
			context.flags |= 1;
			context.lfMode = 1;
			context.loopFilter = new H264LoopFilter(context);
		}
		
		/* Allocate frame structures for new width */
		allocBuffers();
		
		return true;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//
	// H264_DecodeFrame
	// Decode one frame's worth of video
	//
	///////////////////////////////////////////////////////////////////////////////
	public int H264_DecodeFrame(byte[] buffer, int bufOffset, int bufsize,
			YUV_FRAME yuvBuf)
	{
		// Returns 2 once the picture or field is decoded, or 0 if the luma plane is smaller than
		// width*height or the slice header, QP or a macroblock fails. The bit reader and slice
		// decoder are created on first use and then reused.
		int width, height;
		boolean end_of_slice = false;
		short[][][] DCTcoeffs = new short[6][4][16]; 
	
		 byte[] tempYuv = null;
		 byte[] tempU = null;
		 byte[] tempV = null;
		  
		width = context.width >> 4;
		height = context.height >> 4;
		
		if (context.reader == null) {
			context.reader = new BitReader(buffer, bufOffset, bufsize);
		}
		else
			context.reader.setData(buffer, bufOffset, bufsize);

		// output buffer too small for the frame
		if (yuvBuf.y.length < context.width * context.height)
			return 0;

		if (context.codecVariant == 20) {
			if (context.sliceDecoder == null) {				
				context.sliceDecoder =  new BlockDecoder();
			}
		} else {
			if (context.sliceDecoder == null) {				
				context.sliceDecoder = new CavlcSliceDecoder();
			}
		}

		if (context.sliceHeaderFlag != 0) {
			if (context.sliceDecoder.parseSliceHeader(context) == 0)
				return 0;
		}

		// For a second field, bufAlt borrows bufMain's scratch planes and its own are kept in
		// temps. Every later return puts them back and clears secondField.
		if (context.secondField!=0)
		{
			tempYuv = context.bufAlt.scratchPixels;
			tempU = context.bufAlt.chromaScratch[0];
			tempV = context.bufAlt.chromaScratch[1];

			context.bufAlt.scratchPixels = context.bufMain.scratchPixels;
			context.bufAlt.chromaScratch[0] = context.bufMain.chromaScratch[0];
			context.bufAlt.chromaScratch[1] = context.bufMain.chromaScratch[1];
		}

		if (prepareFrame(yuvBuf) == 0) {
			/* QP out of range: swap back and fail */
			if (context.secondField != 0) {
				context.bufAlt.scratchPixels = tempYuv;
				context.bufAlt.chromaScratch[0] = tempU;
				context.bufAlt.chromaScratch[1] = tempV;
				context.secondField = 0;
			}
			return 0;
		}

		// Filling the current row with -1 here means that after the first swap, the row above
		// macroblock row 0 reads as -1.
		if (context.codecVariant == 90)
		{
			ShortMath.fill(context.ctxCurrent, context.ctxCurrentOff, (byte) -1);
		}

		// 一个一个block decode( 一行一行，从左到右，Macro block)
		context.mbIndex = 0;
		context.runRemaining = -1;
		for (context.mbRow = 0; context.mbRow < height; context.mbRow++)
		{
			// Each row swaps the above and current context rows along with their offsets, so
			// ctxAbove holds the previous row's values, then zeroes the new current row.
			if (context.codecVariant == 90)
			{
				byte[] tempbyte = context.ctxCurrent;
				int temoff=context.ctxCurrentOff;
				context.ctxCurrent = context.ctxAbove;
				context.ctxCurrentOff = context.ctxAboveOff;
				context.ctxAbove = tempbyte;
				context.ctxAboveOff = temoff;

				ShortMath.fill(context.ctxCurrent, context.ctxCurrentOff, (byte) 0);
			}
			for (context.mbCol = 0; context.mbCol < width; context.mbCol++) {
				context.pixelX =context.mbCol<<4;
				context.pixelY = context.mbRow<<4;// pixels apart from the top left corner of the image

				// A result of 0 goes to predictMacroblock and 1 to reconstructMacroblock with the
				// parsed coefficients; any other value aborts the picture.
				switch (context.sliceDecoder.parseMacroblock(context, DCTcoeffs)){
				case 0:
					MacroblockDecoder.predictMacroblock(context);				
					break;

				case 1:
					MacroblockDecoder.reconstructMacroblock(context, DCTcoeffs);
					break;

				default:
					if (context.secondField != 0) {
						context.bufAlt.scratchPixels = tempYuv;
						context.bufAlt.chromaScratch[0] = tempU;
						context.bufAlt.chromaScratch[1] = tempV;
						context.secondField = 0;
					}
					return 0;
				}
				
				// Stops early once the reader is more than 4 bytes past its limit: at once for
				// kind 2, otherwise only when no run remains.
				if ((context.reader.bytePos > context.reader.limit + 4) && (context.frameKind == 2 || context.runRemaining <= 0)) {					
					end_of_slice = true;
					break;
				}
				
				/* Move Global MB counter index */
				context.mbIndex++;	
			}

			if (end_of_slice)
				break;
		}
		
		// Loop filter pass, skipped for frameKind 1 unless B deblocking is enabled
		if (context.frameKind != 1 || context.bDeblock == true) {
			context.loopFilter.filterFrame();
		}

		/* Swap back to original buffers if double buffered */
		if (context.secondField != 0) {
			context.bufAlt.scratchPixels = tempYuv;
			context.bufAlt.chromaScratch[0] = tempU;
			context.bufAlt.chromaScratch[1] = tempV;
			context.secondField = 0;
		}
		if (context.frameKind == 2 ||
				context.frameKind == 0)
		{
			outputFrame(context);
		}
		
		/* 2: frame decoded */
		return 2;
	}
	
	///////////////////////////////////////////////////////////////////////////////
	//
	// H264_Decode
	// Decode one block together with its header, followed by the extra layers
	//
	///////////////////////////////////////////////////////////////////////////////
	public int H264_Decode( byte[] buffer,  int bufOffset, int type, YUV_FRAME[] FramePtr) {		
		int outputLayer,  hsize, decodedLayer;
		int offset =0, offset_t_b = 0;
		BLOCK_HEADER pDataHeader  = null;
		switch(type) {
		case ConstantValue.I_FRAME_MODE: 
			outputLayer = 0;
			break;
		case ConstantValue.P_FRAME_MODE:
			outputLayer = 0;
			break;
		case ConstantValue.BP_FRAME_MODE:
			outputLayer = 1;
			break;
		case ConstantValue.BBP_FRAME_MODE:
			outputLayer = 2;
			break;

		default:					
			return 0;				
		}
		
		decodedLayer = Math.min(outputLayer, context.bDecodeNum);
		if (bufOffset < 0 || bufOffset > buffer.length - new BLOCK_HEADER().header_size()) {
			return 0;
		}
		pDataHeader = new BLOCK_HEADER(buffer, bufOffset);
		offset = bufOffset+pDataHeader.header_size();
		
		// Decode the first block
		if(decodeBlock(pDataHeader, buffer, offset, FramePtr[decodedLayer]) == false){
			return 0;
		}
		
		hsize=pDataHeader.size;
		offset_t_b=offset+hsize;
		
		// Decode the following blocks
		context.layerCount = outputLayer + 1;
		for(int i = 0; i < decodedLayer; i++){
			if (offset_t_b < 0 || offset_t_b > buffer.length - pDataHeader.header_size())
				return 0;
			pDataHeader.render(buffer, offset_t_b);			
			offset_t_b += pDataHeader.header_size();
			if(decodeBlock(pDataHeader, buffer, offset_t_b, FramePtr[i]) == false)
				return 0;
			offset_t_b += pDataHeader.size;
		}
		return decodedLayer + 1;	
	}
	
	private boolean decodeBlock( BLOCK_HEADER head, byte[] buffer, int offset, YUV_FRAME yuvBuf) {
		// Checks size, and top_size when interlaced, against the buffer. It decodes the whole size
		// for progressive input, or top_size bytes as field 0 and the rest as field 1, e.g. size
		// 5000 and top_size 3000 give 3000 and 2000. Variant 90 narrows each span to its slice
		// payload first. After a kind-2 first field, the second field is decoded as kind 0 with
		// secondField set.
		int[] len = new int[1];
		int decodeNum;
		
		if(applyHeader(head) == 0) {	
			return false;
		}
		
		if (head.size < 0 || head.size > buffer.length - offset) {
			return false;
		}
		if (context.interlaced && (head.top_size < 0 || head.top_size > head.size)) {
			return false;
		}
		
		context.fieldIndex = 0;	
		len[0] = (context.interlaced != false) ? head.top_size:head.size;

		int slicePos = offset;
		if((context.codecVariant == 90)  && ((slicePos = findNalUnit(buffer, offset, len)) == 0)){				
			return false;
		}

		decodeNum = H264_DecodeFrame(buffer, slicePos, len[0], yuvBuf);
		
		int offset_t_b = offset + head.top_size;
		if(decodeNum != 2){
			Log.log("Error! decode top field failed!\n");
			return false;
		}

		//decode second field if need
		if(context.interlaced){
			if (context.frameKind == 2) {
				context.secondField = 1;
				context.frameKind = 0;
			}

			// Set field index to 1 to signal DecodeFrame to decode second field			
			len[0] = head.size - head.top_size;
			context.fieldIndex = 1;

			slicePos = offset_t_b;
			if((context.codecVariant == 90) && 
					((slicePos = findNalUnit(buffer, offset_t_b, len)) == 0))
					return false;

			decodeNum = H264_DecodeFrame(buffer, slicePos, len[0], yuvBuf);			
			if(decodeNum != 2)
				return false;
		}
		
		return true;
	}
}
