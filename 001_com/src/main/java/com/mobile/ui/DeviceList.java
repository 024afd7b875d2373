package com.mobile.ui;

import com.mobile.persist.StoreHelper;
import com.mobile.sysconfig.ConstantValue;
import com.mobile.thread.LoginThread;
import com.mobile.util.CommonAlert;
import com.mobile.util.DeviceInfo;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import java.io.IOException;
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
 * DeviceList.java 
 * 用于列表显示可用的设备
 *
 */
public class DeviceList extends Canvas implements CommandListener{

	/**
	 * Same layout as the channel list: 25-pixel rows under a 25-pixel title bar, with
	 * m_iCurrentPos 0 meaning the title bar. Paging values are set only in paint, and the rows
	 * come from the device vector held by SystemParam.
	 */
	private Command backCommand = new Command(StringManager.get("devicelist.cmd.back"), Command.BACK, 1);
	private Command loginCommand = new Command(StringManager.get("devicelist.cmd.login"), Command.ITEM, 1);
	private Command deleteCommand = new Command(StringManager.get("devicelist.cmd.delete"), Command.ITEM, 2);
	private Command editCommand = new Command(StringManager.get("devicelist.cmd.edit"), Command.ITEM, 3);
	private Command addCommand = new Command(StringManager.get("devicelist.cmd.add"), Command.ITEM, 4);
	
	/* Index of page entry of this device */
	public int m_iCurrentPage = 1;
	
	/* Index of record entry of this device */
	public int m_iCurrentPos = 1;
	
	/* User can add new device or delete some device. So we need a flag to detect change*/
	public boolean m_bDeviceListChanged = false;
	
	/* Screen display information */
	private int m_iRecordNumPerPage = 0;
	private int m_iTotalPage = 0;
	private int m_iScreenWidth;
	private int m_iScreenHeight;
	
	/* Images Used In This Display */
	private Image m_oDeviceImage = null;
	private Image m_oQueryImage = null;
	
	/* Strings Used In This Display */
	private String m_sEmptyStr = StringManager.get("devicelist.emptystr");
	private String m_sQueryRetStr = StringManager.get("devicelist.query.result");
	
	/**
	 * Method: DeviceList
	 * Function : Constructor
	 * @param	No parameters
	 * @return	No return value
	 */
	public DeviceList(){
		// DeleteDeviceConfirmThread brings this screen back through SystemParam.getDeviceList(),
		// so it must be registered here.
		SystemParam.setDeviceList(this);
		super.setTitle(StringManager.get("devicelist.title"));
		init();
	}
	
	/**
	 * Method: init
	 * Function : Set resources of the images used in this display
	 * @param	No parameters
	 * @return	No return value
	 */
	private void init(){

		try	{	
			m_oDeviceImage = null;
			m_oDeviceImage = Image.createImage("/img/device.png");
			
			m_oQueryImage = null;
			m_oQueryImage = Image.createImage("/img/query.png");
		}
		catch (IOException e){
			System.out.println("Create Image Failed in DeviceList");
		}
				
		// On failure, the alert is shown over the main window and init returns before setCommand,
		// so this canvas gets no commands.
		int getDeviceFlag = getAllDevice();
		
		/* getDeviceFlag should be 1 */
		if (getDeviceFlag == ConstantValue.GETALLDEVICE_FAIL){ 
			CommonAlert.displayAlert(StringManager.get("app.error"), 
									StringManager.get("devicelist.error.getdevice"), 
									"alarm", AlertType.ALARM, 
									-2, SystemParam.getMainWnd());
			return;
		}
		
		setCommand();
	}
	
	/**
	 * Method: getAllDevice
	 * Function : Reload the device list from the store
	 * @return	The result flag of the store helper, -1 on failure
	 */
	private int getAllDevice(){
		
		/* Clean the device list */
		if (SystemParam.getDeviceVector() != null){ 
			if (!SystemParam.getDeviceVector().isEmpty()){
				SystemParam.getDeviceVector().removeAllElements();
			}
		}
		
		// The shared vector is emptied before the store fills it, so entries from an earlier load
		// are not kept. Callers compare the result with ConstantValue.GETALLDEVICE_FAIL.
		StoreHelper storeHelper = new StoreHelper();
		return storeHelper.GetAllDevice(SystemParam.getDeviceVector());
	}

	/**
	 * Method: setCommand
	 * Function : Set Commands used in this display
	 * @param	No parameters
	 * @return	No return value
	 */
	private void setCommand(){
		addCommand(backCommand);
		addCommand(loginCommand);
		addCommand(deleteCommand);
		addCommand(editCommand);
		addCommand(addCommand);
		setCommandListener(this);
	}
	
	/**
	 * Method: loginToDVRDVS
	 * Function : Check the parameter, Thread and the set of display
	 * @param	No parameters
	 * @return	No return value
	 */
	private void loginToDVRDVS(){
		
		/* Judgement of the device list and m_iCurrentPos */
		if (SystemParam.getDeviceVector().isEmpty() || m_iCurrentPos == 0){			
			// Position 0 is the title bar, so no device is selected.
			CommonAlert.displayAlert(StringManager.get("app.warning"), 
									StringManager.get("devicelist.warning.login"), 
									"alarm", AlertType.ALARM, 
									-2, this);
			return;
		}
		
		/* Get the device information from the device vector */
		DeviceInfo deviceInfo = (DeviceInfo)SystemParam.getDeviceVector().elementAt(
										(m_iCurrentPage-1)*m_iRecordNumPerPage+(m_iCurrentPos-1));
		
		if (deviceInfo==null){			
			CommonAlert.displayAlert(StringManager.get("app.warning"), 
									StringManager.get("devicelist.warning.login"), 
									"alarm", AlertType.ALARM, 
									-2, this);
			return;
		}
		
		// Login runs on its own thread so the command callback returns without waiting.
		LoginThread loginT = new LoginThread(deviceInfo);	
		new Thread(loginT).start();
	}
	
	/**
	 * Method: deleteDevice
	 * Function : Delete the selected device information
	 * @param	No parameters
	 * @return	No return value
	 */
	private void deleteDevice(){
		// Runs from DeleteDeviceConfirmThread after the user confirms. commandAction has already
		// checked that a device is selected.
		StoreHelper storeHelper = new StoreHelper();
		
		DeviceInfo deviceInfo = (DeviceInfo) SystemParam.getDeviceVector().elementAt(
								(m_iCurrentPage-1)*m_iRecordNumPerPage+(m_iCurrentPos-1));
		
		int deleteFlag = storeHelper.DeleteDeviceInfo(deviceInfo);
		
		if (deleteFlag == ConstantValue.DELETE_DEVICE_FAIL){
			CommonAlert.displayAlert(StringManager.get("app.error"), 
									StringManager.get("devicelist.error.deletedevice"), 
									"alarm", AlertType.ALARM, 
									-2, this);
			return;
		}else if (deleteFlag == ConstantValue.DELETE_DEVICE_SUCCESS){
			// The selection only moves when deleting on the last page. A remainder of 1 is taken
			// to mean that page held only the deleted entry. Example: 11 devices at 10 per page,
			// deleting the 11th, moves the view to page 1, row 1.
			if (m_iCurrentPage == m_iTotalPage){
				if (m_iTotalPage != 1){
					int lastPageRows = SystemParam.getDeviceVector().size() % m_iRecordNumPerPage;
					
					if (lastPageRows == 1){
						m_iCurrentPage--;
						m_iCurrentPos = 1;
					}
				}
				/* The bottom entry was deleted: select the one above it */
				if ((m_iCurrentPage-1)*m_iRecordNumPerPage+m_iCurrentPos >= SystemParam.getDeviceVector().size()){
					m_iCurrentPos--;
				}
			}
			
			// The vector is not touched here. The flag makes the next paint reload it from the
			// store.
			m_bDeviceListChanged = true;
			repaint();
		}
	}
	
	public void commandAction(Command cmd, Displayable disp){
		if (cmd == backCommand){
			SystemParam.getDisplay().setCurrent(SystemParam.getMainWnd());
		}else if (cmd == loginCommand){
			loginToDVRDVS();
		}else if (cmd == deleteCommand){
			
			// Judgement of the device list and m_iCurrentPos
			if (SystemParam.getDeviceVector().isEmpty() || m_iCurrentPos == 0){
				CommonAlert.displayAlert(StringManager.get("app.warning"), 
									StringManager.get("devicelist.warning.delete"), 
									"alarm", AlertType.ALARM, 
									-2, this);
				return;
			}
			
			/* Get the device information from the device vector */
			DeviceInfo deviceInfo = (DeviceInfo)SystemParam.getDeviceVector().elementAt(
										(m_iCurrentPage-1)*m_iRecordNumPerPage+(m_iCurrentPos-1));
			if (deviceInfo==null){
				CommonAlert.displayAlert(StringManager.get("app.warning"), 
										StringManager.get("devicelist.warning.delete"), 
										"alarm", AlertType.ALARM, 
										-2, this);
				return;
			}
			
			// Dialog.show returns the user's choice, so it waits for an answer. Running it on its
			// own thread lets commandAction return first.
			DeleteDeviceConfirmThread DeleteT = new DeleteDeviceConfirmThread(this,this);	
			DeleteT.start();
		}else if (cmd == editCommand){
			
			/* Judgement of the device list and m_iCurrentPos */
			if (SystemParam.getDeviceVector().isEmpty() || m_iCurrentPos == 0){
				CommonAlert.displayAlert(StringManager.get("app.warning"), 
									StringManager.get("devicelist.warning.edit"), 
									"alarm", AlertType.ALARM, 
									-2, this);
				return;
			}
			
			/* Get the device information from the device vector */
			DeviceInfo deviceInfo = (DeviceInfo)SystemParam.getDeviceVector().elementAt(
										(m_iCurrentPage-1)*m_iRecordNumPerPage+(m_iCurrentPos-1));			
			if (deviceInfo==null){
				CommonAlert.displayAlert(StringManager.get("app.warning"), 
										StringManager.get("devicelist.warning.edit"), 
										"alarm", AlertType.ALARM, 
										-2, this);
				return;
			}
			
			EditDeviceForm deviceEditForm = new EditDeviceForm(deviceInfo);
			SystemParam.getDisplay().setCurrent(deviceEditForm);
		}else if (cmd == addCommand){
			AddDeviceForm addDeviceForm = new AddDeviceForm();
			SystemParam.getDisplay().setCurrent(addDeviceForm);
		}
	}

	protected void paint(Graphics g){
		
		 /* When delete a device, we should refresh the device list.
		 * whenever m_bDeviceListChanged is true, we should get all
		 * the device information from the database again
		 */
		if (m_bDeviceListChanged){
			
			// The reload from the store happens inside paint. On failure the alert is shown over
			// the main window, nothing is drawn, and the flag stays true, so the next paint tries
			// again.
			int getDeviceFlag = getAllDevice();
			
			/* getDeviceFlag should be 1 */
			if (getDeviceFlag == ConstantValue.GETALLDEVICE_FAIL){
				CommonAlert.displayAlert(StringManager.get("app.error"), 
										StringManager.get("devicelist.error.getdevice"), 
										"alarm", AlertType.ALARM, 
										-2, SystemParam.getMainWnd());
				return;
			}
			
			// Cleared only after a successful reload.
			m_bDeviceListChanged = false;
		}
		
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
		// Same sizing as the channel list: a 320-pixel canvas gives 295/25 = 11 rows per page.
		m_iRecordNumPerPage = m_iScreenHeight/25;
		
		Vector vector = SystemParam.getDeviceVector();
		
		if (vector.size() <= 0){
			
			g.setColor(0x0591a8);
			g.fillRect(0, 0, m_iScreenWidth, 25);

			/* Set font color */
			g.setColor(0xffffff);
			g.drawImage(m_oQueryImage, 30, 25, Graphics.LEFT|Graphics.BOTTOM);						
			g.drawString(m_sEmptyStr, 55, 25, Graphics.LEFT|Graphics.BOTTOM);				
			return;
		}else{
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
					
			// Ceiling division: 23 devices at 10 per page give 3 pages, and 20 give 2.
			m_iTotalPage = (vector.size()%m_iRecordNumPerPage == 0) 
									? vector.size()/m_iRecordNumPerPage 
									: vector.size()/m_iRecordNumPerPage+1;
										
			g.setColor(0x92a7ba);
			g.drawImage(m_oQueryImage, 30, 25, Graphics.LEFT|Graphics.BOTTOM);
			
			/* This is a query result display... */
			g.drawString(m_sQueryRetStr+"("+m_iCurrentPage+"/"+
									      m_iTotalPage+")", 55, 25, Graphics.LEFT|Graphics.BOTTOM);
			
			int startPos = (m_iCurrentPage - 1) * m_iRecordNumPerPage;
			int count = 0;
			// count is the 1-based row on this page, matching m_iCurrentPos. At most
			// m_iRecordNumPerPage rows are drawn.
			for (int i = startPos; i < vector.size(); i++){
				count++;
				DeviceInfo deviceInfo = (DeviceInfo)vector.elementAt(i);
				
				// The selected row is highlighted. Other rows alternate between the striped color
				// (odd rows) and the background color (even rows), with the 1-based list index at
				// the left.
				if (count == m_iCurrentPos){
					/* Set paint background for applying canvas */
					g.setColor(0x0591a8);
					g.fillRect(0, 25 * count, m_iScreenWidth, 25);
										
					/* Set color and paint for the Title of the set field */
					g.setColor(0xffffff);
					g.drawString(String.valueOf(i + 1), 5, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					g.drawImage(m_oDeviceImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					g.drawString(deviceInfo.getDeviceName(), 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
				}else if (count % 2 != 0){
					/* Set paint background for applying canvas */
					g.setColor(0x242d3c);
					g.fillRect(0, 25 * count, m_iScreenWidth, 25);		

					/* Set color and paint for the Title of the set field */
					g.setColor(0x92a7ba);
					g.drawString(String.valueOf(i + 1), 5, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					g.drawImage(m_oDeviceImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					g.drawString(deviceInfo.getDeviceName(), 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
				}else {
					/* Set paint background for applying canvas */
					g.setColor(0x172331);
					g.fillRect(0, 25 * count, m_iScreenWidth, 25);		

					/* Set color and paint for the Title of the set field */
					g.setColor(0x92a7ba);
					g.drawString(String.valueOf(i + 1), 5, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					g.drawImage(m_oDeviceImage, 30, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
					g.drawString(deviceInfo.getDeviceName(), 55, 25 * (count + 1), Graphics.LEFT|Graphics.BOTTOM);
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
		
		switch(getGameAction(keyCode))  {
		
			case UP:
				// Up from row 1 selects the title bar (0), and one more step wraps to the page's
				// last row. On the last page that is size % rows per page, or a full page when the
				// remainder is 0.
				m_iCurrentPos--;
				if(m_iCurrentPage == m_iTotalPage){
					int lastPageRows = SystemParam.getDeviceVector().size() % m_iRecordNumPerPage;
					lastPageRows =(lastPageRows == 0 ? m_iRecordNumPerPage:lastPageRows);
					if (m_iCurrentPos < 0) {
						m_iCurrentPos = lastPageRows;
					}
				}
				else{
					if (m_iCurrentPos < 0) {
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
					// Changing page resets the selection to the first row.
					m_iCurrentPage--;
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
				// Down past the page's last row selects the title bar (0), and the next DOWN
				// returns to row 1.
				m_iCurrentPos++;
				if(m_iCurrentPage == m_iTotalPage){
					int lastPageRows = SystemParam.getDeviceVector().size() % m_iRecordNumPerPage;
					lastPageRows = (lastPageRows == 0 ? m_iRecordNumPerPage:lastPageRows);
					if (m_iCurrentPos > lastPageRows){
						m_iCurrentPos = 0;
					}
				}else{
					if (m_iCurrentPos > m_iRecordNumPerPage)  {
						m_iCurrentPos = 0;
					}
				}
				repaint();
				break;
				
			case FIRE:
				loginToDVRDVS();
				break;
				
		}
	
		super.keyPressed(keyCode);
	}
	
	protected void pointerPressed(int x, int y){
		// Taps map to rows by y/25. For example, y = 60 selects row 2, and a tap on the title bar
		// gives 0.
		m_iCurrentPos = y/25;
		/* A tap below the rows shown selects none */
		if (m_iCurrentPos > m_iRecordNumPerPage || (m_iCurrentPage-1)*m_iRecordNumPerPage+m_iCurrentPos > SystemParam.getDeviceVector().size()){
			m_iCurrentPos = 0;
		}
		repaint();
	}

	
	static class DeleteDeviceConfirmThread extends Thread {
		
		private DeviceList deviceList = null;

		public DeleteDeviceConfirmThread(DeviceList list, DeviceList deviceList) {
			this.deviceList = deviceList;
		}

		/**
		 * Whatever the answer, the device list registered in SystemParam is made current again to
		 * replace the dialog.
		 */
		public void run() {
			Dialog dlg = new Dialog(SystemParam.getDisplay());
			
			int choose = dlg.show(StringManager.get("app.warning"), 
					              StringManager.get("devicelist.confirm.delete"), 
							  	  StringManager.get("devicelist.confirm.delete.yes"), 
							  	  StringManager.get("devicelist.confirm.delete.no"));	
			
			// Only YES deletes; NO or any other result leaves the list as it is.
			if (choose == Dialog.YES){
				deviceList.deleteDevice();				
			}else if (choose == Dialog.NO){
				
			}
			
			SystemParam.getDisplay().setCurrent(SystemParam.getDeviceList());
		}
	}
	
}
