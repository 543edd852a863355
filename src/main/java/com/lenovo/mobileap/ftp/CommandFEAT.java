package com.lenovo.mobileap.ftp;

public class CommandFEAT extends CommandManager implements Runnable {

	public static final String message = "TEMPLATE!!";
	
	public CommandFEAT(SocketManager sessionThread, String input) {
		super(sessionThread);
	}
	
	public void run() {
		sessionThread.sendInfo("211-Features supported\r\n");
		sessionThread.sendInfo(" UTF8\r\n");
		sessionThread.sendInfo("211 End\r\n");
    }
}
