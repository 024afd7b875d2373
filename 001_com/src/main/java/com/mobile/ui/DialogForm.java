/*
 * Two-command form behind Dialog.show: choosing either command sets the dialog's block flag,
 * records YES or NO, then wakes the waiting show call.
 */
package com.mobile.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

class DialogForm extends Form implements CommandListener {

	Command yesCMD, noCMD;
	Dialog dialog;

	public DialogForm(Dialog dialog, String title, String content, String yes, String no) {
		super(title);
		this.dialog = dialog;
		append(content);
		this.yesCMD = new Command(yes, Command.OK, 1);
		this.noCMD = new Command(no, Command.CANCEL, 1);
		addCommand(yesCMD);
		addCommand(noCMD);
		setCommandListener(this);
	}
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == yesCMD) {
			// The flag is set before wakeup so that the woken wait loop sees true and exits
			// instead of waiting again.
			dialog.setBlockFlag(true);
			dialog.setReturnValue(Dialog.YES);
			dialog.wakeup();
		} else if (command == noCMD) {
			dialog.setBlockFlag(true);
			dialog.setReturnValue(Dialog.NO);
			dialog.wakeup();
		}
	}
}
