/*
 * Drive the main screen through its buttons, back key, title icon and menu, and check it against
 * the app's real state: running processes, NAT rules, notifications, toasts and traffic counts.
 * Each test starts from Phone.reset and stops the AP afterwards, so none depends on another.
 */
package com.lenovo.mobileap;

import static com.lenovo.mobileap.Phone.app;
import static com.lenovo.mobileap.Phone.shown;
import static com.lenovo.mobileap.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private SharedPreferences sp;

	@Before
	public void setUp() {
		Phone.reset();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		sp = PreferenceManager.getDefaultSharedPreferences(app());
	}

	@After
	public void tearDown() {
		Phone.stopAp();
	}

	private static int notifications() {
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications().size();
	}

	@Test
	public void showsTheSettingsAgainOnResume() {
		ActivityController<MobileAp> controller = Robolectric.buildActivity(MobileAp.class).setup();
		MobileAp screen = controller.get();
		// Defaults before anything is saved: open network, channel 1 and no password.
		assertTrue(text(screen, R.id.ssid).matches("LePhoneAP\\d{1,2}"));
		assertEquals("1", text(screen, R.id.channel));
		assertEquals("开放", text(screen, R.id.enc));
		assertEquals("无", text(screen, R.id.passphrase));

		sp.edit().putBoolean(SetupActivity.PREF_PASSWORD_ENABLED, true).putString(SetupActivity.PREF_PASSWORD, "0123456789")
				.putString(SetupActivity.PREF_CHANNEL, "6").commit();
		// Only paused and resumed, not recreated, so the screen must read the preferences again
		// when it resumes.
		controller.pause().resume();
		assertEquals("6", text(screen, R.id.channel));
		assertEquals("加密", text(screen, R.id.enc));
		assertEquals("0123456789", text(screen, R.id.passphrase));
	}

	@Test
	public void startThenStopTheAp() {
		MobileAp screen = Robolectric.setupActivity(MobileAp.class);
		screen.findViewById(R.id.startTetherBtn).performClick();
		// A dialog shows at once while the start goes on in the background, and the stop row
		// appears only once it is done.
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
		Phone.waitFor(() -> shown(screen, R.id.stopRow));
		assertFalse(shown(screen, R.id.startRow));
		assertTrue(Phone.apRunning());
		assertEquals(1, notifications());
		assertTrue(screen.findViewById(R.id.stopTetherBtn).getAnimation() != null);

		screen.findViewById(R.id.stopTetherBtn).performClick();
		Phone.waitFor(() -> shown(screen, R.id.startRow));
		assertFalse(shown(screen, R.id.stopRow));
		assertTrue(shown(screen, R.id.redcross));
		assertFalse(app().m_coretask.isProcessRunning("bin/dnsmasq"));
		assertEquals(0, notifications());
	}

	@Test
	public void startIsRefusedOnLowBatteryAndInAirplaneMode() {
		MobileAp screen = Robolectric.setupActivity(MobileAp.class);
		sp.edit().putBoolean(SetupActivity.PREF_BATTERY_ENABLED, true).putString(SetupActivity.PREF_BATTERY, "20").commit();
		// 19 is below the threshold of 20 and is refused; 20 below is not, so the second click
		// passes the battery check and meets the airplane-mode refusal instead.
		LeApplication.m_currentbatterylevel = 19;
		screen.findViewById(R.id.startTetherBtn).performClick();
		assertEquals("电量已低于移动AP设定工作值，不能启动！", ShadowToast.getTextOfLatestToast());

		LeApplication.m_currentbatterylevel = 20;
		Settings.System.putInt(app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		screen.findViewById(R.id.startTetherBtn).performClick();
		assertEquals("飞行模式，无法使用移动AP！", ShadowToast.getTextOfLatestToast());
		assertFalse(app().m_coretask.isProcessRunning("bin/dnsmasq"));
	}

	@Test
	public void failedStartToastsAndShowsStart() {
		MobileAp screen = Robolectric.setupActivity(MobileAp.class);
		// Without its config dnsmasq is expected not to run, so startTether's check of dnsmasq and
		// NAT fails and the screen toasts.
		Phone.dataFile("conf/dnsmasq.conf").delete();
		screen.findViewById(R.id.startTetherBtn).performClick();
		Phone.waitFor(() -> "启动失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(screen, R.id.startRow));
		assertFalse(shown(screen, R.id.stopRow));
	}

	@Test
	public void launchFollowsTheRealState() throws Exception {
		// Started through the application before any screen exists, so the screen launched next
		// has to find the running AP from processes and NAT alone.
		assertEquals(0, app().startTether());
		assertTrue(shown(Robolectric.setupActivity(MobileAp.class), R.id.stopRow));

		app().stopTether(false);
		MobileAp stopped = Robolectric.setupActivity(MobileAp.class);
		assertTrue(shown(stopped, R.id.startRow));
		assertFalse(shown(stopped, R.id.stopRow));

		// A MASQUERADE rule with no dnsmasq makes isNatEnabled true while isProcessRunning is
		// false, a mixed state for which the screen shows both rows and asks for a restart.
		app().m_coretask.runRootCommand(Phone.dataFile("bin/iptables") + " -t nat -A POSTROUTING -j MASQUERADE");
		MobileAp mixed = Robolectric.setupActivity(MobileAp.class);
		assertTrue(shown(mixed, R.id.startRow) && shown(mixed, R.id.stopRow));
		assertEquals("您的手机处于非正常状态，请重新启动！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trafficIsCountedAndWarnedAbout() throws Exception {
		// Counting on loopback, where the local sockets below send their bytes.
		LeApplication.trafficDevice = "lo";
		// A warning threshold of "1", which the last assertion expects as 1 << 20 bytes in
		// m_warned.
		sp.edit().putBoolean(SetupActivity.PREF_WARNING_ENABLED, true).putString(SetupActivity.PREF_WARNING, "1").commit();
		assertEquals(0, app().startTether());
		MobileAp screen = Robolectric.setupActivity(MobileAp.class);
		// Waits for the first count so that the counter's starting reading is taken before the
		// bytes below are sent.
		Phone.waitFor(() -> app().m_dataCount != null);
		try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("127.0.0.1", server.getLocalPort());
				Socket peer = server.accept()) {
			OutputStream out = client.getOutputStream();
			// 3 << 20 is 3,145,728 bytes; on loopback they are both transmitted and received, and
			// totalDownload comes from the transmit column.
			out.write(new byte[3 << 20]);
			out.flush();
			byte[] sink = new byte[1 << 16];
			// Drains every byte so the whole payload has crossed the interface before the count is
			// checked.
			for (int read = 0; read < 3 << 20;)
				read += peer.getInputStream().read(sink);
		}
		// Strictly greater because the TCP and IP headers add to the payload's 3,145,728 bytes.
		Phone.waitFor(() -> app().m_dataCount.totalDownload > 3 << 20);
		assertTrue(shown(screen, R.id.trafficRow));
		assertTrue(text(screen, R.id.trafficDown).endsWith("MB"));
		assertTrue(text(screen, R.id.trafficUpRate).endsWith("bps"));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MobileAp.m_player).getState());
		assertEquals(1 << 20, MobileAp.m_warned);
		assertFalse(shown(screen, R.id.redcross));
	}

	@Test
	public void formatCountShowsKilobytesThenMegabytes() {
		// Counts divide by 1024: 1536 is 1.5kB, 3145728 is 3.0MB, 1999999 is 1953.1 in kbps, and
		// 2000000 already shows as 1.9 in mbps.
		assertEquals("1.5kB", MobileAp.formatCount(1536, false));
		assertEquals("1953.1kbps", MobileAp.formatCount(1999999, true));
		assertEquals("3.0MB", MobileAp.formatCount(3145728, false));
		assertEquals("1.9mbps", MobileAp.formatCount(2000000, true));
	}

	@Test
	public void leavingWhileRunningAsksFirst() {
		assertEquals(0, app().startTether());
		MobileAp screen = Robolectric.setupActivity(MobileAp.class);
		// Back while the AP runs asks first; the neutral button leaves the screen open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertFalse(screen.isFinishing());

		screen.onTitleIconClick();
		// The positive button stops the AP and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.waitFor(screen::isFinishing);
		assertFalse(Phone.apRunning());

		MobileAp stopped = Robolectric.setupActivity(MobileAp.class);
		// With the AP stopped the title icon finishes at once, with no dialog.
		stopped.onTitleIconClick();
		assertTrue(stopped.isFinishing());
	}

	@Test
	public void menuOpensEachScreen() {
		MobileAp screen = Robolectric.setupActivity(MobileAp.class);
		Class<?>[] screens = { SetupActivity.class, ApStatus.class, com.lenovo.mobileap.ftp.FtpSettingActivity.class,
				HelpActivity.class, AboutActivity.class };
		for (int item = 0; item < screens.length; item++) {
			// Menu item ids 0 to 4 must start the screens in the order of this array.
			screen.onOptionsItemSelected(new RoboMenuItem(item));
			assertEquals(screens[item].getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
