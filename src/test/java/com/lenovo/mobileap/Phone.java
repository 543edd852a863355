package com.lenovo.mobileap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.mobileap.ftp.FtpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests share: the app, its data directory, and waiting for its background work. */
final class Phone {

	private Phone() {
	}

	static LeApplication app() {
		return (LeApplication) RuntimeEnvironment.getApplication();
	}

	static File dataFile(String name) {
		return new File(app().m_coretask.DATA_FILE_PATH, name);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static boolean apRunning() {
		return app().m_coretask.isProcessRunning("bin/dnsmasq") && app().m_coretask.isNatEnabled();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	/** Static state of the app's classes outlives a test: each test starts from the phone's. */
	static void reset() {
		MobileAp.currentInstance = null;
		MobileAp.m_warned = 0;
		LeApplication.m_currentbatterylevel = 100;
		LeApplication.trafficDevice = "wlan0";
		FtpServer.serverThread = null;
	}

	/** Stops the AP that a test started, so that no dnsmasq stand-in is left running. */
	static void stopAp() {
		app().trafficCounterEnable(false);
		app().stopTether(false);
	}
}
