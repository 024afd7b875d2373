/*
 * Parses a 20-byte little-endian block header from a byte array and sorts the block into video
 * (types 4099 to 4101) or audio (types 4097 and 4098) by its type value.
 */
package com.hikvision.h264decCore;

public class BLOCK_HEADER extends StructParent {
	public short type;
	public short version;
	public int  top_size;
	public int  flags;
	public byte qp;
	public byte LFIdc;
	public byte LFAlphaC0Offset;
	public byte LFBetaOffset;
	public int  size;
	
	public BLOCK_HEADER() {
		super();
	}
	public BLOCK_HEADER(byte[] data, int start) {
		super();
		this.render(data, start);
	}
	@Override
	public int header_size() {
		return 20;
	}

	@Override
	public void render(byte[] bheader, int start) {
		// Fields are read one after another and start moves by each field's width, so size is read
		// at offset 16 and the header spans 20 bytes.
		type = this.byte2short(bheader, start);
		start += 2;
		version = this.byte2short(bheader, start);
		start += 2;
		top_size = this.byte2int(bheader, start);
		start += 4;
		flags = this.byte2int(bheader, start);
		start += 4;
		qp = bheader[start];
		start += 1;
		LFIdc = bheader[start];
		start += 1;
		LFAlphaC0Offset = bheader[start];
		start += 1;
		LFBetaOffset = bheader[start];
		start += 1;
		size = this.byte2int(bheader, start);
	}
	
	public boolean isVideoBlock() {
		if (type == 4100 ||
				type == 4099 ||
				type == 4101) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isAudioBlock() {
		if (type == 4097 || type == 4098) {
			return true;
		} else {
			return false;
		}
	}
}
