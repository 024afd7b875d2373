package com.mobile.thread;

import com.hikvision.h264decCore.DECODER_PARAMETERS;
import com.hikvision.h264decCore.H264decCore;
import com.hikvision.h264decCore.YUV_FRAME;
import com.mobile.decoder.DecoderUtil;
import com.mobile.decoder.GroupHeader;
import com.mobile.decoder.MathFP;
import com.mobile.sysconfig.ConstantValue;
import com.mobile.ui.BrowseScreen;
import com.mobile.util.SystemParam;

//码流解码T
public class DecoderThread implements Runnable{
	public volatile boolean m_bExitFlag = false;
	public volatile boolean m_bDecoderTRunning = false;
	
	private BrowseScreen browseScreen  = null;
	private DecoderUtil m_oDecoderUtil = null;
	private GroupHeader m_oGroupHeader = null;
	private DECODER_PARAMETERS m_oDecoderParam = null;
	private H264decCore m_oH264DecCore = null;
	private byte[] m_byDecoderBuffer = null;
	private YUV_FRAME[] m_oYUVFrames = null;
	private boolean m_bSetDecoderParam = false;
	private int m_iBlock_Flag = -1;		//标记当前帧的块信息，用于比较处理
	private int m_iFrame_Mode = 0;
	private int m_iCurrentIndex = 0;
	private int m_iSearchIndex = 0;
	private int m_iReadBytesNum = 0;
	private int m_iGroupBegin = 0;
	private int m_iGroupLen = 0;
	private boolean m_bHasBegin = false;
	private boolean m_bHasEnd = false;
	private boolean m_bNeedReceive = true;	//是否需要接收码流
	private boolean m_iFirstKeyFrame = false;
	private boolean m_bDecodeSuccess = false;
	public int m_iImageSize = 0;			//当前的图像尺寸
	public boolean m_bImageChange = false;	//当前图像尺寸改变
	
	private int m_iOriginImgWidth = 176;		//原始图像宽度
	private int m_iOriginImgHeight = 144;		//原始图像高度
	private int m_iZoominImgWidth = 0;		//缩放的图像宽度
	private int m_iZoominImgHeight = 0;		//缩放的图像高度
	private int rgbBuf[] = null;
	private int rgbOutBuf[] = null;	
	
	public DecoderThread(BrowseScreen browseScreen){
		this.browseScreen = browseScreen;
	}
	
	public boolean Init(){
		m_oDecoderUtil = new DecoderUtil();
		if(m_oDecoderUtil == null){
			return false;
		}
		m_oGroupHeader = new GroupHeader();
		if(m_oGroupHeader == null){
			return false;
		}
		m_oDecoderParam = new DECODER_PARAMETERS();
		if(m_oDecoderParam == null){
			return false;
		}
		m_oH264DecCore = new H264decCore();
		if(m_oH264DecCore == null){
			return false;
		}
		m_byDecoderBuffer = new byte[ConstantValue.REALDATA_BUFFER_SIZE];
		if(m_byDecoderBuffer == null){
			return false;
		}
		m_oYUVFrames = new YUV_FRAME[3];
		if(m_oYUVFrames == null){
			return false;
		}
		return true;
	}
	
	//释放资源
	public boolean Release(){
		try{
			m_bExitFlag = true;		//也让尚未开始运行的线程一开始就退出
			while(m_bDecoderTRunning){
				m_bExitFlag = true;
				Thread.sleep(100);
			}
			m_byDecoderBuffer = null;
			m_oDecoderParam = null;
			m_oH264DecCore = null;
			m_oYUVFrames = null;
			m_oGroupHeader = null;
			return true;
		}catch(Exception e){
			e.printStackTrace();		
		}
		return false;
	}
	
	public void run() {
		System.out.println("MCUD->Decoder T START");
		m_bDecoderTRunning = true;
		try{
			while(!m_bExitFlag){
				try{
					m_iReadBytesNum = 0;
					if(m_bNeedReceive){			//需要接收码流
						if(m_iCurrentIndex >= 18*1024){	//缓冲区将满,移动数据
							System.arraycopy(m_byDecoderBuffer,m_iSearchIndex,m_byDecoderBuffer,0,m_iCurrentIndex-m_iSearchIndex);
							m_iCurrentIndex -= m_iSearchIndex;
							m_bHasBegin = false;
							m_iSearchIndex = 0;
						}
						if(SystemParam.getDecoderBuffer().GetBytesInBuffer() >= 1024){
							m_iReadBytesNum = SystemParam.getDecoderBuffer().ReadData(m_byDecoderBuffer,m_iCurrentIndex,1024);
							if(m_iReadBytesNum > 0){
								m_iCurrentIndex += m_iReadBytesNum;
								m_bNeedReceive = false;
							}else{
								Thread.sleep(100);
								continue;
							}
						}else{
							Thread.sleep(100);
							continue;
						}
						
					}
					if(!m_bHasBegin){
						m_bHasEnd = false;
						//查找头
						for(int i=m_iSearchIndex;i<(m_iCurrentIndex-7);i++){
							if(m_byDecoderBuffer[i] == ConstantValue.DECODERBUFFER_STARTCODE[0] && 
									m_byDecoderBuffer[i+1] == ConstantValue.DECODERBUFFER_STARTCODE[1] && 
									m_byDecoderBuffer[i+2] == ConstantValue.DECODERBUFFER_STARTCODE[2] && 
									m_byDecoderBuffer[i+3] == ConstantValue.DECODERBUFFER_STARTCODE[3]){
								m_bHasBegin = true;
								m_iGroupLen = (((m_byDecoderBuffer[i+4]>=0?(int)m_byDecoderBuffer[i+4]:m_byDecoderBuffer[i+4]+256)<<24) + 
													   ((m_byDecoderBuffer[i+5]>=0?(int)m_byDecoderBuffer[i+5]:m_byDecoderBuffer[i+5]+256)<<16) + 
													   ((m_byDecoderBuffer[i+6]>=0?(int)m_byDecoderBuffer[i+6]:m_byDecoderBuffer[i+6]+256)<<8) + 
													   (m_byDecoderBuffer[i+7]>=0?(int)m_byDecoderBuffer[i+7]:m_byDecoderBuffer[i+7]+256));
								m_iGroupBegin = i + 8;
								break;
							}
						}
						if(!m_bHasBegin){
							if(m_iCurrentIndex >= 18*1024){
								System.arraycopy(m_byDecoderBuffer, m_iCurrentIndex-10, m_byDecoderBuffer, 0, 10);
								m_iCurrentIndex = 10;
								m_iSearchIndex = 0;
							}
							else{
								m_iSearchIndex = (m_iCurrentIndex-10)<0?0:(m_iCurrentIndex-10);
							}
							m_bNeedReceive = true;
							continue;
						}
					}
					if(!m_bHasEnd){
						if((m_iGroupLen >= (18*1024)) || (m_iGroupLen <=  0)){	//数据包过大或小于0了  --> 不是帧尾
							m_iSearchIndex = m_iGroupBegin;
							m_bHasBegin = false;
							continue;
						}
						if((m_iCurrentIndex-m_iGroupBegin) < m_iGroupLen){	//没到包尾,需接收数据
							m_bNeedReceive = true;
							continue;
						}
					}
					int iRet = m_oGroupHeader.render(m_byDecoderBuffer, m_iGroupBegin);
					if(iRet == -1){	//包头为乱码
						m_iSearchIndex = m_iGroupBegin;
						m_bHasBegin = false;
						continue;
					}
					m_iFrame_Mode = m_oGroupHeader.picture_mode;
					
					if((m_iFrame_Mode >= ConstantValue.I_FRAME_MODE)&&(m_iFrame_Mode <= ConstantValue.BBP_FRAME_MODE)){
						//解码
						int temp_flag = m_oDecoderUtil.getFlag(m_byDecoderBuffer, m_iGroupBegin + 48);
						m_iOriginImgWidth = m_oGroupHeader.width;		//原始图像宽度
						m_iOriginImgHeight = m_oGroupHeader.height;	//原始图像高度
						if((m_oDecoderParam.img_width != m_oGroupHeader.width) 				//宽度不同 
						|| ((m_oDecoderParam.img_height != m_oGroupHeader.height)&&(m_oDecoderParam.img_height != m_oGroupHeader.height+8)) 		//高度不同
						||((m_iBlock_Flag != temp_flag)&&(!m_bDecodeSuccess))){		//标记不同
							m_iBlock_Flag = temp_flag;		//标记当前帧的块信息，用于比较处理
							//完全创建解码器	
							if(m_oGroupHeader.height == 120){
								m_oDecoderParam.img_width = m_oGroupHeader.width;
								m_oDecoderParam.img_height = 128;
							}else{
								m_oDecoderParam.img_width = m_oGroupHeader.width;
								m_oDecoderParam.img_height = m_oGroupHeader.height;
							}
							m_oDecoderParam.interlace = (temp_flag&ConstantValue.HIK_H264_INTERLACE)!=0;
							m_oDecoderParam.is_b_deblock = false;
							m_oDecoderParam.b_decode_num = 2;
							m_bSetDecoderParam = m_oH264DecCore.H264_ConfigDecoder(m_oDecoderParam);
							if(!m_bSetDecoderParam){
								m_iSearchIndex = m_iGroupBegin;
								m_bHasBegin = false;
								continue;
							}
							CalcZoomScale(m_iOriginImgWidth,m_iOriginImgHeight);
							rgbBuf = new int[m_oDecoderParam.img_width*m_oDecoderParam.img_height];
							rgbOutBuf = new int[m_iZoominImgWidth*m_iZoominImgHeight];
							m_oYUVFrames[0] = new YUV_FRAME(m_oDecoderParam.img_width*m_oDecoderParam.img_height,m_oDecoderParam.img_width*m_oDecoderParam.img_height/4);
							m_oYUVFrames[1] = new YUV_FRAME(m_oDecoderParam.img_width*m_oDecoderParam.img_height,m_oDecoderParam.img_width*m_oDecoderParam.img_height/4);
							m_oYUVFrames[2] = new YUV_FRAME(m_oDecoderParam.img_width*m_oDecoderParam.img_height,m_oDecoderParam.img_width*m_oDecoderParam.img_height/4);
							browseScreen.setImgWidth(m_iOriginImgWidth);
							browseScreen.setImgHeight(m_iOriginImgHeight);
							m_iImageSize = 0;		//图像尺寸模式
						}
						if(m_iFirstKeyFrame||(m_iFrame_Mode == ConstantValue.I_FRAME_MODE)){		//收到第一个I帧才开始解码
							m_iFirstKeyFrame = true;
							int frameNum = m_oH264DecCore.H264_Decode(m_byDecoderBuffer, m_iGroupBegin+48, m_iFrame_Mode, m_oYUVFrames);
							SystemParam.isPlaying = true;
							
							if(m_bImageChange){
								switch(m_iImageSize){
									case 0:
										browseScreen.setImgWidth(m_iOriginImgWidth);
										browseScreen.setImgHeight(m_iOriginImgHeight);
										break;
									case 1:
										browseScreen.setImgWidth(m_iZoominImgWidth);
										browseScreen.setImgHeight(m_iZoominImgHeight);
										break;
								}
							}
							
							if(!m_bDecodeSuccess && (frameNum>0)){
								browseScreen.setPlayCommand();
								m_bDecodeSuccess = true;
							}
	
							for(int frameIndex=1;frameIndex<=frameNum;frameIndex++){
								//将解码后的YUV数据转换为RGB
								m_oDecoderUtil.YUV420toRGB32(m_oYUVFrames[frameIndex-1].y, m_oYUVFrames[frameIndex-1].u, m_oYUVFrames[frameIndex-1].v, rgbBuf,m_iOriginImgWidth,m_iOriginImgHeight);	
								//刷新显示
								if(m_iImageSize == 0){	//原始大小
									SystemParam.rgbBuffer = rgbBuf;
									browseScreen.repaint();
								}else if(m_iImageSize == 1){	//放大或缩小
									//缩放图像
									ZoomImage(rgbBuf,rgbOutBuf,m_iOriginImgWidth,m_iOriginImgHeight,m_iZoominImgWidth,m_iZoominImgHeight);
									SystemParam.rgbBuffer = rgbOutBuf;
									browseScreen.repaint();
								}
								//延时
								Thread.sleep(50);	//20fps
							}
						}
						m_iSearchIndex = m_iGroupBegin+m_iGroupLen;
						m_bHasBegin = false;
						continue;
					}else{
						m_iSearchIndex = m_iGroupBegin;
						m_bHasBegin = false;
						continue;
					}	
				}catch (IndexOutOfBoundsException arre){
					arre.printStackTrace();
					m_iSearchIndex = 0;
					m_iCurrentIndex = 0;
					m_bHasBegin = false;
					m_bNeedReceive = true;
				}catch (Exception e){
					e.printStackTrace();
					m_iSearchIndex = 0;
					m_iCurrentIndex = 0;
					m_bHasBegin = false;
					m_bNeedReceive = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			m_bDecoderTRunning = false;
			System.out.println("MCUD->Decoder T STOP");
		}
	}
	
	public void CalcZoomScale(int width,int height){
		//将各个变量转成定点数
		int screenWidth = MathFP.toFP(browseScreen.getWidth());
		int screenHeight = MathFP.toFP(browseScreen.getHeight());
		int scaleW = MathFP.div(screenWidth, MathFP.toFP(width));
		int scaleH = MathFP.div(screenHeight, MathFP.toFP(height));
		int scale = MathFP.min(scaleW, scaleH);
		m_iZoominImgWidth = MathFP.toInt(MathFP.mul(scale, MathFP.toFP(width)));
		m_iZoominImgHeight = MathFP.toInt(MathFP.mul(scale, MathFP.toFP(height)));
	}
	
	public void ZoomImage(int[] rgbInput,int[] rgbOutBuf,int srcWidth,int srcHeight,int dstWidth,int dstHeight){
		int sb = 0;
		int db = 0;
		int tems = 0;
		int temd = 0;
		int tabY[] = new int[dstHeight];
		int tabX[] = new int[dstWidth];
		int distance = (srcHeight>dstHeight?srcHeight:dstHeight);
		for(int i=0;i<=distance;i++){
			tabY[db] = (int)sb;
			tems += srcHeight;
			temd += dstHeight;
			if(tems > distance){ 
				tems = tems - distance;
				sb += 1;
			}
			if(temd > distance){
				temd = temd - distance;
				db += 1;
			}
		}
		sb = 0;
		db = 0;
		tems = 0;
		temd = 0;
		distance = (srcWidth>dstWidth?srcWidth:dstWidth);
		for(int i=0;i<=distance;i++){
			tabX[db] = (short)sb;
			tems += srcWidth;
			temd += dstWidth;
			if(tems > distance){
				tems = tems - distance;
				sb += 1;
			}

			if(temd > distance){
				temd = temd - distance;
				db += 1;
			}

		}
		int dx = 0;
		int dy = 0;
		int sy = 0;
		int oldy = -1;
		for(int i=0;i<dstHeight;i++){
			if(oldy != tabY[i]){	//如果当前点与上一点行数不同时
				sy = tabY[i]*srcWidth;
				dx = 0;
				for(int j=0;j<dstWidth;j++){
					rgbOutBuf[dy + dx] = rgbInput[sy + tabX[j]];
					dx++;
				}
			}else{
				System.arraycopy(rgbOutBuf,dy-dstWidth,rgbOutBuf,dy,dstWidth);
			}
			oldy = tabY[i];
			dy += dstWidth;
		}	
	}
	
}
