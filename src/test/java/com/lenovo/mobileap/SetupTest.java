/*
 * Tests the setup screen's input checks and how saved changes reach a running access point. Each
 * test resets the app's static fields first and stops the AP afterwards. enter calls a
 * preference's change listener directly, so a refusal is read back from the latest toast or alert
 * dialog. Values committed to the default SharedPreferences while the AP runs must show up in
 * conf/tether.conf, and some keys must also restart the AP behind a ProgressDialog that
 * waitForRestart waits out. A change of several keys at once must still show only one restart
 * dialog.
 */
package com.lenovo.mobileap;

import static com.lenovo.mobileap.Phone.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	/**
	 * The default SharedPreferences that the setup screen reacts to; tests commit to it directly
	 * to play the part of a saved dialog.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		// Runs before the preferences are fetched, so static fields left by an earlier test do not
		// leak into this one.
		Phone.reset();
		sp = PreferenceManager.getDefaultSharedPreferences(app());
	}

	@After
	public void tearDown() {
		// Runs after every test, including those that never started the AP.
		Phone.stopAp();
	}

	/** Enters a value in the preference's dialog: its check decides whether it is saved. */
	private static boolean enter(SetupActivity screen, String key, String value) {
		// The screen must have set a change listener on this preference, or the next line throws
		// NullPointerException; nothing is written to sp here, so a true result only means the
		// value would be saved.
		Preference preference = screen.findPreference(key);
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	private static void refused(SetupActivity screen, String key, String value, String toast) {
		assertFalse(enter(screen, key, value));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void refusedWithDialog(SetupActivity screen, String value, String message) {
		// Password refusals come as an alert dialog, not a toast, so the message is read from the
		// latest AlertDialog's shadow.
		assertFalse(enter(screen, SetupActivity.PREF_PASSWORD, value));
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String tetherConf() throws Exception {
		// Callers look for whole "key=value\n" lines, so the newline keeps, for example, channel=1
		// from matching channel=11.
		return new String(Files.readAllBytes(Phone.dataFile("conf/tether.conf").toPath()));
	}

	private static int restartDialogs() {
		// Counts every ProgressDialog shown since the test began, open or dismissed, so 1 means
		// exactly one restart was announced.
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			count += dialog instanceof ProgressDialog ? 1 : 0;
		return count;
	}

	/** The restart's progress dialog shows, and goes once the AP has restarted. */
	private static void waitForRestart() {
		// Idles the looper first so that posted work can show the dialog, then polls for up to ten
		// seconds until it is dismissed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Phone.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachValueIsChecked() {
		SetupActivity screen = Robolectric.setupActivity(SetupActivity.class);
		// "my-ap" is refused for its hyphen, while "My_AP7" passes with an underscore and a digit;
		// an empty SSID gets its own message.
		refused(screen, SetupActivity.PREF_SSID, "my-ap", "SSID包含错误字符，请重新输入！, 未保存.");
		refused(screen, SetupActivity.PREF_SSID, "", "SSID不能为空！, 未保存.");
		assertTrue(enter(screen, SetupActivity.PREF_SSID, "My_AP7"));
		// Five characters get the length message; the ten-character value with a 'g' gets the hex
		// message, and mixed-case hex is accepted.
		refusedWithDialog(screen, "01234", "密码必须为10个有效字符，请重新设定！");
		refusedWithDialog(screen, "012345678g", "密码字符只能是0-9,a-f,A-F，请重新输入！");
		assertTrue(enter(screen, SetupActivity.PREF_PASSWORD, "01234abcDE"));
		// With the password off, the station limit is 1-8: 9 gets the range message, a non-number
		// a separate one, and 8 passes.
		refused(screen, SetupActivity.PREF_NUMSTA, "9", "请重新设置一个1-8的整数数值");
		refused(screen, SetupActivity.PREF_NUMSTA, "x", "请输入一个正整数。");
		assertTrue(enter(screen, SetupActivity.PREF_NUMSTA, "8"));
		refused(screen, SetupActivity.PREF_WARNING, "0", "设置失败，请输入一个正整数。");
		assertTrue(enter(screen, SetupActivity.PREF_WARNING, "1"));
		// The battery range is 10-60 inclusive: 9 and 61 are refused, 60 passes.
		refused(screen, SetupActivity.PREF_BATTERY, "9", "设置失败，请输入一个10-60之间的整数。");
		refused(screen, SetupActivity.PREF_BATTERY, "61", "设置失败，请输入一个10-60之间的整数。");
		assertTrue(enter(screen, SetupActivity.PREF_BATTERY, "60"));

		// The flag is committed after the screen was built, yet the limit drops to 6, so the
		// listener reads it at check time.
		sp.edit().putBoolean(SetupActivity.PREF_PASSWORD_ENABLED, true).commit();
		assertTrue(enter(screen, SetupActivity.PREF_NUMSTA, "6"));
		refused(screen, SetupActivity.PREF_NUMSTA, "7", "请重新设置一个1-6的整数数值");
	}

	@Test
	public void changesReachTheRunningAp() throws Exception {
		// The AP is started before the screen exists; 0 means startTether succeeded.
		assertEquals(0, app().startTether());
		Robolectric.setupActivity(SetupActivity.class);
		sp.edit().putString(SetupActivity.PREF_SSID, "Office_AP").commit();
		waitForRestart();
		assertTrue(tetherConf().contains("ssid=Office_AP\n"));
		assertTrue(Phone.apRunning());
		assertEquals("SSID改变为： Office_AP.", ShadowToast.getTextOfLatestToast());

		// Both keys land in the conf file at once, with no waiting, and the dialog count stays at
		// the one from the SSID change, so these keys are written without a restart.
		sp.edit().putString(SetupActivity.PREF_CHANNEL, "11").putString(SetupActivity.PREF_NUMSTA, "8").commit();
		assertTrue(tetherConf().contains("channel=11\n"));
		assertTrue(tetherConf().contains("numsta=8\n"));
		assertEquals(1, restartDialogs());

		// Turning the password on lowers the stored station count from 8 to 6 at once, then
		// restarts the AP with WEP and numsta=6 in the conf.
		sp.edit().putBoolean(SetupActivity.PREF_PASSWORD_ENABLED, true).commit();
		assertEquals("6", sp.getString(SetupActivity.PREF_NUMSTA, null));
		waitForRestart();
		assertTrue(tetherConf().contains("encryption=wep\n"));
		assertTrue(tetherConf().contains("numsta=6\n"));
	}

	@Test
	public void restoreDefaultsRestartsOnce() throws Exception {
		// Saves non-default values before the start, so that restoring defaults has something to
		// change in both sp and the running AP's conf.
		sp.edit().putBoolean(SetupActivity.PREF_PASSWORD_ENABLED, true).putString(SetupActivity.PREF_PASSWORD, "abcdef0123")
				.putString(SetupActivity.PREF_CHANNEL, "9").putString(SetupActivity.PREF_BATTERY, "50").commit();
		assertEquals(0, app().startTether());
		SetupActivity screen = Robolectric.setupActivity(SetupActivity.class);
		// Item id 0 is the restore action; even though several keys change, only one restart
		// dialog may appear.
		screen.onOptionsItemSelected(new RoboMenuItem(0));
		waitForRestart();
		assertEquals(1, restartDialogs());
		assertEquals("已恢复默认设置。", ShadowToast.getTextOfLatestToast());
		assertFalse(SetupActivity.isPasswordEnabled(sp));
		assertEquals(1, SetupActivity.getChannel(sp));
		assertEquals(20, SetupActivity.getBattery(sp));
		// The default SSID ends in one or two digits that are not fixed, so it is matched by
		// pattern.
		assertTrue(SetupActivity.getSSID(sp).matches("LePhoneAP\\d{1,2}"));
		assertTrue(tetherConf().contains("encryption=open\n"));
		assertTrue(Phone.apRunning());
	}
}
