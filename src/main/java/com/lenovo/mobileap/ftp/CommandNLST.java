package com.lenovo.mobileap.ftp;

import java.io.File;

/**
 * Implements FTP nlst command, which lists just the names of items in a
 * directory, rather than providing extra information about those items.
 * 
 */
public class CommandNLST extends CommandManager implements Runnable {

	/**
	 * Computed in int arithmetic, so the stored value has overflowed.
	 */
	public static final long MS_IN_SIX_MONTHS = (180 * 24 * 60 * 60 * 1000);

	private String input;

	public CommandNLST(SocketManager sessionThread, String input) {
		super(sessionThread);
		this.input = input;
	}

	/**
	 * Attempts to list all entries in dir into response.
	 * 
	 * @param response
	 *            The destination to write the listing
	 * @param dir
	 *            the directory to list
	 * @return null on success or error message on failure.
	 */
	public String listDirectory(StringBuilder response, File dir) {
		if (!dir.isDirectory()) {
			return "500 Internal error, listDirectory on non-directory\r\n";
		}

		// listFiles returns null when the directory can't be read, which is different from an
		// empty array for an empty directory.
		File[] entries = dir.listFiles();
		if (entries == null) {
			return "500 Couldn't list directory. Check config and mount status.\r\n";
		}

		// Entries for which makeLsString returns null are left out instead of failing the whole
		// listing.
		for (File entry : entries) {
			String curLine = makeLsString(entry);
			if (curLine != null) {
				response.append(curLine);
			}
		}

		return null;
	}
	
	/**
	 * Returns null after the listing is sent and 226 is replied. Otherwise it returns an error
	 * reply that the caller must send itself.
	 */
	protected String sendListing(String listing) {
		String errString = null;
		
		// Prep and expecting -ready for data socket.
		if (!sessionThread.startUsingDataSocket()) {
			// Bail, if failed to prepare data socket
			sessionThread.closeDataSocket();
			return "425 Error opening data socket\r\n";
		}

		String mode = sessionThread.transmitType;
		sessionThread.sendInfo("150 Opening " + mode
				+ " mode data connection for file list\r\n");

		if (!sessionThread.sendData(listing)) {
			// bail, if sending failed.
			sessionThread.closeDataSocket();
			errString = "426 Data socket or network error\r\n";
		} else {
			// Says that all went well.
			sessionThread.closeDataSocket();
			sessionThread.sendInfo("226 Data transmission OK\r\n");
		}
		return errString;
	}
	
	@Override
	public void run() {
		String errString = null;
		String param = getParameter(input);

		// Any option argument, such as "-l", discards the whole parameter, so the current
		// directory is listed.
		if (param.startsWith("-")) {
			param = ""; // No flags, so need empty param
		}

		// Tries to handle the various things people want to list:
		//
		// * no file string => current directory listing
		// * dir string => directory listing
		// * file name => just that name if the file exists
		//
		// What this does NOT deal with:
		//
		// * Escaped quotation marks in file names
		// * Wildcards (* and ?)
		if (param.equals("")) {
			param = null;
		}

		File fileToList = null;

		// After this chain exactly one of errString and fileToList is non-null. This is why
		// fileToList.isDirectory() below needs no null check.
		if (param == null) {
			// neither directory nor path given, use current directory.
			fileToList = sessionThread.getWorkingDir();
		} else if (param.contains("*")) {
			// Handling '*', as NLST doesn't support wildcards.
			errString = "550 NLST does not support wildcards\r\n";
			fileToList = null;
		} else {
			// At this point, param SHOULD be a simple string.
			fileToList = new File(sessionThread.getWorkingDir(), param);

			if (violatesChroot(fileToList)) {
				errString = "450 Listing target violates chroot\r\n";
				fileToList = null;
			} else if (fileToList.isFile()) {
				errString = "550 NLST for regular files is unsupported\r\n";
				fileToList = null;
			}
		}

		if (errString != null) {
			sessionThread.sendInfo(errString);
			return;
		} else if (fileToList.isDirectory()) {
			StringBuilder response = new StringBuilder();
			errString = listDirectory(response, fileToList);
			if (errString==null) {
				String listing = response.toString();
				errString = sendListing(listing);
			}
		} else {
			// A path that is neither a directory nor a regular file reaches this branch, for
			// example one that does not exist. Such a path yields 450, because makeLsString
			// returns null for it.
			String listing = makeLsString(fileToList);
			if (listing == null) {
				errString = "450 Couldn't list that file\r\n";
			} else {
				errString = sendListing(listing);
			}
		}
		
		if (errString != null) {
			sessionThread.sendInfo(errString);
			return;
		}
		
	}

	/**
	 * Create a string as would be returned by the ls command for a file -- an
	 * NLST type listing.
	 * 
	 * @param file
	 *            the file to process
	 * @return a string representing the file in nlst format, or null if the
	 *         file doesn't exist
	 */
	protected String makeLsString(File file) {

		if (!file.exists()) {
			return null;
		}

		String lastNamePart = file.getName();
		if (lastNamePart.contains("*") || lastNamePart.contains("/")) {
			// Can't list paths with wildcards
			return null;
		} else {
			// Only the last path component is returned, terminated by CRLF as FTP replies require.
			return lastNamePart + "\r\n";
		}
	}
}
