package com.mobile.ui;

import com.mobile.sdk.NET_DVR_ClientInfo;
import com.mobile.sdk.NET_DVR_DeviceInfo;
import com.mobile.sdk.NET_DVR_IPPARAMCFG;
import com.mobile.thread.LogoutThread;
import com.mobile.util.ChannelInfo;
import com.mobile.util.CommonAlert;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ChannelList.java 
 * 用于列表显示可用的通道
 *
 */
public class ChannelList extends Canvas implements CommandListener{

	/**
	 * Layout: the title bar is row 0 (y 0 to 25) and each list row is 25 pixels high, so page row
	 * n spans y 25*n to 25*(n+1). m_iCurrentPos uses the same numbering, and 0 means the title bar
	 * is selected rather than a channel.
	 */
	private Command browseCommand = new Command(StringManager.get("channellist.cmd.browse"), Command.ITEM, 1);
	private Command logoutCommand = new Command(StringManager.get("channellist.cmd.logout"), Command.BACK, 1);
	
	/* Index of page entry of this channel */
	public int m_iCurrentPage = 1;
	
	/* Index of record entry of this channel */
	public int m_iCurrentPos = 1;
	
	/* Screen display information */
	private int m_iRecordNumPerPage = 0;
	/**
	 * m_iRecordNumPerPage and m_iTotalPage are set only in paint, so key and tap handling use the
	 * values from the last painted frame.
	 */
	private int m_iTotalPage = 0;
	private int m_iScreenWidth;
	private int m_iScreenHeight;

	/* Images Used In This Display */
	private Image m_oChannelImage = null;
	private Image m_oChannelDisableImage = null;
	private Image m_oQueryImage = null;
	
	/* Object Pointers here */
	private NET_DVR_DeviceInfo m_oDVRDeviceInfo = null;
	private NET_DVR_IPPARAMCFG m_oDVRIpParamCfg = null;
	private Vector m_oChannelInfoVec = null;
	
	/* Strings Used In This Display */
	private String m_sEmptyStr = StringManager.get("channellist.emptystr");
	private String m_sQueryRetStr = StringManager.get("channellist.query.result");

	/**
	 * Method: ChannelList
	 * Function : Constructor
	 * @param	oDVRDeviceInfo, oDVRIpParamCfg, oChannelInfoVec
	 * @return	No return value
	 */
	public ChannelList(NET_DVR_DeviceInfo oDVRDeviceInfo, NET_DVR_IPPARAMCFG oDVRIpParamCfg, Vector oChannelInfoVec){
		
		SystemParam.setChannelList(this);
		super.setTitle(StringManager.get("channellist.title"));

		m_oDVRDeviceInfo = oDVRDeviceInfo;
		m_oDVRIpParamCfg = oDVRIpParamCfg;
		m_oChannelInfoVec = oChannelInfoVec;

		init();
	}
	
	/**
	 * Method: init
	 * Function : Set resources of the images used in this display 
	 * @param	No parameters
	 * @return	No return value
	 */
	private void init(){
		// An image that fails to load stays null. The exception is only logged, and commands are
		// still added afterwards.
		try	{	
			m_oChannelImage = null;
			m_oChannelImage = Image.createImage("/img/channel.png");

			m_oChannelDisableImage = null;
			m_oChannelDisableImage = Image.createImage("/img/channelDisable.png");
			
			m_oQueryImage = null;
			m_oQueryImage = Image.createImage("/img/query.png");
		}
		catch (Exception e){
			System.out.println("Create Image Failed in DeviceList");
		}
		
		setCommand();
	}

	/**
	 * Method: setCommand
	 * Function : Set Commands used in this display
	 * @param	No parameters
	 * @return	No return value
	 */
	private void setCommand(){
		addCommand(browseCommand);
		addCommand(logoutCommand);
		setCommandListener(this);
	}

	/**
	 * Logout runs on its own thread so commandAction returns without waiting for it.
	 */
	private void logoutToDVRDVS(){
		LogoutThread logoutT = new LogoutThread();
		new Thread(logoutT).start();
	}

	/**
	 * Method: realPlayToDVRDVS
	 * Function : Check the parameter, Thread and the set of display
	 */
	private void realPlayToDVRDVS(){
		
		/* Judgement of the m_oChannelInfoVec and m_iCurrentPos */
		if (m_oChannelInfoVec == null || m_oChannelInfoVec.isEmpty() || m_iCurrentPos == 0){			
			// Position 0 is the title bar, so no channel is selected and nothing is opened.
			CommonAlert.displayAlert(StringManager.get("app.warning"), 
									StringManager.get("channellist.warning.realplay"), 
									"alarm", AlertType.ALARM, 
									-2, this);		
			return;
		}

		// Page row to vector index: with 10 rows per page, page 2 row 3 gives (2-1)*10+(3-1) = 12.
		int channelIndex = (m_iCurrentPage-1)*m_iRecordNumPerPage+(m_iCurrentPos-1);		
		int channelNo = ((ChannelInfo)m_oChannelInfoVec.elementAt(channelIndex)).m_iChannelNo;		
		NET_DVR_ClientInfo clientInfo = new NET_DVR_ClientInfo(1, 1, channelNo);		
		BrowseScreen browserScreen = new BrowseScreen(clientInfo, m_oDVRDeviceInfo);		
		if (SystemParam.getDisplay() != null){
			if (browserScreen != null){
				SystemParam.getDisplay().setCurrent(browserScreen);
				return;
			}
		}

		// Reached only when SystemParam has no Display.
		CommonAlert.displayAlert(StringManager.get("app.warning"), 
				StringManager.get("channellist.warning.realplay"), 
				"alarm", AlertType.ALARM, 
				-2, this);												
	}
	
	public void commandAction(Command cmd, Displayable disp){
		if (cmd == logoutCommand){
			logoutToDVRDVS();
		}
		else if (cmd == browseCommand){
			realPlayToDVRDVS();		
		}
	}
	
	/**
	 * The layout is recomputed from the canvas size on every paint. Then the title bar and at most
	 * one page of rows are drawn.
	 */
	protected void paint(Graphics g){
		
		int channelNum = m_oChannelInfoVec.size();
		
		/* Store the original setting of the current graphics */
		Font oldFont = g.getFont();
		int oldColor = g.getColor();
		
		/* Set the font style of the current graphics */
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(font);
		
		/* Set paint background for every canvas */
		g.setColor(0x172331);
		g.fillRect(0, 0, getWidth(), getHeight());

		m_iScreenWidth = getWidth();
		m_iScreenHeight = getHeight() - 25;
		// Example: a 320-pixel canvas leaves 295 pixels below the title bar, giving 295/25 = 11
		// rows per page. Leftover pixels stay unused.
		m_iRecordNumPerPage = m_iScreenHeight/25;
		
		/* channelNum <= 0 means that there is no any available channel*/
		if (channelNum <= 0){
			g.setColor(0x0591a8);
			g.fillRect(0, 0, m_iScreenWidth, 25);

			/* Set font color */
			g.setColor(0xffffff);
			g.drawImage(m_oQueryImage, 30, 25, Graphics.LEFT|Graphics.BOTTOM);						
			g.drawString(m_sEmptyStr, 55, 25, Graphics.LEFT|Graphics.BOTTOM);			
			return;
		}
		/* Else, scan the available channel list */
		else{
			/* Set paint background for applying canvas */
			if (m_iCurrentPos == 0){
				g.setColor(0x0591a8);
				g.fillRect(0, 0, m_iScreenWidth, 25);
									
				/* Set color and paint for the Title of the set field */
				g.setColor(0xffffff);
			}else{
				g.setColor(0x172331);
				g.fillRect(0, 0, m_iScreenWidth, 25);
			}
					
			// Ceiling division: 23 channels at 10 per page give 3 pages, and 20 give 2.
			m_iTotalPage = (channelNum%m_iRecordNumPerPage == 0) 
										? channelNum/m_iRecordNumPerPage 
										: channelNum/m_iRecordNumPerPage+1;
										
			g.setColor(0x92a7ba);
			g.drawImage(m_oQueryImage, 30, 25, Graphics.LEFT|Graphics.BOTTOM);			
			g.drawString(m_sQueryRetStr+"("+m_iCurrentPage+"/"+m_iTotalPage+")", 55, 25, Graphics.LEFT|Graphics.BOTTOM);
			
			int startPos = (m_iCurrentPage - 1) * m_iRecordNumPerPage;
			int count = 0;
			// count is the 1-based row on this page, matching m_iCurrentPos. The loop ends at the
			// page end or the vector end, whichever comes first.
			for (int i = startPos; i < channelNum; i++){
				count++;
				ChannelInfo channelInfo = (ChannelInfo)m_oChannelInfoVec.elementAt(i);
				
				// The selected row is highlighted. Other rows alternate, with odd rows striped and
				// even rows in the background color.
				if (count == m_iCurrentPos){
					/* Set paint background for applying canvas */
					g.setColor(0x0591a8);
					g.fillRect(0, 25 * count, m_iScreenWidth, 25);
										
					/* Set color and paint for the Title of the set field */
					g.setColor(0xffffff);
					// With the BOTTOM anchor, y is the row's lower edge, 25*(count+1). The number
					// shown is the 1-based index in the whole list, not the page row.
					g.drawString(String.valueOf(i + 1), 5, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					
					// Only m_bEnable == 1 gets the enabled icon; any other value shows the
					// disabled one.
					if (channelInfo.m_bEnable == 1)	{						
						g.drawImage(m_oChannelImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					}
					else{						
						g.drawImage(m_oChannelDisableImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					}
					
					// Type 2 gets the IP channel label; every other type gets the analog label.
					int channelType = channelInfo.m_iChannelType;
					
					/* Display channel types are IP and analoy channels */
					if (channelType == 2){
						g.drawString(StringManager.get("channellist.ipchannel")+channelInfo.m_iChannelNo, 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);		
					}
					else{			
						g.drawString(StringManager.get("channellist.analoychannel")+channelInfo.m_iChannelNo, 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);		
					}
				}
				else if (count % 2 != 0){
					/* Set paint background for applying canvas */
					g.setColor(0x242d3c);
					g.fillRect(0, 25 * count, m_iScreenWidth, 25);		

					/* Set color and paint for the Title of the set field */
					g.setColor(0x92a7ba);
					g.drawString(String.valueOf(i + 1), 5, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					
					if (channelInfo.m_bEnable == 1)	{						
						g.drawImage(m_oChannelImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					}
					else{						
						g.drawImage(m_oChannelDisableImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					}
					
					int channelType = channelInfo.m_iChannelType;
					
					/* Display channel types are IP and analoy channels */
					if (channelType == 2){	
						g.drawString(StringManager.get("channellist.ipchannel")+channelInfo.m_iChannelNo, 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);		
					}	
					else{			
						g.drawString(StringManager.get("channellist.analoychannel")+channelInfo.m_iChannelNo, 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);		
					}
				}else {
					/* Set paint background for applying canvas */
					g.setColor(0x172331);
					g.fillRect(0, 25 * count, m_iScreenWidth, 25);		

					/* Set color and paint for the Title of the set field */
					g.setColor(0x92a7ba);
					g.drawString(String.valueOf(i + 1), 5, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					
					if (channelInfo.m_bEnable == 1)	{							
						g.drawImage(m_oChannelImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					}
					else{						
						g.drawImage(m_oChannelDisableImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					}
					
					int channelType = channelInfo.m_iChannelType;
					
					/* Display channel types are IP and analoy channels */
					if (channelType == 2){	
						g.drawString(StringManager.get("channellist.ipchannel")+channelInfo.m_iChannelNo, 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);		
					}
					else{			
						g.drawString(StringManager.get("channellist.analoychannel")+channelInfo.m_iChannelNo, 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);		
					}
				}

				if (count == m_iRecordNumPerPage){
					break;
				}
			}
		}

		/* Restore the original setting of the current graphics */
		g.setColor(oldColor);
		g.setFont(oldFont);
	}
	
	protected void keyPressed(int keyCode){ 

		switch(getGameAction(keyCode))	{
		case UP:
			// Moving up from row 1 reaches 0, the title bar, and one more step wraps to the page's
			// last row. On the last page that row is size % rows per page, or a full page when the
			// remainder is 0: 23 channels at 10 per page leave 3 rows.
			m_iCurrentPos--;
			if(m_iCurrentPage==m_iTotalPage){
				int lastPageRows = m_oChannelInfoVec.size() % m_iRecordNumPerPage;
				lastPageRows =(lastPageRows==0? m_iRecordNumPerPage:lastPageRows);
				if (m_iCurrentPos < 0)	{
					m_iCurrentPos = lastPageRows;
				}
			}
			else{
				if (m_iCurrentPos < 0){
					m_iCurrentPos = m_iRecordNumPerPage;
				}
			}
			repaint();
			break;
			
		case LEFT:
			if (m_iCurrentPage == 1){
				break;
			}
			
			if (m_iCurrentPage > 1){
				m_iCurrentPage--;
				// Changing page resets the selection to the first row.
				m_iCurrentPos = 1;
				repaint();
			}
			break;
			
		case RIGHT:
			if (m_iCurrentPage == m_iTotalPage){
				break;
			}
			if (m_iCurrentPage < m_iTotalPage){
				m_iCurrentPage++;
				m_iCurrentPos = 1;
				repaint();
			}
			break;
			
		case DOWN:
			// Moving down past the page's last row selects 0, the title bar, and the next DOWN
			// returns to row 1.
			m_iCurrentPos++;
			if(m_iCurrentPage==m_iTotalPage){
				int lastPageRows = m_oChannelInfoVec.size() % m_iRecordNumPerPage;
				lastPageRows =(lastPageRows==0? m_iRecordNumPerPage:lastPageRows);
				if (m_iCurrentPos > lastPageRows){
					m_iCurrentPos = 0;
				}
			}else{
				if (m_iCurrentPos > m_iRecordNumPerPage){
					m_iCurrentPos = 0;
				}
			}
			repaint();
			break;
			
		case FIRE:
			realPlayToDVRDVS();
			break;
			
		}
		
		// The key is also passed on to Canvas after local handling.
		super.keyPressed(keyCode);
	}
	
	protected void pointerPressed(int x, int y){
		// Taps map to rows by y/25. For example, y = 60 selects row 2, and a tap on the title bar
		// gives 0.
		m_iCurrentPos = y/25;
		/* A tap below the rows shown selects none */
		if (m_iCurrentPos > m_iRecordNumPerPage || (m_iCurrentPage-1)*m_iRecordNumPerPage+m_iCurrentPos > m_oChannelInfoVec.size()){
			m_iCurrentPos = 0;
		}
		repaint();
	}
	
}
