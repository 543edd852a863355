/*
 * Robolectric tests of what stops or reports on a running AP: a battery broadcast under the
 * configured level, airplane mode turned on while a start is in progress, and the ongoing
 * notification. Each test begins from Phone.reset with a fresh main screen and stops the AP
 * afterwards.
 */
package com.lenovo.mobileap;

import static com.lenovo.mobileap.Phone.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	private MobileAp screen;

	@Before
	public void setUp() {
		Phone.reset();
		// Robolectric's media player shadow needs media info for a source before it can prepare
		// it; this gives every source 1000 ms of duration and no preparation delay, so the alert
		// sounds can reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		screen = Robolectric.setupActivity(MobileAp.class);
	}

	@After
	public void tearDown() {
		Phone.stopAp();
	}

	private void startAp() {
		screen.findViewById(R.id.startTetherBtn).performClick();
		Phone.waitFor(() -> Phone.shown(screen, R.id.stopRow));
	}

	private static void battery(int level) {
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// A scale of 200 halves the reported level: 60 gives 60 * 100 / 200 = 30 percent, and 58
		// gives 29.
		intent.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 200);
		app().sendBroadcast(intent);
		Phone.waitFor(() -> true);
	}

	@Test
	public void lowBatteryStopsTheAp() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putBoolean(SetupActivity.PREF_BATTERY_ENABLED, true).putString(SetupActivity.PREF_BATTERY, "30").commit();
		startAp();
		// 30 equals the threshold of 30, and the receiver stops only on a strictly lower level, so
		// the AP must keep running here.
		battery(60);
		assertEquals(30, LeApplication.m_currentbatterylevel);
		assertTrue(Phone.apRunning());

		// 29 is below 30, so the receiver stops the AP, plays the second sound, toasts and sends
		// the main screen back to its start row.
		battery(58);
		assertEquals(29, LeApplication.m_currentbatterylevel);
		assertFalse(Phone.apRunning());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(MobileAp.m_player2).getState());
		assertEquals("电量过低，移动AP已自动停止！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.startRow).getVisibility());
	}

	@Test
	public void airplaneModeDuringTheStartStopsTheAp() {
		screen.findViewById(R.id.startTetherBtn).performClick();
		// Turned on right after the click, while the start may still be running, and the stop is
		// expected to arrive as the airplane-mode toast.
		Settings.System.putInt(app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		Phone.waitFor(() -> "飞行模式，移动AP已关闭！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Phone.apRunning());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.startRow).getVisibility());
	}

	@Test
	public void runningNotificationOpensTheMainScreen() throws Exception {
		startAp();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Sending the notification's intent must start the main screen again.
		notification.contentIntent.send();
		assertEquals(MobileAp.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
