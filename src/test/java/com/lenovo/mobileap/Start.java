package com.lenovo.mobileap;

import static com.lenovo.mobileap.Phone.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the phone does: launches the manifest's launcher activity with the real
 * LeApplication and prints what the main screen shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() {
		MobileAp screen = Robolectric.setupActivity(MobileAp.class);
		System.out.println("SSID: " + text(screen, R.id.ssid));
		System.out.println("信道: " + text(screen, R.id.channel));
		System.out.println("模式: " + text(screen, R.id.enc));
		System.out.println("密码: " + text(screen, R.id.passphrase));
		System.out.println("Start row: " + shown(screen, R.id.startRow) + ", Stop row: " + shown(screen, R.id.stopRow));
	}

	private static String shown(MobileAp screen, int id) {
		return Phone.shown(screen, id) ? "visible" : "hidden";
	}
}
