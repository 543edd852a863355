/*
 * Answers SYST with a fixed 215 reply reporting a UNIX type, ignoring any argument.
 */
package com.lenovo.mobileap.ftp;

public class CommandSYST extends CommandManager implements Runnable {

	public CommandSYST(SocketManager sessionThread, String input) {
		super(sessionThread);
	}

	@Override
	public void run() {
		sessionThread.sendInfo("215 UNIX Type: L8\r\n");

	}

}
