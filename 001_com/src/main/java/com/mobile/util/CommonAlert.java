/*
 * Builds an alert with an optional icon and a timeout given in seconds, then shows it on the
 * display held by SystemParam. If a next screen is given, that screen follows the alert.
 */
package com.mobile.util;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class CommonAlert {
	public static void displayAlert(String title,String alertText,String imageFile,AlertType alertType,int timeOut,Displayable nextDisp){
		Image image = null;
		if(imageFile != null && !imageFile.equals("")){
			try {
				
				// A name like "warn" resolves to /img/warn.png; if loading fails, the error is
				// logged and the alert shows with no image.
				image = Image.createImage("/img/"+imageFile+".png");
			} catch (IOException e) {
				System.out.println("****创建警告图示出错****");
			}
		}
		Alert alert = new Alert(title,alertText,image,alertType);
		if(timeOut != javax.microedition.lcdui.Alert.FOREVER){
			// The timeout arrives in seconds, so 3 becomes 3000 ms; FOREVER is passed through
			// unscaled.
			alert.setTimeout(timeOut*1000);
		} else
			alert.setTimeout(javax.microedition.lcdui.Alert.FOREVER);
		if(nextDisp != null){
			SystemParam.getDisplay().setCurrent(alert,nextDisp);
		} else {
			SystemParam.getDisplay().setCurrent(alert);
		}
	}
}
