/*
 * Shows a yes/no form and blocks the calling thread in show until the form's command handler sets
 * the block flag, stores YES or NO and calls wakeup. show then returns that stored value, so it
 * must not run on the thread that delivers command events.
 */
package com.mobile.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class Dialog{
	private boolean blockFlag = false;
	private Display display;
	public static int YES = 0;
	public static int NO = 1;
	private int returnValue;
	
	public Dialog(Display display){
		this.display = display;
	}
	
	public void setReturnValue(int value){
		this.returnValue = value;
	}	
	
	synchronized boolean getBlockFlag(){
		return blockFlag;
	}
	
	synchronized void setBlockFlag(boolean blockFlag){
		this.blockFlag = blockFlag;
	}
	
	public int show(String title, String content, String yes, String no) {
		// Cleared first so that a flag left true by an earlier answer does not end the wait at
		// once.
		this.setBlockFlag(false);
		Form form = new DialogForm(this, title, content, yes, no);
		
		this.display.setCurrent(form);
		
		try {
			synchronized (this) {
				while (!this.getBlockFlag()) {
					wait();
				}
			}
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			System.out.println("InterruptedException in Dialog.show");
		}
		return returnValue;
	}
	
	public void wakeup(){
		synchronized (this) {
			notifyAll();
		}
	}
}
