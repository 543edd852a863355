package com.lenovo.mobileap;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lenovo.mobileap.system.CoreTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * The application: installs the phone's binaries, starts and stops the AP through them, counts its
 * traffic, keeps the traffic history and watches the battery.
 */
public class LeApplication extends Application {

	private static final int NOTIFICATION_ID = 1;
	private static final int HISTORY_SIZE = 10;
	private static final String PREF_HISTORY = "history";

	/** Battery level in percent, full until the first battery broadcast arrives. */
	public static int m_currentbatterylevel = 100;

	/** The AP's network interface, whose byte counters /proc/net/dev holds. */
	public static String trafficDevice = "wlan0";

	public CoreTask m_coretask = null;
	public NotificationManager notificationManager;
	public DataCount m_dataCount = null;
	public ArrayList<DataCountEntry> m_dataCountList = new ArrayList<DataCountEntry>();

	private Handler mainHandler;
	private Thread trafficCounterThread = null;

	/** Traffic of the running AP in bytes, and its rates in bytes per second. */
	public static class DataCount {
		public long totalUpload;
		public long totalDownload;
		public long uploadRate;
		public long downloadRate;
	}

	/** One AP session of the traffic history. */
	public static class DataCountEntry {
		private final DataCount dataCount;
		private final GregorianCalendar calendar;

		public DataCountEntry(DataCount dataCount, GregorianCalendar calendar) {
			this.dataCount = dataCount;
			this.calendar = calendar;
		}

		public DataCount getDataCount() {
			return dataCount;
		}

		public GregorianCalendar getGregorianCalendar() {
			return calendar;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		m_coretask = new CoreTask(getApplicationInfo().dataDir);
		if (!new File(m_coretask.DATA_FILE_PATH + "/bin/tether").exists()) {
			installFile(R.raw.tether, "bin/tether", true);
			installFile(R.raw.dnsmasq, "bin/dnsmasq", true);
			installFile(R.raw.iptables, "bin/iptables", true);
			installFile(R.raw.dnsmasq_conf, "conf/dnsmasq.conf", false);
			installFile(R.raw.resolv_conf, "conf/resolv.conf", false);
		}
		loadDataCountList();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	private void installFile(int resourceId, String name, boolean executable) {
		File file = new File(m_coretask.DATA_FILE_PATH, name);
		file.getParentFile().mkdirs();
		try {
			InputStream in = getResources().openRawResource(resourceId);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			file.setExecutable(executable, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the AP's settings for the tether binary and starts it. Returns 0 when dnsmasq runs
	 * and NAT is on afterwards.
	 */
	public int startTether() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String config = "ssid=" + SetupActivity.getSSID(sp) + "\n"
				+ "encryption=" + (SetupActivity.isPasswordEnabled(sp) ? "wep" : "open") + "\n"
				+ "password=" + SetupActivity.getPassword(sp) + "\n"
				+ "channel=" + SetupActivity.getChannel(sp) + "\n"
				+ "numsta=" + SetupActivity.getNumsta(sp) + "\n";
		try {
			OutputStream out = new FileOutputStream(new File(m_coretask.DATA_FILE_PATH, "conf/tether.conf"));
			out.write(config.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return MobileAp.MESSAGE_CANT_START_TETHER;
		}
		m_coretask.runRootCommand(m_coretask.DATA_FILE_PATH + "/bin/tether start");
		if (m_coretask.isProcessRunning("bin/dnsmasq") && m_coretask.isNatEnabled())
			return 0;
		return MobileAp.MESSAGE_CANT_START_TETHER;
	}

	/**
	 * Stops the AP. A stop that the user or a rule asks for records the session's traffic in the
	 * history.
	 */
	public void stopTether(boolean record) {
		m_coretask.runRootCommand(m_coretask.DATA_FILE_PATH + "/bin/tether stop");
		if (record && m_dataCount != null) {
			synchronized (m_dataCountList) {
				m_dataCountList.add(0, new DataCountEntry(m_dataCount, new GregorianCalendar()));
				while (m_dataCountList.size() > HISTORY_SIZE)
					m_dataCountList.remove(HISTORY_SIZE);
				saveDataCountList();
			}
			m_dataCount = null;
		}
	}

	public void restartTether() {
		stopTether(false);
		startTether();
	}

	public void displayToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/** Each entry is saved as "time download upload", one a line, newest first. */
	private void saveDataCountList() {
		StringBuilder history = new StringBuilder();
		for (DataCountEntry entry : m_dataCountList) {
			history.append(entry.getGregorianCalendar().getTimeInMillis()).append(' ')
					.append(entry.getDataCount().totalDownload).append(' ')
					.append(entry.getDataCount().totalUpload).append('\n');
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(PREF_HISTORY, history.toString()).commit();
	}

	private void loadDataCountList() {
		String history = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_HISTORY, "");
		m_dataCountList.clear();
		for (String line : history.split("\n")) {
			String[] fields = line.split(" ");
			if (fields.length != 3)
				continue;
			DataCount count = new DataCount();
			count.totalDownload = Long.parseLong(fields[1]);
			count.totalUpload = Long.parseLong(fields[2]);
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(Long.parseLong(fields[0]));
			m_dataCountList.add(new DataCountEntry(count, calendar));
		}
	}

	private void sendToMainScreen(int what, Object obj) {
		MobileAp screen = MobileAp.currentInstance;
		if (screen != null)
			screen.viewUpdateHandler.sendMessage(Message.obtain(screen.viewUpdateHandler, what, obj));
	}

	/** Starts or stops the counter of the AP interface's traffic. */
	public synchronized void trafficCounterEnable(boolean enable) {
		if (enable) {
			if (trafficCounterThread != null)
				return;
			trafficCounterThread = new Thread(new TrafficCounter());
			trafficCounterThread.start();
		} else if (trafficCounterThread != null) {
			trafficCounterThread.interrupt();
			trafficCounterThread = null;
			sendToMainScreen(MobileAp.MESSAGE_TRAFFIC_END, null);
		}
	}

	/** Returns the interface's received and transmitted bytes, or null when it isn't listed. */
	static long[] readTraffic(String device) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/net/dev"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split(":", 2);
					if (parts.length == 2 && parts[0].trim().equals(device)) {
						String[] values = parts[1].trim().split("\\s+");
						return new long[] { Long.parseLong(values[0]), Long.parseLong(values[8]) };
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every second sends the main screen the traffic since the counter started. The AP's clients
	 * download what the interface transmits and upload what it receives.
	 */
	private class TrafficCounter implements Runnable {
		public void run() {
			sendToMainScreen(MobileAp.MESSAGE_TRAFFIC_START, null);
			long[] start = null;
			long[] previous = null;
			while (!Thread.currentThread().isInterrupted()) {
				long[] now = readTraffic(trafficDevice);
				if (now == null) {
					sendToMainScreen(MobileAp.MESSAGE_NETWORKS_STATUS, null);
				} else {
					if (start == null)
						start = previous = now;
					DataCount count = new DataCount();
					count.totalDownload = now[1] - start[1];
					count.totalUpload = now[0] - start[0];
					count.downloadRate = now[1] - previous[1];
					count.uploadRate = now[0] - previous[0];
					previous = now;
					sendToMainScreen(MobileAp.MESSAGE_TRAFFIC_COUNT, count);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** While the AP runs with battery auto-stop on, a level below the setting stops it. */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			m_currentbatterylevel = level * 100 / scale;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LeApplication.this);
			if (SetupActivity.isBatteryEnabled(sp) && m_currentbatterylevel < SetupActivity.getBattery(sp)
					&& m_coretask.isProcessRunning("bin/dnsmasq") && m_coretask.isNatEnabled()) {
				stopTether(true);
				if (MobileAp.m_player2 != null)
					MobileAp.m_player2.start();
				displayToastMessage("电量过低，移动AP已自动停止！");
				sendToMainScreen(0, null);
			}
		}
	};

	/** With airplane mode on, stops the running AP and tells the main screen. */
	public void DoneByAirplaneMode(boolean airplaneModeOn) {
		if (!airplaneModeOn)
			return;
		stopTether(true);
		mainHandler.post(new Runnable() {
			public void run() {
				displayToastMessage("飞行模式，移动AP已关闭！");
				sendToMainScreen(0, null);
			}
		});
	}

	/** An ongoing notification that opens the main screen. */
	public void showStartNotification() {
		Intent intent = new Intent(this, MobileAp.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.start_notification)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("移动AP正在运行")
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}
