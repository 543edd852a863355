/*
 * Replies to PWD with the working directory shown relative to the chroot root. It strips the
 * chroot's canonical path as a prefix, so the root itself shows as /.
 */
package com.lenovo.mobileap.ftp;

import java.io.IOException;

/**
 * Implements FTP pwd command, which lists the current working directory.
 * 
 */
public class CommandPWD extends CommandManager implements Runnable {

	public CommandPWD(SocketManager sessionThread, String input) {
		super(sessionThread);
	}

	@Override
	public void run() {
		try {
			String currentDir = sessionThread.getWorkingDir().getCanonicalPath();
			currentDir = currentDir.substring(CommonSettings.getChrootDir().getCanonicalPath().length());
			if (currentDir.length() == 0){
				currentDir = "/";
			}
			sessionThread.sendInfo("257 \"" + currentDir + "\"\r\n");
		} catch (IOException e) {
			// An I/O error while canonicalizing closes the session socket instead of sending a
			// reply.
			sessionThread.closeSocket();
		}
	}

}
