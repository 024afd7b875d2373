/*
 * Computes deblocking edge strengths for a block split into a 4x4 grid of sub-blocks, reading
 * block types, coded masks and motion vectors from the shared decoder state. fillEdgeStrengths
 * fills eight packed ints, four for vertical edges then four for horizontal ones. It calls
 * computeEdgeStrength for the outer left and top edges and derives the three inner edges of each
 * direction from the current block's coded mask alone. Each int packs one strength per segment in
 * its four bytes, lowest byte first.
 */
package unnamed;

public class LoopFilter {
	public LoopFilter(DecoderState decoder) {
		this.decoder = decoder;
	}
	public void filterFrame() {
		
	}
	/**
	 * Shared decoder state; both strength methods read block info, frame kind, flags and motion
	 * vector buffers from it without writing to it.
	 */
	public DecoderState decoder;

	/**
	 * Returns packed strengths for the outer edge between blockIndex and neighborIndex, where edge
	 * 0 is the left edge and edge 1 the top edge. A neighbour of type 9 returns the base constant;
	 * otherwise motion vector closeness gives 0 or 1, and a coded sub-block on either side raises
	 * a segment to 2.
	 */
	public final int computeEdgeStrength(int neighborIndex, int blockIndex, int edge, int x, int y)
	{
		int[] strengths = new int[4];
		int maxDiff = 4;
		int byteShift;
		int bt = 1;
		
		ShortPair curr = decoder.blockInfos[blockIndex];
		ShortPair next = decoder.blockInfos[neighborIndex];
		
		byte condition;
		if(decoder.codecVariant == 20)
			condition = 1;
		else
			condition = 0;

		// Default is 4 in every byte; interlaced content outside variant 20 uses 3 per byte for
		// the top edge and limits the vertical vector difference to 2.
		int baseStrength = fillValues[0];
		if(condition == 0 && decoder.interlaced)
		{
			baseStrength = fillValues[edge != 0 ? 1 : 0];
			maxDiff = 2;
		}
		
		if(next.blockType == 9)
			return baseStrength;
		
		int yfs = decoder.width >> 4;
		// Vectors are stored as two-short pairs, one per block in raster order, so block (x, y)
		// starts at 2*(y*blocksPerRow + x); with width 64 there are 4 blocks per row and block (1,
		// 2) starts at 18.
		byteShift = (y * yfs + x) << 1;
		// Same index for the neighbour across the edge: one column left for edge 0, one row up for
		// edge 1.
		int relShift = ((y - edge) * yfs + (x - (edge != 0 ? 0 : 1))) << 1;
		
		// For frameKind 1, forward and backward vectors must both stay close for a weak edge;
		// variant 20 uses direct-mode vectors when the current block type is 0, and other variants
		// also require matching per-block forward and backward types.
		if(decoder.frameKind == bt)
		{
			if(condition != 0)
			{
				short[] mvFwd;
				short[] mvBwd;
				if(curr.blockType == 0)
				{
					mvFwd = decoder.mvDirectForward;
					mvBwd = decoder.mvDirectBackward;
				} else {
					mvFwd = decoder.mvForward;
					mvBwd = decoder.mvBackward;
				}
				
				if( Math.abs(mvFwd[byteShift+0] - mvFwd[relShift+0]) < 4 &&
					Math.abs(mvFwd[byteShift+1] - mvFwd[relShift+1]) < maxDiff &&
					Math.abs(mvBwd[byteShift+0] - mvBwd[relShift+0]) < 4 &&
					Math.abs(mvBwd[byteShift+1] - mvBwd[relShift+1]) < maxDiff)
						baseStrength = 0; else
						baseStrength = 1;
					
			} else {
				
				short[] mvFwd = decoder.mvForward;
				short[] mvBwd = decoder.mvBackward;
				
				if( Math.abs(mvFwd[byteShift+0] - mvFwd[relShift+0]) < 4 &&
					Math.abs(mvFwd[byteShift+1] - mvFwd[relShift+1]) < maxDiff &&
					Math.abs(mvBwd[byteShift+0] - mvBwd[relShift+0]) < 4 &&
					Math.abs(mvBwd[byteShift+1] - mvBwd[relShift+1]) < maxDiff &&
					decoder.mbTypeForward[byteShift >> 1] == decoder.mbTypeForward[relShift >> 1] &&
					decoder.mbTypeBackward[byteShift >> 1] == decoder.mbTypeBackward[relShift >> 1])
						baseStrength = 0; else
						baseStrength = 1;
				
			}
			
		} else {
			
			// Other frame kinds compare only the current buffer's vectors, with a limit of 4 on
			// both components.
			short[] final_mv_buffer = decoder.curBuf.motionVectors;
			
			if( Math.abs(final_mv_buffer[byteShift+0] - final_mv_buffer[relShift+0]) < 4 &&
				Math.abs(final_mv_buffer[byteShift+1] - final_mv_buffer[relShift+1]) < 4)
					baseStrength = 0; else
					baseStrength = 1;
			
		}
		
		short currCBP = curr.codedMask;
		short neighCBP = next.codedMask;
		// Segment i pairs the current block's first row or column with the neighbour's last; for
		// edge 0 and i = 1 that checks current bit 4 against neighbour bit 7.
		for(int i = 0; i < 4; i++)
		{
			strengths[i] = baseStrength;
			byte currentBlockPos = blockIndexMap[edge][0][i];
			byte neighBlockPos = blockIndexMap[edge][3][i];
			if( (currCBP & (bt << currentBlockPos)) != 0 ||
				(neighCBP & (bt << neighBlockPos)) != 0)
				strengths[i] = 2;
		}
		
		// One strength per segment, packed into the four bytes of an int
		return strengths[0] | strengths[1] << 8| strengths[2] << 16 | strengths[3] << 24;
	}
	
	/**
	 * Slots 0 to 3 receive the left and three inner vertical edges, slots 4 to 7 the top and three
	 * inner horizontal edges; slots 0 and 4 keep their old contents on the first column or row.
	 */
	public final void fillEdgeStrengths(int[] edgeStrengthBuffer, int blockIndex, int x, int y, int blockIndexTopNeigh)
	{
		int bt = 1;
		byte condition;

		ShortPair curr = decoder.blockInfos[blockIndex];
		
		int destIndex = 0;
		
		if(decoder.codecVariant == 20)
			condition = 1;
		else
			condition = 0;
		
		// A current block of type 9 gets fixed strengths without inspecting vectors or masks.
		if(curr.blockType == 9)
		{
			edgeStrengthBuffer[destIndex + 0] = 0x04040404;
			edgeStrengthBuffer[destIndex + 1] = 0x03030303;
			edgeStrengthBuffer[destIndex + 2] = 0x03030303;
			edgeStrengthBuffer[destIndex + 3] = 0x03030303;
			edgeStrengthBuffer[destIndex + 4] = 0x04040404;
			edgeStrengthBuffer[destIndex + 5] = 0x03030303;
			edgeStrengthBuffer[destIndex + 6] = 0x03030303;
			edgeStrengthBuffer[destIndex + 7] = 0x03030303;
			// Flag 0x8 clears the odd-numbered inner edges, here and again for ordinary blocks
			// below.
			if( (decoder.flags & 0x8) != 0)
			{
				edgeStrengthBuffer[destIndex + 1] = 0;
				edgeStrengthBuffer[destIndex + 3] = 0;
				edgeStrengthBuffer[destIndex + 5] = 0;
				edgeStrengthBuffer[destIndex + 7] = 0;
			}

			if(condition == 0 && decoder.interlaced)
			{
				edgeStrengthBuffer[destIndex + 4] = 0x03030303;
			}

			return;
		}
		
		int cbpl = curr.codedMask;
		
		if(x != 0)
			edgeStrengthBuffer[destIndex + 0] = computeEdgeStrength(blockIndex - bt, blockIndex, 0, x, y);
		
		// Bit k+1 is set when sub-block k or k+1 is coded, so bit 1 covers the edge between
		// columns 0 and 1 of row 0 and bits 5, 9, 13 the same edge in rows 1 to 3. Each masked
		// byte is 0 or 2, and the shift moves to the next column pair.
		int tempCBP = (cbpl | cbpl >> 1) << 1;
		
		for(int i = destIndex+1; i < destIndex+4; i++)
		{
			int a = tempCBP & 2;
			int b = (tempCBP >> 4) & 2;
			int c = (tempCBP >> 8) & 2;
			int d = (tempCBP >> 12) & 2;
			edgeStrengthBuffer[i] = a | b << 8 | c << 16 | d << 24;
			tempCBP >>= 1;
		}
		
		if(y != 0)
			edgeStrengthBuffer[destIndex + 4] = computeEdgeStrength(blockIndex - (blockIndexTopNeigh >> 4), blockIndex, 1, x, y);
		
		// Here bit k+1 is set when sub-block k or the one below it (k+4) is coded; bits 1 to 4
		// cover one row pair's four columns, and the shift by 4 moves down a row.
		tempCBP = (cbpl | cbpl >> 4) << 1;
		
		for(int i = destIndex+5; i < destIndex+8; i++)
		{
			int a = tempCBP & 2;
			int b = (tempCBP >> 1) & 2;
			int c = (tempCBP >> 2) & 2;
			int d = (tempCBP >> 3) & 2;
			edgeStrengthBuffer[i] = a | b << 8 | c << 16 | d << 24;
			tempCBP >>= 4;
		}
		
		if( (decoder.flags & 0x8) != 0)
		{
			edgeStrengthBuffer[destIndex + 1] = 0;
			edgeStrengthBuffer[destIndex + 3] = 0;
			edgeStrengthBuffer[destIndex + 5] = 0;
			edgeStrengthBuffer[destIndex + 7] = 0;
		}
	}

	/**
	 * Limits a to 0..limit; clamp(-3, 10) is 0 and clamp(12, 10) is 10.
	 */
	public static int clamp(int a, int limit)
	{
		if(a < 0) 
			return 0;
		else if(a > limit)
			return limit;
		else
			return a;
	}

	/**
	 * Forty non-decreasing entries, zero for the first eight and capped at 255.
	 */
	public static short[] edgeLimits = {0, 0, 0, 0, 0, 0, 0, 0,
		4, 4, 5, 6, 7, 9, 10, 12, 14, 17, 20, 24, 28, 33, 39, 46, 55, 65, 76, 90,
		106, 126, 148, 175, 207, 245, 255, 255, 255, 255, 255, 255};
		
	/**
	 * Forty entries, zero for the first eight, then rising from 3 to 18.
	 */
	public static byte[] interiorLimits = {0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 4, 4, 4, 6, 6, 7, 7, 8, 8, 9, 9,
		10, 10, 11, 11, 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17, 18, 18};

	/**
	 * Forty rows of five; column 0 is always 0 and columns 3 and 4 are equal in every row.
	 */
	public static byte[][] modeTable = {
        {0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0},
		{0, 0, 0, 1, 1},
		{0, 0, 0, 1, 1},
		{0, 0, 0, 1, 1},
		{0, 0, 0, 1, 1},
		{0, 0, 1, 1, 1},
		{0, 0, 1, 1, 1},
		{0, 1, 1, 1, 1},
		{0, 1, 1, 1, 1},
		{0, 1, 1, 1, 1},
		{0, 1, 1, 1, 1},
		{0, 1, 1, 2, 2},
		{0, 1, 1, 2, 2},
		{0, 1, 1, 2, 2},
		{0, 1, 1, 2, 2},
		{0, 1, 2, 3, 3},
		{0, 1, 2, 3, 3},
		{0, 2, 2, 3, 3},
		{0, 2, 2, 4, 4},
		{0, 2, 3, 4, 4},
		{0, 2, 3, 4, 4},
		{0, 3, 3, 5, 5},
		{0, 3, 4, 6, 6},
		{0, 3, 4, 6, 6},
		{0, 4, 5, 7, 7},
		{0, 4, 5, 8, 8},
		{0, 4, 6, 9, 9},
		{0, 5, 7, 10, 10},
		{0, 6, 8, 11, 11},
		{0, 6, 8, 13, 13},
		{0, 7, 10, 14, 14},
		{0, 8, 11, 16, 16},
		{0, 9, 12, 18, 18},
		{0, 10, 13, 20, 20},
		{0, 11, 15, 23, 23},
		{0, 13, 17, 25, 25}};

    
	//Indices of the 16 sub-blocks of a 4x4 grid, by column for edge 0 and by row for edge 1
	public static byte[][][] blockIndexMap = {
		{{0, 4,	8,	12},
		{1,		5,	9,	13},
		{2,		6,	10,	14},
		{3,		7,	11,	15}},
		{{0,	1,	2,	3},
		{4,		5,	6,	7},
		{8,		9,	10,	11},
		{12,	13,	14,	15}}};

	/**
	 * Packed base strengths, 4 per byte at index 0 and 3 per byte elsewhere; only indices 0 and 1
	 * are read here.
	 */
	public static int[] fillValues = {0x04040404, 0x03030303, 0x03030303, 0x03030303};
}
