package com.lenovo.mobileap.ftp;

import java.io.File;
import java.io.IOException;

/**
 * The base of the FTP commands, and the dispatcher that runs a session's command lines through
 * them.
 */
public abstract class CommandManager implements Runnable {

	protected SocketManager sessionThread;

	protected static CommandMap[] commandTable = {
			new CommandMap("USER", CommandUSER.class),
			new CommandMap("PASS", CommandPASS.class),
			new CommandMap("QUIT", CommandQUIT.class),
			new CommandMap("FEAT", CommandFEAT.class),
			new CommandMap("SYST", CommandSYST.class),
			new CommandMap("OPTS", CommandOPTS.class),
			new CommandMap("NOOP", CommandNOOP.class),
			new CommandMap("PWD", CommandPWD.class),
			new CommandMap("CWD", CommandCWD.class),
			new CommandMap("NLST", CommandNLST.class),
			new CommandMap("TYPE", CommandTYPE.class),
			new CommandMap("PASV", CommandPASV.class) };

	/** The commands that run before PASS has succeeded; the table lists them first. */
	private static final int COMMANDS_BEFORE_LOGIN = 7;

	public CommandManager(SocketManager sessionThread) {
		this.sessionThread = sessionThread;
	}

	/** Runs one command line: 502 for an unknown verb, 530 for most verbs before login. */
	public static void dispatchCommand(SocketManager session, String inputString) {
		String verb = inputString.split(" ", 2)[0].trim().toUpperCase();
		for (int i = 0; i < commandTable.length; i++) {
			if (!commandTable[i].getName().equals(verb))
				continue;
			if (!session.isLogin && i >= COMMANDS_BEFORE_LOGIN) {
				session.sendInfo("530 请先登录\r\n");
				return;
			}
			try {
				commandTable[i].getCommand()
						.getConstructor(SocketManager.class, String.class)
						.newInstance(session, inputString).run();
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
				session.sendInfo("500 Internal error\r\n");
			}
			return;
		}
		session.sendInfo("502 Command not recognized\r\n");
	}

	/** The text after the verb, or "" when there is none. */
	public static String getParameter(String input) {
		int space = input.indexOf(' ');
		return space < 0 ? "" : input.substring(space + 1).trim();
	}

	/** An absolute path is taken from the shared folder, a relative one from the given folder. */
	public static File inputPathToChrootedFile(File existingPrefix, String param) {
		if (param.startsWith("/"))
			return new File(CommonSettings.getChrootDir(), param);
		return new File(existingPrefix, param);
	}

	/** True for anything outside the shared folder, compared by canonical path. */
	public boolean violatesChroot(File file) {
		try {
			String chroot = CommonSettings.getChrootDir().getCanonicalPath();
			String path = file.getCanonicalPath();
			return !(path.equals(chroot) || path.startsWith(chroot.endsWith("/") ? chroot : chroot + "/"));
		} catch (IOException e) {
			return true;
		}
	}
}
