/*
 * Changes the session's working directory. The argument is resolved against the current directory
 * and checked against the chroot. The path is then made canonical and must be a readable directory
 * before it is stored. Each failure sends its own 550 reply.
 */
package com.lenovo.mobileap.ftp;

import java.io.File;
import java.io.IOException;

/**
 * Implements the FTP cwd command, which tries to move the current directory to
 * the one supplied.
 * 
 */
public class CommandCWD extends CommandManager implements Runnable {

	protected String input;

	public CommandCWD(SocketManager sessionThread, String input) {
		super(sessionThread);
		this.input = input;
	}

	@Override
	public void run() {
		String param = getParameter(input);
		File newDir = inputPathToChrootedFile(sessionThread.getWorkingDir(),
				param);
		if (violatesChroot(newDir)) {
			String errString = "550 Invalid name or chroot violation\r\n";
			sessionThread.sendInfo(errString);
		} else {
			try {
				// Canonicalizing resolves . and .. segments before the directory checks. An
				// IOException here leads to the 550 Invalid path reply.
				newDir = newDir.getCanonicalFile();
				if (!newDir.isDirectory()) {
					sessionThread.sendInfo("550 Can't CWD to invalid directory\r\n");
				} else if (newDir.canRead()) {
					sessionThread.setWorkingDir(newDir);
					sessionThread.sendInfo("250 CWD successful\r\n");
				} else {
					sessionThread.sendInfo("550 That path is inaccessible\r\n");
				}
			} catch (IOException e) {
				sessionThread.sendInfo("550 Invalid path\r\n");
			}
		}
	}
}
