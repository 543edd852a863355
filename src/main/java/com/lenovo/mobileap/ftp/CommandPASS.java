/*
 * Completes login after USER. It compares the supplied password and the session's stored user name
 * with values from the shared preferences. Anonymous logins pass only while both password flags
 * are false. Otherwise the name and password must both match, and at least one flag must be true.
 * The outcome sets the session's isLogin flag.
 */
package com.lenovo.mobileap.ftp;

import android.content.SharedPreferences;

/**
 * Implements FTP PASS command. This gathers the password for a username and
 * attempts to authenticate.
 * 
 */
public class CommandPASS extends CommandManager implements Runnable {

	String input;
	String username, password;
	boolean needAPPwd, needCustomPwd;
	SharedPreferences settings;
	
	public CommandPASS(SocketManager sessionThread, String input) {
		super(sessionThread);
		this.input = input;
	}

	@Override
	public void run() {
		String attemptPassword = getParameter(input);
		String attemptUsername = sessionThread.getUserName();
		
		// USER must run first. Without a stored name the reply is 503 and the login state is left
		// unchanged.
		if (attemptUsername == null){
			sessionThread.sendInfo("503 用户名不能为空\r\n");
			return;
		}
		
		settings = CommonSettings.getSettings();
		username = settings.getString("username", "");
		password = settings.getString("password", "");
		needAPPwd = settings.getBoolean("needpwd", false);
		needCustomPwd = settings.getBoolean("needCustomPwd", false);
		if (username != null && password != null) {
			if ("anonymous".equals(attemptUsername) && needAPPwd == false && needCustomPwd == false){
				sessionThread.sendInfo("230 验证通过\r\n");
				sessionThread.isLogin = true;
			} else {
				if (username.equals(attemptUsername) && password.equals(attemptPassword) && needAPPwd == true){
					sessionThread.sendInfo("230 验证通过\r\n");
					sessionThread.isLogin = true;
				} else if(username.equals(attemptUsername) && password.equals(attemptPassword) && needCustomPwd == true){
					sessionThread.sendInfo("230 验证通过\r\n");
					sessionThread.isLogin = true;
				} else {
					sessionThread.sendInfo("530 用户名或密码错误.\r\n");
					sessionThread.isLogin = false;
				}
			}
		} else {
			sessionThread.sendInfo("500 Internal error during authentication");
		}
	}
}
