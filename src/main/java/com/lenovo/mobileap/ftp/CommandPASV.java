package com.lenovo.mobileap.ftp;

/**
 * Implements FTP PASV: opens a listening data socket on the session's local address and tells the
 * client where it is. The next data transfer accepts the client's connection on it.
 */
public class CommandPASV extends CommandManager implements Runnable {

	public CommandPASV(SocketManager sessionThread, String input) {
		super(sessionThread);
	}

	@Override
	public void run() {
		int port = sessionThread.onPasv();
		if (port < 0) {
			sessionThread.sendInfo("502 Couldn't open a port\r\n");
			return;
		}
		byte[] address = sessionThread.getDataSocketPasvIp().getAddress();
		if (address.length != 4) {
			sessionThread.closeDataSocket();
			sessionThread.sendInfo("502 PASV needs an IPv4 address\r\n");
			return;
		}
		StringBuilder reply = new StringBuilder("227 Entering Passive Mode (");
		for (byte part : address) {
			reply.append(part & 0xff).append(',');
		}
		reply.append(port / 256).append(',').append(port % 256).append(")\r\n");
		sessionThread.sendInfo(reply.toString());
	}
}
