/*
 * A single shared instance loads localized strings from the UTF-8 resource /language/<name>.<lang>
 * into a Hashtable and looks them up by key. getInstance(lang) creates the instance or switches
 * its language, which marks the table stale. load(name) then parses the file, and get or getString
 * returns the text. getString needs a prior load, because the table stays null until then.
 */
package com.mobile.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class StringManager {
	/** declaration section */
	  String lang_;
	  String name_;
	  Hashtable strings_;
	  boolean loaded_;

	  /** definition section */
	  private StringManager(String lang) {
	    lang_ = lang;
	    loaded_ = false;
	  }

	  public void setLang(String lang) {
	    // The language is compared by reference, so an equal but distinct string still forces the
	    // next load to re-read.
	    if(lang_ == lang) return;
	    lang_ = lang;
	    loaded_ = false;
	  }

	  public void load(String name) {
	    if(name == name_ && loaded_) return;

	    if(strings_ == null) strings_ = new Hashtable();
	    else strings_.clear();
	    InputStream is = getClass().getResourceAsStream("/language/"+name+"."+lang_);
	    try {
	      InputStreamReader r = new InputStreamReader(is, "UTF-8");
	      char[] buf = new char[1024*10];
	      int c = r.read(buf);
	      StringBuffer o = new StringBuffer();
	      String key = null;
	      int s = 0;
	      // State 0 gathers a key until a space, tab or '#'; state 1 gathers the value until '\n'
	      // or '$'. The state carries across 10240-char chunks. For "OK Yes\r\n", the key is "OK"
	      // and the value "Yes\r" loses its last char to become "Yes".
	      while(true) {
	        String data = new String(buf, 0, c);
	        for(int i = 0; i < data.length(); i ++) {
	          char x = data.charAt(i);
	          if(s == 0 && (x == ' ' || x == '\t' || x == '#')) {
	            key = o.toString();
	            o.delete(0, o.length());
	            s = 1;
	          } else if(s == 1 && (x == '\n' || x == '$')) {
	            if(key != null && key.length() > 0) strings_.put(key, o.toString().substring(0, o.toString().length() - 1));//舍弃值末尾的一个字符（如行尾的回车符）
	            key = null;
	            o.delete(0, o.length());
	            s = 0;
	          } else o.append(x);
	        }
	        if((c = r.read(buf)) > 0) continue;
	        else {//文件读完时
	          // The final entry has no terminator, so it keeps its last character.
	          if(key != null && key.length() > 0) strings_.put(key, o.toString());
	          break;
	        }
	      }
	      is.close();
	    } catch(Exception ex) {
	    	System.out.println("获取资源文件出错");
	      ex.printStackTrace();
	      try { if(is != null) is.close(); } catch(Exception e) {}
	    }

	    // The table is marked loaded even after a read error, so the same name is not retried
	    // until the language changes.
	    name_ = name;
	    loaded_ = true;
	  }

	  public String getString(String name) {
	    Object o = strings_.get(name);
	    // A missing key returns the key itself, so the UI shows the key text instead of a blank.
	    if(o == null) return name;
	    return (String) o;
	  }

	  // static working area
	  static StringManager instance;

	  /**
	   * getInstance must have run first, or the instance field is null.
	   */
	  public static String get(String name) { return instance.getString(name); }

	  public static StringManager getInstance(String lang) {
	    if(instance != null) instance.setLang(lang);
	    else instance = new StringManager(lang);
	    return instance;
	  }
}
