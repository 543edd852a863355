package com.lenovo.mobileap.system;

import java.io.IOException;

/** Runs the phone's commands without root. */
public class NativeTask {

	/** Runs a command line and returns its exit code, or -1 when it could not run. */
	public static int runCommand(String command) {
		try {
			Process process = Runtime.getRuntime().exec(command);
			process.getOutputStream().close();
			process.getInputStream().close();
			return process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return -1;
	}
}
