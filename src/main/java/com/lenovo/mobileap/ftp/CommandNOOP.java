package com.lenovo.mobileap.ftp;

/**
 * <b>NOOP (NO OPeration)</b><br/>
 * This command does not affect any parameters or previously entered commands.
 * It specifies no action other than that the server send an OK reply.<br/>
 * This command has no parameters:<br/>
 * <code>NOOP</code>
 * 
 */
public class CommandNOOP extends CommandManager implements Runnable {

	public CommandNOOP(SocketManager sessionThread, String input) {
		super(sessionThread);
	}

	@Override
	public void run() {
		// Always replies 200 and changes no session state. The input is ignored.
		sessionThread.sendInfo("200 NOOP \r\n");
	}
}
