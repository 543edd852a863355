package com.lenovo.mobileap.ftp;

/**
 * Gets the userid associated with the session. This hands-off most of the work
 * to CommandPASS.
 * 
 */
public class CommandUSER extends CommandManager implements Runnable {

	protected String input;
	
	public CommandUSER(SocketManager sessionThread, String input) {
		super(sessionThread);
		this.input=input;
	}

	@Override
	public void run() {
		// The name is stored unchecked. Authentication happens only when PASS compares it with the
		// settings.
		String username = getParameter(input);
		
		sessionThread.setUserName(username);
		sessionThread.sendInfo("331 发送密码\r\n");
	}
}
