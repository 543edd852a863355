/*
 * Answers QUIT with a 221 reply, sent before the session socket closes so the client still
 * receives it.
 */
package com.lenovo.mobileap.ftp;

public class CommandQUIT extends CommandManager implements Runnable {
	
	public static final String message = "TEMPLATE!!";

	public CommandQUIT(SocketManager sessionThread, String input) {
		super(sessionThread);
	}
	
	public void run() {
		sessionThread.sendInfo("221 关闭服务\r\n");
		sessionThread.closeSocket();
    }
}
