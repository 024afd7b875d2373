/*
 * Base for fixed-layout headers: subclasses give their byte length and decode fields with the
 * little-endian readers here.
 */
package com.hikvision.h264decCore;

public abstract class StructParent {
	abstract public int header_size();
	abstract public void render(byte[] bheader, int start);
	public int byte2int(byte[] b, int idx){
		int decodedInt = 0x00000000;
		// Byte idx is least significant, e.g. 01 02 03 04 gives 0x04030201; masking with 0xFF
		// stops sign extension.
		decodedInt = (b[idx + 0] & 0xFF) | (((b[idx + 1] & 0xFF) << 8) & 0x0000FF00)
						| (((b[idx + 2] & 0xFF) << 16) & 0x00FF0000)
						| (((b[idx + 3] & 0xFF) << 24) & 0xFF000000);		
		return decodedInt;
	}
	public short byte2short(byte[] b, int idx){
		short decodedshort = 0x0000;
		decodedshort = (short)((b[idx + 0] & 0xFF) | (((b[idx + 1] & 0xFF) << 8) & 0x0000FF00));		
		return decodedshort;
	}
}
