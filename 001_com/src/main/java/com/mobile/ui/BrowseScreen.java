/*
 * Shows live video from a device on a full-screen canvas, lets the user steer the camera, and
 * drives the playback worker threads. The constructor registers the screen with SystemParam and
 * starts a start-up thread that runs run(). run() puts the decoder and callback buffers into
 * SystemParam, then starts the demux, decoder, real-play and net-check threads in that order. Each
 * step advances a shared real-play status, which paint lists until frames appear in
 * SystemParam.rgbBuffer. Menu commands, keys and pointer drags send PTZ codes through short-lived
 * PTZCtrlThread objects once PTZ mode is on. run and stopRealplay share the object lock, so a stop
 * cannot interleave with start-up.
 */
package com.mobile.ui;

import com.mobile.decoder.DecoderBuffer;
import com.mobile.sdk.NET_DVR_ClientInfo;
import com.mobile.sdk.NET_DVR_DeviceInfo;
import com.mobile.sysconfig.ConstantValue;
import com.mobile.thread.DecoderThread;
import com.mobile.thread.NetCheckThread;
import com.mobile.thread.PTZCtrlThread;
import com.mobile.thread.RealPlayThread;
import com.mobile.thread.StreamDemuxThread;
import com.mobile.util.CallBackBuffer;
import com.mobile.util.CommonAlert;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class BrowseScreen extends Canvas implements CommandListener,Runnable
{
	/**
	 * Only backCommand is added at construction; the other commands are added and removed by
	 * commandAction and setPlayCommand.
	 */
	private Command backCommand = new Command(StringManager.get("browsescreen.cmd.back"), Command.BACK, 1);
	/**
	 * The enlarge and normal commands are swapped for each other, so at most one of them is on the
	 * menu at a time.
	 */
	private Command bigImgCommand= new Command(StringManager.get("browsescreen.cmd.enlarge"), Command.ITEM, 9);
	private Command normalImgCommand= new Command(StringManager.get("browsescreen.cmd.normal"), Command.ITEM, 9);
	private Command beginPTZCommand= new Command(StringManager.get("browsescreen.cmd.beginptz"), Command.ITEM, 3);
	private Command endPTZCommand = new Command(StringManager.get("browsescreen.cmd.stopptz"), Command.ITEM, 3);
	
	/**
	 * The direction, zoom and preset commands are on the menu only between the begin-PTZ and
	 * stop-PTZ commands.
	 */
	private Command upPTZCmd = new Command(StringManager.get("browsescreen.cmd.up"), Command.ITEM, 10);
	private Command downPTZCmd = new Command(StringManager.get("browsescreen.cmd.down"), Command.ITEM, 11);
	private Command leftPTZCmd = new Command(StringManager.get("browsescreen.cmd.left"), 
											Command.ITEM, 12);
	private Command rightPTZCmd = new Command(StringManager.get("browsescreen.cmd.right"), 
											Command.ITEM, 13);
	private Command zoomInPTZCmd = new Command(StringManager.get("browsescreen.cmd.zoomin"), 
											Command.ITEM, 14);
	private Command zoomOutPTZCmd = new Command(StringManager.get("browsescreen.cmd.zoomout"), 
											Command.ITEM, 15);
	private Command presetPTZCmd = new Command(StringManager.get("browsescreen.cmd.preset"), 
			Command.ITEM, 16);


	/**
	 * Created by run in the order demux, decoder, real play, net check; stopRealplay releases and
	 * nulls the first three, and the back command releases the net-check thread.
	 */
	private RealPlayThread m_oRealPlayT = null;
	private StreamDemuxThread m_oStreamDemuxT = null;
	private DecoderThread m_oDecoderT = null;
	private NetCheckThread m_oNetCheckT = null;

	
	/**
	 * Gates HandlePTZCommand, so keys, drags and PTZ menu commands send nothing until the
	 * begin-PTZ command sets it.
	 */
	private boolean m_bPTZControl = false;
	private boolean m_bReleased = false;	//set by stopRealplay, so that a start-up not yet run starts nothing
	
	/**
	 * Captions for the start-up steps drawn by showHelpTip; the error caption is followed by the
	 * message code from SystemParam.
	 */
	private String m_sInitStr = StringManager.get("browsescreen.init");
	private String m_sRequestVideoStr = StringManager.get("browsescreen.requestVideo");
	private String m_sPSDemuxStr = StringManager.get("browsescreen.psdemux");
	private String m_sDecoderStr = StringManager.get("browsescreen.decoder");
	private String m_sLoadStr = StringManager.get("browsescreen.load");
	private String m_sErrorStr = StringManager.get("browsescreen.error");
 
	/**
	 * Recomputed on every paint to centre the frame; for example, a 240-pixel-wide screen and a
	 * 176-pixel image give x = (240 - 176) / 2 = 32.
	 */
	private int m_iLeftTop_x = 0;
	private int m_iLeftTop_y = 0;
	//缓冲图片的宽、高
	public int m_iImgWidth = 176;
	/**
	 * paint uses the width both as the drawn width and as the row stride of rgbBuffer, so the two
	 * sizes must match what the decoder writes.
	 */
	public int m_iImgHeight = 144;
	
	private NET_DVR_DeviceInfo m_oDVRDeviceInfo=null;
	private NET_DVR_ClientInfo m_oClientInfo =null;

	/**
	 * Number of drag samples; bufferTrackPos reports the buffer full when it stores the eighth
	 * sample.
	 */
	private static final int TRACK_POS_BUF_DEPTH = 8;
	
	public BrowseScreen()
	{
		
	}
	public BrowseScreen(NET_DVR_ClientInfo oClientInfo,final NET_DVR_DeviceInfo oDVRDeviceInfo)
	{
		
		super.setTitle(StringManager.get("browsescreen.title"));
		// Registered before start-up begins, and start-up runs on its own thread so the
		// constructor returns without waiting for the network.
		SystemParam.setBrowseScreen(this);
		m_oDVRDeviceInfo = oDVRDeviceInfo;
		m_oClientInfo=oClientInfo;
		init();
		Thread startUpT = new Thread(this);
		if(startUpT == null)
		{
			CommonAlert.displayAlert(StringManager.get("app.warning"), "创建线程失败","alarm",AlertType.ALARM,-2,this);
		}
		startUpT.start();

	}
	
	private void init()
	{
		this.addCommand(backCommand);
		this.setCommandListener(this);

	}
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public synchronized void run() {
		// Status goes 1 (init), then 2 after both buffers, 3 before the demux thread, and 4 before
		// the decoder thread. A failed step sets the negative status for that step and message -1,
		// then returns, while any thread already started keeps running until stopRealplay.
		// Exceptions are printed and the status stays at its last value.
		try
		{
			// If stopRealplay got the lock first because the user left early, nothing is created.
			if(m_bReleased)
			{
				return;
			}
			//初始化
			SystemParam.setRealPlayStatus(1);
			repaint();
			// Both buffers are published through SystemParam before the demux and decoder threads
			// start, so those threads can find them.
			DecoderBuffer decoderBuffer = new DecoderBuffer();
			if(decoderBuffer == null || !decoderBuffer.Init())
			{
				SystemParam.setRealPlayStatus(-2);
				SystemParam.setRealPlayMsg(-1);
				repaint();
				return;
			}
			SystemParam.setDecoderBuffer(decoderBuffer);
			CallBackBuffer callBackBuffer = new CallBackBuffer();
			if(callBackBuffer == null || !callBackBuffer.Init())
			{
				SystemParam.setRealPlayStatus(-2);
				SystemParam.setRealPlayMsg(-1);
				repaint();
				return;
			}
			SystemParam.setCallBackBuffer(callBackBuffer);
			//开始播放，创建及初始化PS流解析线程、解码线程
		
			SystemParam.setRealPlayStatus(2);
			repaint();
			//创建及初始化PS流解析线程
			SystemParam.setRealPlayStatus(3);
			repaint();
			m_oStreamDemuxT = new StreamDemuxThread();
			// The demux thread is initialised with the device type from the login's device info.
			if(m_oStreamDemuxT == null || !m_oStreamDemuxT.Init(m_oDVRDeviceInfo.byDVRType))
			{
				SystemParam.setRealPlayStatus(-3);
				SystemParam.setRealPlayMsg(-1);
				repaint();
				return;
			}
			// Each thread starts right after its own Init succeeds, so a later failure leaves the
			// earlier threads running.
			new Thread(m_oStreamDemuxT).start();
			//创建及初始化解码线程
			SystemParam.setRealPlayStatus(4);
			repaint();
			m_oDecoderT = new DecoderThread(this);
			if(m_oDecoderT == null || !m_oDecoderT.Init())
			{
				SystemParam.setRealPlayStatus(-4);
				SystemParam.setRealPlayMsg(-1);
				repaint();
				return;
			}
			new Thread(m_oDecoderT).start();
			//请求视频及帧数据接收线程
			m_oRealPlayT = new RealPlayThread(this,m_oClientInfo);
			if(m_oRealPlayT == null || !m_oRealPlayT.Init())
			{
				SystemParam.setRealPlayStatus(-5);
				SystemParam.setRealPlayMsg(-1);
				repaint();
				return;
			}
			new Thread(m_oRealPlayT).start();
			
			//并开启网络检测线程
			m_oNetCheckT=new NetCheckThread();
			// This thread is not released by stopRealplay; only the back command releases it.
			new Thread(m_oNetCheckT).start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	//停止播放
	private synchronized void stopRealplay()
	{
		// The flag is set first, under the same lock as run, so a start-up thread that has not yet
		// run returns at once. The workers are then released, the buffers are cleared from
		// SystemParam, and clearing isPlaying makes paint show the status list instead of a frame.
		m_bReleased = true;
		//直接释放内存空间
		if(m_oDecoderT != null)
		{
			m_oDecoderT.Release();
			m_oDecoderT = null;
		}
		if(m_oStreamDemuxT != null)
		{
			m_oStreamDemuxT.Release();
			m_oStreamDemuxT = null;
		}
		if(m_oRealPlayT != null)
		{
			m_oRealPlayT.Release();
			m_oRealPlayT = null;
		}
		if(SystemParam.getDecoderBuffer() != null)
		{
			SystemParam.setDecoderBuffer(null);
		}
		if(SystemParam.getCallBackBuffer() != null)
		{
			SystemParam.setCallBackBuffer(null);
		}
		SystemParam.isPlaying = false;
	}
	/**
	 * Fills the screen, then draws the current frame centred if playing and a frame exists;
	 * otherwise it draws the status list.
	 */
	protected void paint(Graphics g)
	{
		m_iLeftTop_x = (this.getWidth() - this.m_iImgWidth)/2;
		m_iLeftTop_y = (this.getHeight() - this.m_iImgHeight)/2;
		g.setColor(1516337);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		Font oldFont = g.getFont();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		if(SystemParam.isPlaying && SystemParam.rgbBuffer!=null)
		{		
			g.drawRGB(SystemParam.rgbBuffer, 0, m_iImgWidth, m_iLeftTop_x, m_iLeftTop_y, 
					m_iImgWidth, m_iImgHeight, false);
		}
		else
		{
			this.showHelpTip(g, 1516337);
		}		
		g.setFont(oldFont);
	}
	/**
	 * Draws one caption per sixth of the screen height. A positive status n shows n captions, and
	 * a negative status -k shows k-1 captions followed by the error caption. For example, -4 shows
	 * init, demux and decoder, then the error at 4/6 of the height. Any other status draws
	 * nothing.
	 */
	private void showHelpTip(Graphics g, int oldColor)
	{
		g.setColor(9611194);
		switch(SystemParam.getRealPlayStatus())
		{
		case 1:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			break;
		case 2:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sPSDemuxStr, 20, getHeight()*2/6, 0);
			break;
		case 3:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sPSDemuxStr, 20, getHeight()*2/6, 0);
			g.drawString(m_sDecoderStr, 20, getHeight()*3/6, 0);
			break;
		case 4:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sPSDemuxStr, 20, getHeight()*2/6, 0);
			g.drawString(m_sDecoderStr, 20, getHeight()*3/6, 0);
			g.drawString(m_sRequestVideoStr, 20, getHeight()*4/6, 0);
			break;
		case 5:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sPSDemuxStr, 20, getHeight()*2/6, 0);
			g.drawString(m_sDecoderStr, 20, getHeight()*3/6, 0);
			g.drawString(m_sRequestVideoStr, 20, getHeight()*4/6, 0);
			g.drawString(m_sLoadStr, 20, getHeight()*5/6, 0);
			break;
		case -2:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sErrorStr+SystemParam.getRealPlayMsg(), 20, getHeight()*2/6, 0);
			break;
		case -3:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sPSDemuxStr, 20, getHeight()*2/6, 0);
			g.drawString(m_sErrorStr+SystemParam.getRealPlayMsg(), 20, getHeight()*3/6, 0);
			break;
		case -4:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sPSDemuxStr, 20, getHeight()*2/6, 0);
			g.drawString(m_sDecoderStr, 20, getHeight()*3/6, 0);
			g.drawString(m_sErrorStr+SystemParam.getRealPlayMsg(), 20, getHeight()*4/6, 0);
			break;
		case -5:
			g.drawString(m_sInitStr, 20, getHeight()/6, 0);
			g.drawString(m_sPSDemuxStr, 20, getHeight()*2/6, 0);
			g.drawString(m_sDecoderStr, 20, getHeight()*3/6, 0);
			g.drawString(m_sRequestVideoStr, 20, getHeight()*4/6, 0);
			g.drawString(m_sErrorStr+SystemParam.getRealPlayMsg(), 20, getHeight()*5/6, 0);
			break;
		default:
			break;
		}
		g.setColor(oldColor);
	}
	public void commandAction(Command cmd, Displayable displayable) 
	{
		// Back stops playback, releases the net-check thread and returns to the channel list.
		if(cmd == backCommand)
		{
			this.Release();
			if (m_oNetCheckT!=null) {
				m_oNetCheckT.Release();
				m_oNetCheckT = null;
			}
			SystemParam.getDisplay().setCurrent(SystemParam.getChannelList());
		}
		else if(cmd == bigImgCommand)
		{
			// The decoder reads the new size (1 enlarged, 0 normal) after it sees m_bImageChange.
			m_oDecoderT.m_iImageSize = 1;
			m_oDecoderT.m_bImageChange = true;
			this.removeCommand(bigImgCommand);
			this.addCommand(normalImgCommand);
		}
		else if(cmd == normalImgCommand)
		{
			m_oDecoderT.m_iImageSize = 0;
			m_oDecoderT.m_bImageChange = true;
			this.removeCommand(normalImgCommand);
			this.addCommand(bigImgCommand);
		}
		else if(cmd == beginPTZCommand)
		{
			this.removeCommand(beginPTZCommand);
			this.addCommand(endPTZCommand);
			this.addCommand(bigImgCommand);
			this.addCommand(upPTZCmd);
			this.addCommand(downPTZCmd);
			this.addCommand(leftPTZCmd);
			this.addCommand(rightPTZCmd);
			this.addCommand(zoomInPTZCmd);
			this.addCommand(zoomOutPTZCmd);
			this.addCommand(presetPTZCmd);

			// bigImgCommand was just added; if the image is already enlarged, it is swapped for
			// the normal command, so the menu offers the size the user is not already using.
			if(m_oDecoderT.m_iImageSize == 1)
			{
				this.removeCommand(bigImgCommand);
				this.addCommand(normalImgCommand);
			}
			else
			{
				this.removeCommand(normalImgCommand);
				this.addCommand(bigImgCommand);
			}
			m_bPTZControl = true;
		}
		else if(cmd == endPTZCommand)
		{
			// This leaves only back and begin-PTZ on the menu.
			this.removeCommand(normalImgCommand);
			this.removeCommand(bigImgCommand);
			this.removeCommand(endPTZCommand);
			this.removeCommand(bigImgCommand);

			this.removeCommand(upPTZCmd);
			this.removeCommand(downPTZCmd);
			this.removeCommand(leftPTZCmd);
			this.removeCommand(rightPTZCmd);
			this.removeCommand(zoomInPTZCmd);
			this.removeCommand(zoomOutPTZCmd);
			this.removeCommand(presetPTZCmd);
			
			this.addCommand(beginPTZCommand);
			m_bPTZControl = false;
		}
		
		else if (cmd==upPTZCmd)
			this.HandlePTZCommand(21,0,0,ConstantValue.PTZ_DELAY_TIME);
		else if (cmd==downPTZCmd)
			this.HandlePTZCommand(22,0,0,ConstantValue.PTZ_DELAY_TIME);
		else if (cmd==leftPTZCmd)
			this.HandlePTZCommand(23,0,0,ConstantValue.PTZ_DELAY_TIME);
		else if (cmd==rightPTZCmd)
			this.HandlePTZCommand(24,0,0,ConstantValue.PTZ_DELAY_TIME);
		else if (cmd==zoomInPTZCmd)
			this.HandlePTZCommand(11,0,0,ConstantValue.PTZ_DELAY_TIME);
		else if (cmd==zoomOutPTZCmd)
			this.HandlePTZCommand(12,0,0,ConstantValue.PTZ_DELAY_TIME);
		else if (cmd==presetPTZCmd) {
			// The preset form receives the real-play id of the running stream.
			SystemParam.getDisplay().setCurrent(new PresetCtrlForm(this.m_oRealPlayT.m_iRealPlayID));
		}
	}
	//释放空间
	public void Release()
	{
		stopRealplay();
	}
	protected void keyPressed(int keyCode) 
	{
		// Number keys return at once, but star and pound break, so their key codes also go through
		// getGameAction below.
		switch (keyCode) 
		{
		case KEY_NUM2: // move up
			this.HandlePTZCommand(21,0,0,ConstantValue.PTZ_DELAY_TIME);
			return;
		case KEY_NUM4: // move left
			this.HandlePTZCommand(23,0,0,ConstantValue.PTZ_DELAY_TIME);
			return;
		case KEY_NUM6: // move right
			this.HandlePTZCommand(24,0,0,ConstantValue.PTZ_DELAY_TIME);
			return;
		case KEY_NUM8: // move down
			this.HandlePTZCommand(22,0,0,ConstantValue.PTZ_DELAY_TIME);
			return;
		case KEY_STAR: // move zoom out
			this.HandlePTZCommand(12,0,0,ConstantValue.PTZ_DELAY_TIME);
			break;
		case KEY_POUND: // move zoom in 
			this.HandlePTZCommand(11,0,0,ConstantValue.PTZ_DELAY_TIME);
			break;
		}
		switch (getGameAction(keyCode)) 
		{
		case UP: // move up
			this.HandlePTZCommand(21,0,0,ConstantValue.PTZ_DELAY_TIME);
			break;
		case LEFT: // move left
			this.HandlePTZCommand(23,0,0,ConstantValue.PTZ_DELAY_TIME);
			break;
		case RIGHT: // move right
			this.HandlePTZCommand(24,0,0,ConstantValue.PTZ_DELAY_TIME);
			break;
		case DOWN: // move down
			this.HandlePTZCommand(22,0,0,ConstantValue.PTZ_DELAY_TIME);
			break;
		}
	}
	
	//云台控制命令开始
	public void HandlePTZCommand(int iPTZCommand, int param1,int param2,int iDelayTime)
	{
		// Each command gets its own PTZCtrlThread so the UI thread never waits on the network;
		// param1 and param2 are not passed on, and the thread is given zeros instead.
		if(!m_bPTZControl)
			return;
		//开启一个云台控制线程
		PTZCtrlThread ptzT = new PTZCtrlThread(0, m_oRealPlayT.m_iRealPlayID, iPTZCommand, iDelayTime, 0);
		new Thread(ptzT).start();
	}
	
	public void setPlayCommand()
	{
		// Nothing in this screen calls it; until it runs, PTZ mode cannot be turned on from the
		// menu.
		this.addCommand(beginPTZCommand);
	}
	
	/**
	 * Drag samples as x,y pairs; trackBufPos counts stored samples, beginCalc is true between
	 * press and release, and isDone is true once the buffer is full.
	 */
	private int[][] trackPosBuffer=new int[TRACK_POS_BUF_DEPTH][2];
	private short trackBufPos=0;
	private boolean beginCalc=false;
	private boolean isDone=false;
	
	
	private void resetTrackPosBuffer()
	{
		for (int i = 0; i < trackPosBuffer.length; i++) {
			trackPosBuffer[i][1] = trackPosBuffer[i][0] = 0;
		}
		trackBufPos = 0;
	}
	
	private boolean bufferTrackPos(int x,int y)
	{
		boolean result=false;
		// True when storing the eighth sample at index 7; pointerDragged stops calling once isDone
		// is set, so the index never goes past 7.
		if(trackBufPos==7)
			result=true;
		else result=false;
		trackPosBuffer[trackBufPos][0]=x;
		trackPosBuffer[trackBufPos][1]=y;
		++trackBufPos;
		return result;
	}
	
	
	protected void pointerPressed(int x,int y)
	{

		// Each press starts a new gesture with an empty buffer.
		beginCalc=true;
		isDone=false;
		trackBufPos = 0;
		resetTrackPosBuffer();

	}

	protected void pointerReleased(int x,int y)
	{
		beginCalc=false;
		// Only a drag that filled all eight samples gives a direction; shorter drags are dropped.
		if(isDone)
		{
			
			// Measured from the first to the eighth sample; screen y grows downward, so a positive
			// Y means down.
			int Y = trackPosBuffer[trackBufPos-1][1]-trackPosBuffer[0][1]; 
			int X = trackPosBuffer[trackBufPos-1][0]-trackPosBuffer[0][0];
			
			// The axis with the larger movement of at least 8 pixels wins; for example, X=3 and
			// Y=20 sends 22 (down). The diagonal branches below are reached only when |X| equals
			// |Y| and both are at least 8, such as X=-10, Y=-10, and they only log.
			if(Y >= 8 && Y > X && Y > -X)	//down
			{
				this.HandlePTZCommand(22,0,0,ConstantValue.PTZ_DELAY_TIME);
			}else if(Y <= -8 && Y < -X && Y < X)	//up
			{
				this.HandlePTZCommand(21,0,0,ConstantValue.PTZ_DELAY_TIME);
			}else if(X <= -8 && X < -Y && X < Y)	//left
			{
				this.HandlePTZCommand(23,0,0,ConstantValue.PTZ_DELAY_TIME);
			}
			else if(X >= 8 && X > Y && X > -Y)	//right
			{
				this.HandlePTZCommand(24,0,0,ConstantValue.PTZ_DELAY_TIME);
			}else if(X <= -8 && Y <= -8)//up-left
			{
				System.out.println("向左上");
			}else if(X <= -8 && Y >= 8)//down-left
			{
				System.out.println("向左下");
			}else if(X >= 8 && Y <= -8)//up-right
			{
				System.out.println("向右上");
			}else if(X >= 8 && Y >= 8)//down-right
			{
				System.out.println("向右下");
			}
		}
		resetTrackPosBuffer();
	}

	protected void pointerDragged(int x,int y)
	{
		// Samples are taken only between press and release, and only until the buffer is full.
		if(beginCalc==true)
		{
			if(isDone)
			{
				return;
			}
				isDone=bufferTrackPos(x,y);
		}
	}
	/**
	 * This pair and setImgheight/setImgwidth set the same fields; paint uses the new sizes on its
	 * next repaint.
	 */
	public void setImgHeight(int Imgheight)
	{
		m_iImgHeight=Imgheight;
	}
	public void setImgWidth(int Imgwidth)
	{
		m_iImgWidth=Imgwidth;
	}
	
	public int getImgheight()
	{
		return m_iImgHeight;
	}

	public void setImgheight(int imgheight)
	{
		m_iImgHeight = imgheight;
	}

	public int getImgwidth()
	{
		return m_iImgWidth;
	}

	public void setImgwidth(int imgwidth)
	{
		m_iImgWidth = imgwidth;
	}
	
}
