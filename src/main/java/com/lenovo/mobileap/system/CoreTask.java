package com.lenovo.mobileap.system;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs the phone's binaries that the app installs in its data directory, through the phone's su,
 * and looks at what they leave running.
 */
public class CoreTask {

	/** The app's data directory, which holds bin/ and conf/. */
	public final String DATA_FILE_PATH;

	public CoreTask(String dataFilePath) {
		DATA_FILE_PATH = dataFilePath;
	}

	/**
	 * Runs one command line as root and tells whether it exited with 0. Its output is read and
	 * dropped, so that it never blocks on a full pipe.
	 */
	public boolean runRootCommand(String command) {
		return runRootCommandForOutput(command) != null;
	}

	/** Returns what the command printed, or null when it could not run or exited nonzero. */
	private String runRootCommandForOutput(String command) {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", command });
			process.getOutputStream().close();
			StringBuilder output = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append('\n');
			}
			reader.close();
			return process.waitFor() == 0 ? output.toString() : null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return null;
	}

	/** True while a running process's command line contains the name. */
	public boolean isProcessRunning(String processName) {
		File[] processes = new File("/proc").listFiles();
		if (processes == null)
			return false;
		byte[] buffer = new byte[4096];
		for (File process : processes) {
			if (!process.getName().matches("\\d+"))
				continue;
			try {
				FileInputStream in = new FileInputStream(new File(process, "cmdline"));
				int length = in.read(buffer);
				in.close();
				if (length > 0 && new String(buffer, 0, length).replace('\0', ' ').contains(processName))
					return true;
			} catch (IOException e) {
				// The process ended while the list was read.
			}
		}
		return false;
	}

	/** True while the app's iptables lists a MASQUERADE rule in the nat table. */
	public boolean isNatEnabled() {
		String rules = runRootCommandForOutput(DATA_FILE_PATH + "/bin/iptables -t nat -L");
		return rules != null && rules.contains("MASQUERADE");
	}
}
