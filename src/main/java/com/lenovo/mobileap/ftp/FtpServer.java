/*
 * Binds a listening socket once per service life, on the port saved in the "MobileApFtp"
 * preferences (2121 when none is saved), and accepts clients on a background thread, starting a
 * SocketManager thread for each. Sessions are kept in a list so that onDestroy can close their
 * command sockets after closing the listener, which ends the accept loop with an IOException.
 */
package com.lenovo.mobileap.ftp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The file share's FTP server: listens on the port that FtpSettingActivity saved and gives each
 * client a session.
 */
public class FtpServer extends Service implements Runnable {

	public static Thread serverThread = null;

	/** The address to listen on; null listens on all interfaces, as the AP's clients need. */
	public static InetAddress listenAddress = null;

	private ServerSocket listenSocket = null;
	private final List<SocketManager> sessions = new ArrayList<SocketManager>();

	public static boolean isRunning() {
		return serverThread != null && serverThread.isAlive();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start request binds and starts the thread; later ones skip this block, so
		// there is no second socket or accept thread.
		if (listenSocket == null) {
			CommonSettings.setSettings(getSharedPreferences("MobileApFtp", Context.MODE_PRIVATE));
			int port = CommonSettings.getSettings().getInt(FtpSettingActivity.PORT, 2121);
			try {
				listenSocket = new ServerSocket();
				// Set before bind so that a restarted service can bind the port again while old
				// connections on it are still closing.
				listenSocket.setReuseAddress(true);
				listenSocket.bind(new InetSocketAddress(listenAddress, port));
			} catch (IOException e) {
				e.printStackTrace();
				// On a failed bind, such as a port already in use, the service stops itself and
				// asks not to be restarted.
				listenSocket = null;
				stopSelf();
				return START_NOT_STICKY;
			}
			serverThread = new Thread(this);
			serverThread.start();
		}
		return START_STICKY;
	}

	public void run() {
		try {
			while (true) {
				Socket client = listenSocket.accept();
				SocketManager session = new SocketManager(client);
				// Guarded because onDestroy walks this list on another thread while this loop adds
				// to it.
				synchronized (sessions) {
					sessions.add(session);
				}
				session.start();
			}
		} catch (IOException e) {
			// The listener was closed.
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (listenSocket != null)
				listenSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (sessions) {
			for (SocketManager session : sessions)
				session.closeSocket();
			sessions.clear();
		}
		super.onDestroy();
	}
}
