/*
 * Holds static configuration shared by the FTP commands: the preferences read at login, the chroot
 * root and an Android context.
 */
package com.lenovo.mobileap.ftp;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class CommonSettings {
	
	/**
	 * Stays null until setSettings runs. CommandPASS reads it, so it must be set before any PASS
	 * command.
	 */
	private static SharedPreferences settings;

	public static SharedPreferences getSettings() {
		return settings;
	}

	public static void setSettings(SharedPreferences setting) {
		CommonSettings.settings = setting;
	}
	
	private static File	chrootDir	= new File("/sdcard");
	
	public static File getChrootDir() {
		return chrootDir;
	}

	/**
	 * A path that is not an existing directory is ignored, and the previous root is kept.
	 */
	public static void setChrootDir(String chrootDir) {
		File dir = new File(chrootDir);
		if (dir.isDirectory()) {
			CommonSettings.chrootDir = dir;
		}
	}

	private static Context context;
	
	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		if (context!= null)
			CommonSettings.context = context;
	}
	
}
