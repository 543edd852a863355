package com.lenovo.mobileap.ftp;

public class CommandTYPE extends CommandManager implements Runnable {

	String input;

	public CommandTYPE(SocketManager sessionThread, String input) {
		super(sessionThread);
		this.input = input;
	}

	public void run() {
		// Matches are exact and case-sensitive, so "i" or "A T" fall through to 530 and
		// transmitType stays unchanged. The stored transmitType appears in the 150 reply of
		// listings.
		String param = getParameter(input);
		String reply;
		// must accept type of A (ASCII), I (binary), E(EBCDIC), or
		// L (local byte size)
		if (param.equals("I") || param.equals("L 8")) {
			reply = "200 Binary 类型\r\n";
			sessionThread.transmitType = "BINARY";
		} else if (param.equals("A") || param.equals("A N")) {
			reply = "200 ASCII 类型\r\n";
			sessionThread.transmitType = "ASCII";
		} else if (param.equals("E")) {
			sessionThread.transmitType = "ebcdic";
			reply = "200 EBCDIC 类型\r\n";
		} else {
			// any unaccepted TYPE specifier will trigger a 530 reply
			reply = "530 没有此类型\r\n";
		}

		sessionThread.sendInfo(reply);

	}

}
