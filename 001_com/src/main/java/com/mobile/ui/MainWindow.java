/*
 * Start screen: a canvas that registers itself with SystemParam and shows a title, a ticker and a
 * logo centred on black, with device list, about and exit commands. The fire key and the device
 * list command both open a new DeviceList. Exit calls destroyApp(false), then notifyDestroyed, on
 * the MIDlet.
 */
package com.mobile.ui;

import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainWindow extends Canvas implements CommandListener
{
	private Command exitCommand = new Command(StringManager.get("mainwindow.cmd.exit"), Command.EXIT, 1);
	private Command deviceListCommand = new Command(StringManager.get("mainwindow.cmd.devicelist"), Command.ITEM, 1);
	private Command aboutCommand = new Command(StringManager.get("mainwindow.cmd.about"), Command.ITEM, 3);
	private Command helpCommand = new Command(StringManager.get("mainwindow.cmd.help"), Command.ITEM, 4);

    private Image m_oLogoImage = null;

	public MainWindow()
	{
		SystemParam.setMainWnd(this);
		Ticker ticker = new Ticker(StringManager.get("mainwindow.ticker"));
		this.setTitle(StringManager.get("mainwindow.title"));
		this.setTicker(ticker);
		SetCommands();
		
		m_oLogoImage = null;
		try
		{	
		    // The larger logo is picked only when the canvas is at least 240 wide and 220 high;
		    // for example, 240x320 gets logo_b.png, while 176x208 gets logo_s.png.
		    if (getWidth() >= 240 && getHeight() >= 220)
	        {
	            m_oLogoImage = Image.createImage("/img/logo_b.png");     	
	        }
	        else
	        {
	            m_oLogoImage = Image.createImage("/img/logo_s.png");        
            }
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
	}	

    protected void paint(Graphics g) 
    {
		g.setColor(0x000000);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());    	
			
		g.drawImage(m_oLogoImage, getWidth()/2, getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);   
	
    }	
    
	public void commandAction(Command cmd, Displayable d)
	{	
		if(cmd == deviceListCommand)
		{
			// A new DeviceList is built on each selection rather than an earlier one being reused.
			DeviceList deviceList = new DeviceList();
			SystemParam.getDisplay().setCurrent(deviceList);
		}
		else if(cmd == aboutCommand)
		{
			SystemParam.getDisplay().setCurrent(new AboutScreen());
		}
		else if(cmd == helpCommand)
		{
		}
		else if (cmd == exitCommand)
		{
			try
			{
				// With false, destroyApp may throw MIDletStateChangeException to refuse;
				// notifyDestroyed is then skipped and the exception is only printed.
				SystemParam.getMidlet().destroyApp(false);
				SystemParam.getMidlet().notifyDestroyed();
			}
			catch(MIDletStateChangeException e)
			{
				e.printStackTrace();
			}
		}	
	}
	
	protected void keyPressed(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
		case Canvas.FIRE:	
			{
				DeviceList deviceList = new DeviceList();
				SystemParam.getDisplay().setCurrent(deviceList);
			}
			break;
		}
		// After FIRE has been handled, the key is still passed on to Canvas.
		super.keyPressed(keyCode);
	}
	
	public void SetCommands()
	{
		addCommand(deviceListCommand);
		addCommand(aboutCommand);
		addCommand(exitCommand);
		this.setCommandListener(this);
	}	
}
