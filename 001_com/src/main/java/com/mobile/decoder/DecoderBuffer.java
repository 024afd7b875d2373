package com.mobile.decoder;

import com.mobile.util.DataBuffer;

/***
 * 存储解码前数据的缓冲区
 * 
 */
public class DecoderBuffer extends DataBuffer {

}
