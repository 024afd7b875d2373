/*
 * Edits an existing device record: the fields are filled from the given DeviceInfo, and Save
 * checks name, address, port and credentials in that order, stopping at the first failure with an
 * alert that returns to this form. Valid input is written into the same DeviceInfo object, which
 * is then passed to StoreHelper.UpdateDeviceInfo. On success the device list is marked changed and
 * shown after the alert. Back returns to the device list without saving.
 */
package com.mobile.ui;

import com.mobile.persist.StoreHelper;
import com.mobile.sysconfig.ConstantValue;
import com.mobile.util.CommonAlert;
import com.mobile.util.DeviceInfo;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class EditDeviceForm extends Form implements CommandListener
{
	private TextField deviceName = new TextField(StringManager.get("editdeviceform.field.devicename"), "", 20, TextField.ANY);
	private TextField deviceAddr = new TextField(StringManager.get("editdeviceform.field.deviceip"), "", 64, TextField.ANY);
	private TextField devicePort = new TextField(StringManager.get("editdeviceform.field.deviceport"), "", 5, TextField.NUMERIC);
	private TextField userName = new TextField(StringManager.get("editdeviceform.field.deviceusername"), "", 30, TextField.ANY);
	private TextField passWord = new TextField(StringManager.get("editdeviceform.field.devicepassword"), "", 30, TextField.PASSWORD);
	private Command backCommand = new Command(StringManager.get("editdeviceform.cmd.back"), Command.BACK, 1);
	private Command saveCommand = new Command(StringManager.get("editdeviceform.cmd.save"), Command.ITEM, 1);
	private ChoiceGroup napGroup = new ChoiceGroup(StringManager.get("editdeviceform.field.iap"), Choice.POPUP);
	private DeviceInfo deviceInfo;
	
	public EditDeviceForm(DeviceInfo deviceInfo)
	{
		super(StringManager.get("editdeviceform.title"));
		this.deviceInfo = deviceInfo;
		init();
	}
	
	private void init()
	{
		// Index 0 is the mobile-network entry and 1 is WIFI; the stored nap value is used directly
		// as the index, so it must be 0 or 1.
		napGroup.append("2G or 3G", null);
		napGroup.append("WIFI", null);
		// With a null DeviceInfo the fields stay empty.
		if (deviceInfo != null) {
			deviceName.setString(deviceInfo.getDeviceName());
			deviceAddr.setString(deviceInfo.getDeviceAddr());
			devicePort.setString(Integer.toString(deviceInfo.getDevicePort()));
			userName.setString(deviceInfo.getUserName());
			passWord.setString(deviceInfo.getPassWord());
			napGroup.setSelectedIndex(deviceInfo.getNap(), true);
		}

		this.append(deviceName);
		this.append(deviceAddr);
		this.append(devicePort);
		this.append(userName);
		this.append(passWord);
		this.append(napGroup);

		this.addCommand(backCommand);
		this.addCommand(saveCommand);
		
		this.setCommandListener(this);
	}
	
	public void commandAction(Command cmd, Displayable d)
	{
		if(cmd == backCommand)
		{
			SystemParam.getDisplay().setCurrent(SystemParam.getDeviceList());
		}
		else if(cmd == saveCommand)
		{
			String name = deviceName.getString();
			String ipaddr = deviceAddr.getString();
			String port = devicePort.getString();
			String username = userName.getString();
			String password = passWord.getString();
			int nap = napGroup.getSelectedIndex();
			// Each failed check shows an alert over this form and returns, so nothing is stored
			// until every check passes.
			if(name.equals(""))
			{
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("adddeviceform.error.emptyname"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
				return;
			}
			else if(name.indexOf('\n') >= 0)
			{
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("adddeviceform.error.invalidname"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
				return;				
			}
			if(ipaddr.equals(""))
			{
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("adddeviceform.error.emptyip"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
				return;
			}
			else
			{
				// Any of the characters |, >, < or !, or a newline, makes the address invalid; all
				// other text passes.
				if(ipaddr.indexOf('|') >= 0 || ipaddr.indexOf('>') >= 0 || ipaddr.indexOf('<') >= 0
					||ipaddr.indexOf('!') >= 0 || ipaddr.indexOf('\n') >= 0)
				{
					CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("adddeviceform.error.invalidip"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
					return;
				}
			}
			// The field is reset to ConstantValue.DEFAULT_DEVICE_PORT and the alert names that
			// value, but the save still stops, so the user must press Save again.
			if(port.equals(""))
			{
				devicePort.setString(String.valueOf(ConstantValue.DEFAULT_DEVICE_PORT));
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("adddeviceform.error.emptyport")+ConstantValue.DEFAULT_DEVICE_PORT+"!", "alarm", AlertType.ALARM, Alert.FOREVER, this);
				return;
			}
			else if(port.equals("-") || Integer.parseInt(port) <= 0 || Integer.parseInt(port) >= 65536)
			{
				devicePort.setString(String.valueOf(ConstantValue.DEFAULT_DEVICE_PORT));				
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("adddeviceform.error.invalidport"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
				return;
			}
			if(username.equals("") || password.equals(""))
			{
				CommonAlert.displayAlert(StringManager.get("app.error"), StringManager.get("adddeviceform.error.emptyusernameorpwd"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
				return;
			}
			
			// The DeviceInfo object is changed in place before storing, so it holds the new values
			// even if the update then fails.
			deviceInfo.setDeviceName(name);
			deviceInfo.setDeviceAddr(ipaddr);
			deviceInfo.setDevicePort(Integer.parseInt(port));
			deviceInfo.setUserName(username);
			deviceInfo.setPassWord(password);
			deviceInfo.setNap(nap);
			StoreHelper storeHelper = new StoreHelper();
			int updateFlag = storeHelper.UpdateDeviceInfo(deviceInfo);
			if(updateFlag == ConstantValue.EDIT_DEVICE_SUCCESS)
			{
				// Marks the device list as changed before it becomes the screen shown behind the
				// success alert.
				SystemParam.getDeviceList().m_bDeviceListChanged = true;
				CommonAlert.displayAlert(StringManager.get("app.warning"), StringManager.get("editdeviceform.warning.editdevicesuccess"), "alarm", AlertType.ALARM, Alert.FOREVER, SystemParam.getDeviceList());
			}
			else if(updateFlag == ConstantValue.EDIT_DEVICE_FAIL)
			{
				CommonAlert.displayAlert(StringManager.get("app.warning"), StringManager.get("editdeviceform.warning.editdevicefail"), "alarm", AlertType.ALARM, Alert.FOREVER, this);
			}
		}
	}

}
