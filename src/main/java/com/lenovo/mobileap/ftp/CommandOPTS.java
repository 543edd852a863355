package com.lenovo.mobileap.ftp;

/**
 * Implements OPTS command, but only currently handles:
 * 
 * OPTS UTF8 ON
 * 
 */
public class CommandOPTS extends CommandManager implements Runnable {

	public static final String message = "TEMPLATE!!";
	private String input;
	
	public CommandOPTS(SocketManager sessionThread, String input) {
		super(sessionThread);
		this.input = input;
	}
	
	public void run() {
		// Expects "NAME VALUE". Options other than UTF8 are still answered with 200. For UTF8, any
		// value other than ON, or none, selects GBK.
		String[] splits = getParameter(input).split(" ");
		String optName = splits[0].toUpperCase();
		String optVal = splits.length > 1 ? splits[1].toUpperCase() : "";
		if (optName.equals("UTF8")) {
			if(optVal.equals("ON"))
				sessionThread.setEncoding("UTF-8");
			else
				sessionThread.setEncoding("GBK");
		}
		sessionThread.sendInfo("200 OPTS accepted\r\n");
	}
}
