/*
 * Asks for a preset position and, on confirm, runs a PTZCtrlThread on a new thread for the given
 * realPlayID, with that position as its last argument. Both commands end by returning to the
 * browse screen. The one exception is an invalid position, which keeps this form and shows an
 * alert.
 */
package com.mobile.ui;

import com.mobile.thread.PTZCtrlThread;
import com.mobile.util.CommonAlert;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class PresetCtrlForm extends Form implements CommandListener 
{
	/**
	 * A three-character numeric field allows values up to 999.
	 */
	private TextField presetPosText = new TextField(StringManager.get("presetform.field.presetpos"), "", 3, TextField.NUMERIC);
	private Command okCmd = new Command(StringManager.get("presetform.cmd.confirm"), Command.ITEM, 1);
	private Command cancelCmd = new Command(StringManager.get("presetform.cmd.cancel"), Command.BACK, 1);
	private int realPlayID;
	
	public PresetCtrlForm(int realPlayID)
	{
		super(StringManager.get("presetform.title"));
		this.realPlayID = realPlayID;
		this.append(presetPosText);
		this.addCommand(okCmd);
		this.addCommand(cancelCmd);
		this.setCommandListener(this);
	}	
	
	public void commandAction (Command cmd, Displayable d)
	{
		if (cmd == okCmd)
		{
			int iPresetPos;
			try
			{
				iPresetPos = Integer.parseInt(presetPosText.getString());
			}
			catch (NumberFormatException e)
			{
				// empty or non-numeric input is reported as an invalid preset
				iPresetPos = 0;
			}
			// Zero and negative values are rejected, including the 0 substituted for empty or
			// unparseable text.
			if (iPresetPos <= 0)
			{
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("presetform.invalidpresetpos"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
				return;
			}
			PTZCtrlThread ptzT = new PTZCtrlThread(1, realPlayID, 39, 0, iPresetPos);
			new Thread(ptzT).start();
		}
		if (cmd == cancelCmd)
		{
		}
		// Reached both after a started preset command and after cancel.
		SystemParam.getDisplay().setCurrent(SystemParam.getBrowseScreen());
	}

}
