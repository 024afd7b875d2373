/*
 * Builds a read-only form that shows the application name and version in uneditable text fields
 * filled from localized strings, with a single back command. The form handles its own commands,
 * and back returns the display to the main window held by SystemParam.
 */
package com.mobile.ui;

import com.mobile.util.StringManager;
import com.mobile.util.SystemParam;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Shows the application name and version.
 */
public class AboutScreen extends Form implements CommandListener
{
    // back command
    private Command                  backCommand    = new Command(
    															StringManager.get("aboutscreen.cmd.back"),
											                    Command.BACK,
											                    1);

    // application name for display
    private TextField                softwareName   = new TextField(
    															StringManager.get("aboutscreen.field.name"),
															    "",
															    100,
															    TextField.UNEDITABLE);
    // software version field
    private TextField                version        = new TextField(
    															StringManager.get("aboutscreen.field.version"),
																"",
																100,
																TextField.UNEDITABLE);



    /**
     * Creates a new instance of AboutScreen.
     */
    public AboutScreen()
    {
        super(StringManager.get("aboutscreen.title"));
        init();
    }


    /**
     * Builds the form contents. Called by the constructor.
     */
    private void init()
    {
        this.append(softwareName);
        this.append(version);
        // The field values come from StringManager lookups just like the labels, so the name and
        // version text change through the string resources rather than in code.
        softwareName.setString(StringManager.get("aboutscreen.softwarename"));
        version.setString(StringManager.get("aboutscreen.version"));

        this.addCommand(backCommand);

        // Without this registration backCommand would still appear, but commandAction would never
        // run.
        this.setCommandListener(this);
    }


    public void commandAction(Command cmd, Displayable displayable)
    {
        if (cmd == backCommand)
        {
            SystemParam.getDisplay().setCurrent(SystemParam.getMainWnd());
        }
    }
}
