/*
 * Collects a new device's name, address, port, login and network choice, checks them in a fixed
 * order on save, and stores the result through StoreHelper. commandAction is the only entry point:
 * back returns to the device list held by SystemParam, while save reads every field, stops at the
 * first failed check with an alert over this form, and only then builds a DeviceInfo. On a
 * successful insert it resets the shared device list to its first page and position and marks it
 * changed before showing it. The m_bResponse flag guards the save path so repeated presses are
 * dropped while one is handled.
 */
package com.mobile.ui;

import com.mobile.persist.StoreHelper;
import com.mobile.sysconfig.ConstantValue;
import com.mobile.util.CommonAlert;
import com.mobile.util.DeviceInfo;
import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Each validation failure clears m_bResponse before returning, so the user can correct the field
 * and save again; the success branch is the only one that leaves it set.
 */
public class AddDeviceForm extends Form implements CommandListener
{
    private Command     backCommand  = new Command(
    											StringManager.get("adddeviceform.cmd.back"),
    											Command.BACK, 1);
    
    private Command     saveCommand  = new Command(
    											StringManager.get("adddeviceform.cmd.save"),
    											Command.ITEM, 1);

    // device name field
    private TextField   deviceName   = new TextField(
    											StringManager.get("adddeviceform.field.devicename"), 
    											"",
                                                20,
                                                TextField.ANY);

    // device iP or domain Address field
    private TextField   deviceAddr   = new TextField(
    											StringManager.get("adddeviceform.field.deviceip"),
    											"",
                                                64,
                                                TextField.ANY);

    // device port field
    private TextField   devicePort   = new TextField(
    											StringManager.get("adddeviceform.field.deviceport"),
                                                "",
                                                5,
                                                TextField.NUMERIC);

    // user name field
    private TextField   userName     = new TextField(
    											StringManager.get("adddeviceform.field.deviceusername"),
    											"",
                                                30,
                                                TextField.ANY);

    // password field
    private TextField   passWord     = new TextField(
    											StringManager.get("adddeviceform.field.devicepassword"),
                                				"",
                                                30,
                                                TextField.PASSWORD);

    // NET CONFIG field
    private ChoiceGroup iapGroup     = new ChoiceGroup(
    											StringManager.get("adddeviceform.field.iap"), 
    											ChoiceGroup.POPUP);

    // set while a save request is being handled, to ignore repeated saves
    private boolean     m_bResponse  = false;

    
    /**
     * init is private and is called only here, so the fields, choices and commands are attached
     * once per instance.
     */
    public AddDeviceForm()
    {
        super(StringManager.get("adddeviceform.title"));
        init();
    }

    private void init()
    {
        m_bResponse = false;
        this.append(deviceName);
        this.append(deviceAddr);
        this.append(devicePort);
        this.append(userName);
        this.append(passWord);
        // The append order fixes the indices later read by getSelectedIndex: 0 is the mobile
        // network entry and 1 is WIFI, and that index is passed unchanged as the last DeviceInfo
        // argument.
        iapGroup.append("2G or 3G", null);
        iapGroup.append("WIFI", null);
        this.append(iapGroup);
        this.addCommand(backCommand);
        this.addCommand(saveCommand);
        this.setCommandListener(this);
    }
    

    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd == backCommand)
        {
            SystemParam.getDisplay().setCurrent(SystemParam.getDeviceList());
        }
        else if (cmd == saveCommand)
        {
            try
            {
                // A second save that arrives before the first has finished returns here without
                // reading or changing any field.
                if (m_bResponse)
                {
                    return;
                }

                // The flag is raised before any check so it is already set if parsing below
                // throws; the catch block clears it again.
                m_bResponse = true;
                String name = deviceName.getString();
                String ipaddr = deviceAddr.getString();
                String port = devicePort.getString();
                String username = userName.getString();
                String password = passWord.getString();
                int napIndex = iapGroup.getSelectedIndex();
                
                // Checks stop at the first failure, in this order: empty name, name with a line
                // break, empty address, address with forbidden characters, empty port,
                // out-of-range port, then missing credentials.
                if(name.equals(""))
                {
                    CommonAlert.displayAlert(
                    				StringManager.get("app.warning"), 
                    				StringManager.get("adddeviceform.error.emptyname"),
                    				"alarm", 
                    				AlertType.ALARM, 
                    				-2, 
                    				this);
                    m_bResponse = false;
                    return;
                }
                
                // A line break anywhere rejects the name, for example "Cam\nA".
                if (name.indexOf('\n') >= 0)
                {
                    CommonAlert.displayAlert(
                    				StringManager.get("app.error"), 
                    				StringManager.get("adddeviceform.error.invalidname"),
                                    "alarm", 
                                    AlertType.ALARM, 
                                    -2, 
                                    this);
                    m_bResponse = false;
                    return;
                }
                
                // The address must be non-empty here and, in the next check, free of |, >, <, !
                // and line breaks; any other characters, such as spaces or letters, pass.
                if (ipaddr.equals(""))
                {
                    CommonAlert.displayAlert(
                    				StringManager.get("app.error"), 
                    				StringManager.get("adddeviceform.error.emptyip"),
                                    "alarm", 
                                    AlertType.ALARM, 
                                    -2, 
                                    this);
                    m_bResponse = false;
                    return;
                }
                // 允许空格?数字?大小写?
                if ((ipaddr.indexOf('|') >= 0) || (ipaddr.indexOf('>') >= 0)
                        || (ipaddr.indexOf('<') >= 0) || (ipaddr.indexOf('!') >= 0)
                        || (ipaddr.indexOf('\n') >= 0))
                {
                    CommonAlert.displayAlert(
                    				StringManager.get("app.error"), 
                    				StringManager.get("adddeviceform.error.invalidip"),
                    				"alarm", 
                    				AlertType.ALARM, 
                    				-2, 
                    				this);
                    m_bResponse = false;
                    return;
                }

                if(port.equals(""))
                {
                    // An empty port is filled with the default value, but the save is still
                    // aborted, so the user sees that value and must press save again to accept it.
                    devicePort.setString(String.valueOf(ConstantValue.DEFAULT_DEVICE_PORT));
                    CommonAlert.displayAlert(
	            				StringManager.get("app.error"), 
	            				StringManager.get("adddeviceform.error.emptyport") + ConstantValue.DEFAULT_DEVICE_PORT + "!",
	                            "alarm", 
	                            AlertType.ALARM, 
	                            -2, 
	                            this);
                    m_bResponse = false;
                    return;
                }
                // The "-" test comes first because Integer.parseInt("-") would throw; the rest
                // keeps ports within 1 to 65535, so "0" or "70000" resets the field to the default
                // and aborts the save. Any other text that cannot be parsed throws into the catch
                // below.
                if (port.equals("-") || Integer.parseInt(port)<= 0 || Integer.parseInt(port) >= 65536)
                {
                    devicePort.setString(String.valueOf(ConstantValue.DEFAULT_DEVICE_PORT));
                    CommonAlert.displayAlert(
            				StringManager.get("app.error"), 
            				StringManager.get("adddeviceform.error.invalidport"),
                            "alarm", 
                            AlertType.ALARM, 
                            -2, 
                            this);
                    m_bResponse = false;
                    return;
                }

                // The user name and the password must both be non-empty; either one missing shows
                // the same alert.
                if (username.equals("")
                        || password.equals(""))
                {
                    CommonAlert.displayAlert(
                    				StringManager.get("app.error"), 
                    				StringManager.get("adddeviceform.error.emptyusernameorpwd"),
                                    "alarm", 
                                    AlertType.ALARM, 
                                    -2, 
                                    this);
                    m_bResponse = false;
                    return;
                }

                // The port is parsed again here, and by now it is known to lie within 1 to 65535.
                DeviceInfo deviceInfo = new DeviceInfo(
                										0, 
                										name, 
                										ipaddr, 
                										Integer.parseInt(port), 
                										username, 
                										password, 
                										napIndex);
                StoreHelper storeHelper = new StoreHelper();
                // A positive result means success; the two failure codes are matched against
                // ConstantValue constants below.
                int insertFlag = storeHelper.InsertDeviceInfo(deviceInfo);
                // -1: insert failed, -2: device list is full
                if (insertFlag > 0)
                {
                    
                    // The shared device list object is reset to page 1, position 1 and marked
                    // changed before it becomes current, and the success alert is then shown over
                    // it rather than over this form.
                    SystemParam.getDeviceList().m_iCurrentPage = 1;
                    SystemParam.getDeviceList().m_iCurrentPos = 1;
                    SystemParam.getDeviceList().m_bDeviceListChanged = true;
                    SystemParam.getDisplay().setCurrent(SystemParam.getDeviceList());
                    CommonAlert.displayAlert(
                    				StringManager.get("app.warning"), 
                    				StringManager.get("adddeviceform.warning.adddevicesuccess"),
                                    "alarm", 
                                    AlertType.ALARM, 
                                    -2, 
                                    SystemParam.getDeviceList());
                    
                }
                else if(insertFlag == ConstantValue.ADD_DEVICE_FAIL)
                {
                    CommonAlert.displayAlert(
                    				StringManager.get("app.warning"), 
                    				StringManager.get("adddeviceform.warning.adddevicefail"),
                                    "alarm", 
                                    AlertType.ALARM, 
                                    -2, 
                                    this);
                    m_bResponse = false;
                }
                else if(insertFlag == ConstantValue.EXCEED_MAX_DEVICENUM)
                {
                    // The device-limit alert is given the device list instead of this form, and
                    // its text appends MAX_DEVICE_NUM so the user sees the limit.
                    CommonAlert.displayAlert(
    						StringManager.get("app.warning"), 
    						StringManager.get("adddeviceform.warning.devicemax") + ConstantValue.MAX_DEVICE_NUM,
                            "alarm", 
                            AlertType.ALARM, 
                            -2, 
                            SystemParam.getDeviceList());
                    m_bResponse = false;
                }
                
            }
            catch (Exception e)
            {
                // Any exception in the save path, including a NumberFormatException from the port,
                // ends here with the generic add-failure alert and clears the flag so save can be
                // tried again.
                e.printStackTrace();
                CommonAlert.displayAlert(
                				StringManager.get("app.warning"), 
                				StringManager.get("adddeviceform.warning.adddevicefail"),
                                "alarm", 
                                AlertType.ALARM, 
                                -2, 
                                this);
                m_bResponse = false;
            }

        }
    }
}
