/*
 * Tests the FTP share end to end. The settings screen is driven through its preference listeners;
 * the service it asks to start is built with Robolectric's ServiceController, and a commons-net
 * FTPClient talks to the server's real socket on loopback. The folders under /mnt/sdcard are real
 * directories made for the class, and the root is removed afterwards only if this class made it.
 * Each test clears the static server thread, binds the server to loopback, marks storage mounted
 * and saves the AP name and password used by one login mode. Starting the share takes a click and
 * then runStartedServer, since the screen only requests the service.
 */
package com.lenovo.mobileap.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.lenovo.mobileap.SetupActivity;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The file share as its user runs it: the settings screen on the phone's SD card paths, and a real
 * FTP client on this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {

	/**
	 * A real path on this machine, so the screen's checks for existing folders find directories on
	 * disk.
	 */
	private static final File SDCARD = new File("/mnt/sdcard");
	/**
	 * True only when /mnt/sdcard was absent before the class ran, so the cleanup leaves a folder
	 * that was already there.
	 */
	private static boolean madeSdcard;

	private Application app;
	private FtpSettingActivity screen;
	private ServiceController<FtpServer> server;

	@BeforeClass
	public static void insertSdcard() {
		// Checked before the mkdirs below, which would otherwise make the root exist.
		madeSdcard = !SDCARD.exists();
		new File(SDCARD, "camera/Pictures").mkdirs();
		new File(SDCARD, "music").mkdirs();
		new File(SDCARD, "Download/books").mkdirs();
	}

	@AfterClass
	public static void removeSdcard() throws IOException {
		// Reverse order visits children before their parents, since File.delete fails on a
		// non-empty directory.
		if (madeSdcard)
			Files.walk(SDCARD.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	@Before
	public void setUp() {
		// Drops any server thread left by an earlier test before the next screen is built.
		FtpServer.serverThread = null;
		FtpServer.listenAddress = InetAddress.getLoopbackAddress();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
		// The AP name and ten-character password that the use_ap_pwd mode must accept as user and
		// password.
		sp.edit().putString(SetupActivity.PREF_SSID, "LePhoneAP42").putBoolean(SetupActivity.PREF_PASSWORD_ENABLED, true)
				.putString(SetupActivity.PREF_PASSWORD, "0123456789").commit();
		screen = Robolectric.setupActivity(FtpSettingActivity.class);
	}

	@After
	public void tearDown() {
		// Destroys a service left running by the test so that the next test can listen on the same
		// port.
		if (server != null)
			server.destroy();
	}

	private void click(String key) {
		Preference preference = screen.findPreference(key);
		// A checkbox is toggled first, as a tap would, so the click listener reads the new state;
		// other preferences only get the click.
		if (preference instanceof CheckBoxPreference)
			((CheckBoxPreference) preference).setChecked(!((CheckBoxPreference) preference).isChecked());
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** As the dialog's OK does: the text is kept when the listener accepts it. */
	private boolean enter(String key, String value) {
		Preference preference = screen.findPreference(key);
		// Unlike SetupTest's enter, accepted text is stored with setText, so the screen then reads
		// the new value; refused text is not stored.
		boolean accepted = preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
		if (accepted && preference instanceof EditTextPreference)
			((EditTextPreference) preference).setText(value);
		return accepted;
	}

	/** The phone's part: creates the service that the screen started. */
	private void runStartedServer() {
		// The Intent is the one the screen passed to startService; create() and startCommand(0, 1)
		// run onCreate and onStartCommand with flags 0 and start id 1.
		server = Robolectric.buildService(FtpServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	private void startShare() {
		click("start_share");
		runStartedServer();
		assertTrue(FtpServer.isRunning());
	}

	private static FTPClient connect(int port) throws IOException {
		FTPClient client = new FTPClient();
		// connect also reads the server's greeting; the caller must disconnect.
		client.connect("127.0.0.1", port);
		return client;
	}

	@Test
	public void checkboxStartsAndStopsTheShare() throws Exception {
		startShare();
		// The summary shows the advertised address with the default port 2121.
		assertEquals("请访问：ftp://192.168.1.1:2121", screen.findPreference("start_share").getSummary());
		connect(2121).disconnect();

		// Robolectric only records the stop request, so the test checks that it names FtpServer
		// and destroys the service itself; afterwards the port must refuse connections.
		click("start_share");
		assertEquals(FtpServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		server.destroy();
		server = null;
		assertFalse(FtpServer.isRunning());
		assertEquals("文件共享服务已关闭", screen.findPreference("start_share").getSummary());
		try {
			new Socket("127.0.0.1", 2121).close();
			// Reached only if the connection above succeeded.
			throw new AssertionError("still listening");
		} catch (IOException closed) {
			// Nothing listens any more.
		}
	}

	@Test
	public void accessFollowsTheChosenMode() throws Exception {
		startShare();
		FTPClient client = connect(2121);
		// In the default mode an anonymous login succeeds.
		assertTrue(client.login("anonymous", "guest"));
		client.disconnect();

		// Each new connection to the same server sees the new mode without a restart: anonymous
		// and a wrong password fail, and the saved AP name and password succeed.
		click("use_ap_pwd");
		client = connect(2121);
		assertFalse(client.login("anonymous", "guest"));
		assertFalse(client.login("LePhoneAP42", "wrong"));
		assertTrue(client.login("LePhoneAP42", "0123456789"));
		client.disconnect();

		click("name_pwd");
		// The listener returns true for both names; the warning comes only as a toast, a space
		// giving one message and thirteen characters another.
		assertTrue(enter("etp_username", "bad name"));
		assertEquals("用户名只能是英文或数字", ShadowToast.getTextOfLatestToast());
		assertTrue(enter("etp_username", "abcdefghijklm"));
		assertEquals("用户名长度必须小于12位", ShadowToast.getTextOfLatestToast());
		// In name_pwd mode the AP credentials stop working and the custom ones log in.
		enter("etp_username", "alice");
		enter("etp_pwd", "secret1");
		client = connect(2121);
		assertFalse(client.login("LePhoneAP42", "0123456789"));
		assertTrue(client.login("alice", "secret1"));
		client.disconnect();

		// The mode and user are kept in the MobileApFtp file, and a new screen restores the radio
		// choice from it.
		SharedPreferences saved = app.getSharedPreferences("MobileApFtp", Context.MODE_PRIVATE);
		assertTrue(saved.getBoolean(FtpSettingActivity.NEED_CUSTOM_PWD, false));
		assertEquals("alice", saved.getString(FtpSettingActivity.CUSTOM_USER, null));
		FtpSettingActivity again = Robolectric.setupActivity(FtpSettingActivity.class);
		assertTrue(((RadioPreference) again.findPreference("name_pwd")).isChecked());
		assertFalse(((RadioPreference) again.findPreference("no_pwd")).isChecked());
	}

	@Test
	public void portChangeRestartsTheRunningServer() throws Exception {
		startShare();
		// Both ports get the range toast, and the running server is left alone.
		enter("etp_port", "1023");
		assertEquals("端口只能为大于1024小于49151的数字，请重新设置", ShadowToast.getTextOfLatestToast());
		enter("etp_port", "49152");
		assertEquals("端口只能为大于1024小于49151的数字，请重新设置", ShadowToast.getTextOfLatestToast());
		assertTrue(FtpServer.isRunning());

		// An accepted port on a running share asks for a stop and a new start, so the test takes
		// the stop request, destroys the old service and builds the new one, which then listens on
		// 2122.
		enter("etp_port", "2122");
		assertEquals("端口设置完毕，服务已重启", ShadowToast.getTextOfLatestToast());
		shadowOf(app).getNextStoppedService();
		server.destroy();
		runStartedServer();
		assertEquals("请访问：ftp://192.168.1.1:2122", screen.findPreference("start_share").getSummary());
		connect(2122).disconnect();
	}

	@Test
	public void portAcceptedAfterARefusedOneIsKept() throws Exception {
		// With the share stopped, an accepted port gets a different toast than when it runs; a new
		// screen shows 4000 from the saved settings, and the share then listens on it.
		assertFalse(enter("etp_port", "99999"));
		enter("etp_port", "4000");
		assertEquals("端口设置成功", ShadowToast.getTextOfLatestToast());
		screen = Robolectric.setupActivity(FtpSettingActivity.class);
		assertEquals("端口：4000", screen.findPreference("etp_port").getSummary());
		startShare();
		FTPClient client = connect(4000);
		// 220 is the greeting that connect has read.
		assertEquals(220, client.getReplyCode());
		client.disconnect();
	}

	@Test
	public void sharedFolderIsChosenAndMissingOnesDisabled() throws Exception {
		// With only the root present, the folder summary falls back to the root path; the folders
		// are then made again.
		removeSdcard();
		SDCARD.mkdir();
		screen = Robolectric.setupActivity(FtpSettingActivity.class);
		assertEquals("访问目录：/mnt/sdcard/", screen.findPreference("folderlist").getSummary());
		SDCARD.delete();
		insertSdcard();
		screen = Robolectric.setupActivity(FtpSettingActivity.class);

		// No video folder exists, so that choice is disabled while the pictures choice is enabled.
		assertFalse(screen.findPreference("video_directory").isEnabled());
		assertTrue(screen.findPreference("pic_directory").isEnabled());
		// Choosing pictures sets the chroot to that folder and unchecks the SD card root choice.
		click("pic_directory");
		assertEquals(new File("/mnt/sdcard/camera/Pictures"), CommonSettings.getChrootDir());
		assertTrue(((RadioPreference) screen.findPreference("pic_directory")).isChecked());
		assertFalse(((RadioPreference) screen.findPreference("sdcard_directory")).isChecked());

		// A typed name is resolved under /mnt/sdcard, set as the chroot and saved as the full path
		// under SHARE_DIR.
		enter("folderlist", "Download");
		assertEquals(new File("/mnt/sdcard/Download"), CommonSettings.getChrootDir());
		assertEquals("/mnt/sdcard/Download",
				app.getSharedPreferences("MobileApFtp", Context.MODE_PRIVATE).getString(FtpSettingActivity.SHARE_DIR, null));

		// Once storage is reported removed, a new screen shows the no-card summary and disables
		// all five folder choices.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		screen = Robolectric.setupActivity(FtpSettingActivity.class);
		assertEquals("没有sd卡或sd卡不可用", screen.findPreference("folderlist").getSummary());
		for (String key : new String[] { "sdcard_directory", "pic_directory", "video_directory", "music_directory", "custom_folder" })
			assertFalse(key, screen.findPreference(key).isEnabled());
	}

	@Test
	public void clientMovesAndListsInsideTheSharedFolder() throws Exception {
		// The shared folder is Download, so the listing below must show books and readme.txt.
		enter("folderlist", "Download");
		new File("/mnt/sdcard/Download/readme.txt").createNewFile();
		startShare();
		FTPClient client = connect(2121);
		// Before login, PWD gets 530, an unknown command 502 and PASS without USER 503, while NOOP
		// still works.
		assertEquals(530, client.pwd());
		assertEquals(502, client.sendCommand("XYZ"));
		assertEquals(503, client.pass("guest"));
		assertEquals(200, client.noop());
		assertTrue(client.login("anonymous", "guest"));
		assertEquals(211, client.feat());
		assertEquals(215, client.syst());
		assertEquals(200, client.sendCommand("OPTS UTF8"));
		assertEquals(200, client.sendCommand("OPTS UTF8 ON"));
		assertEquals("/", client.printWorkingDirectory());
		// Passive mode makes the client open the data connection; the names are sorted because the
		// test does not rely on the server's order.
		client.enterLocalPassiveMode();
		String[] names = client.listNames();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "books", "readme.txt" }, names);

		// Paths are relative to the shared folder: "/" is Download, books is /books, and ../.. or
		// /etc are refused, NLST of ../.. with 450.
		assertTrue(client.changeWorkingDirectory("books"));
		assertEquals("/books", client.printWorkingDirectory());
		assertArrayEquals(new String[0], client.listNames());
		assertFalse(client.changeWorkingDirectory("../.."));
		assertEquals(450, client.sendCommand("NLST ../.."));
		assertFalse(client.changeWorkingDirectory("/etc"));
		assertTrue(client.changeWorkingDirectory("/"));
		assertEquals("/", client.printWorkingDirectory());
		assertTrue(client.setFileType(FTPClient.BINARY_FILE_TYPE));
		// QUIT answers 221 and ends the session, so the NOOP below must throw.
		assertEquals(221, client.quit());
		try {
			client.noop();
			throw new AssertionError("session still open");
		} catch (IOException ended) {
			// QUIT closed the session.
		}
	}
}
