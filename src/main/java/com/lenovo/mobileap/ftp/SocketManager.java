package com.lenovo.mobileap.ftp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * One client's FTP session: reads its command lines, hands each to the dispatcher, and holds the
 * session's state and its passive data connection.
 */
public class SocketManager extends Thread {

	private static final int DATA_TIMEOUT_MS = 20000;

	private final Socket cmdSocket;
	private OutputStream cmdOut;
	private ServerSocket dataServerSocket = null;
	private Socket dataSocket = null;
	private File workingDir = CommonSettings.getChrootDir();
	private String userName = null;
	private String encoding = "GBK";

	public boolean isLogin = false;
	public String transmitType = "ASCII";

	public SocketManager(Socket cmdSocket) {
		this.cmdSocket = cmdSocket;
	}

	@Override
	public void run() {
		try {
			cmdOut = cmdSocket.getOutputStream();
			InputStream in = cmdSocket.getInputStream();
			sendInfo("220 移动AP文件共享服务已就绪\r\n");
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b != '\n') {
					line.write(b);
					continue;
				}
				// Decoded only now, so that OPTS UTF8 changes how the next line is read.
				String command = line.toString(encoding).trim();
				line.reset();
				if (command.length() > 0)
					CommandManager.dispatchCommand(this, command);
			}
		} catch (IOException e) {
			// The client or the server closed the connection.
		} finally {
			closeDataSocket();
			closeSocket();
		}
	}

	public synchronized void sendInfo(String info) {
		try {
			cmdOut.write(info.getBytes(encoding));
			cmdOut.flush();
		} catch (IOException e) {
			closeSocket();
		}
	}

	/** Opens the passive data socket on the session's local address and returns its port. */
	public int onPasv() {
		closeDataSocket();
		try {
			dataServerSocket = new ServerSocket(0, 1, cmdSocket.getLocalAddress());
			dataServerSocket.setSoTimeout(DATA_TIMEOUT_MS);
			return dataServerSocket.getLocalPort();
		} catch (IOException e) {
			return -1;
		}
	}

	public InetAddress getDataSocketPasvIp() {
		return cmdSocket.getLocalAddress();
	}

	/** Accepts the client's data connection on the passive socket. */
	public boolean startUsingDataSocket() {
		if (dataServerSocket == null)
			return false;
		try {
			dataSocket = dataServerSocket.accept();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean sendData(String data) {
		try {
			OutputStream out = dataSocket.getOutputStream();
			out.write(data.getBytes(encoding));
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void closeDataSocket() {
		try {
			if (dataSocket != null)
				dataSocket.close();
			if (dataServerSocket != null)
				dataServerSocket.close();
		} catch (IOException e) {
			// Already closed.
		}
		dataSocket = null;
		dataServerSocket = null;
	}

	public void closeSocket() {
		try {
			cmdSocket.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	public File getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(File workingDir) {
		this.workingDir = workingDir;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
