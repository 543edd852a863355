/*
 * Settings screen that chooses, saves and applies how an FTP service shares external storage, and
 * starts or stops that service. onCreate inflates the preference layout, then init picks a path
 * set by SDK level, loads the private "MobileApFtp" preferences, and restores the port, the shared
 * directory and the login-mode choices. The click and change callbacks update the matching fields,
 * pass the chosen directory to CommonSettings.setChrootDir, and end with saveInfo, which writes
 * every field back. The service is started and stopped through FtpServer, and onResume and
 * onRestart set the share checkbox from FtpServer.isRunning.
 */
package com.lenovo.mobileap.ftp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.Toast;

import com.lenovo.mobileap.R;
import com.lenovo.mobileap.SetupActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the listener for every preference, and each handler branches on the preference key.
 * Each click branch sets the checked state of every radio in its group itself, so one login mode
 * and one directory stay selected.
 */
public class FtpSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	// 用户自定义用户名和密码
	public static final String CUSTOM_PWD = "CustomPwd";

	// 用户自定义用户名和密码
	public static final String CUSTOM_USER = "CustomUser";
	/**
	 * Keys for the "MobileApFtp" preferences written by saveInfo; FIRST_USE reads as true until
	 * the first run of init stores false.
	 */
	public static final String FIRST_USE = "firstuse";
	public static final String NEED_AP_PWD = "needpwd";
	public static final String NEED_CUSTOM_PWD = "needCustomPwd";
	public static final String PORT = "port";
	public static final String SHARE_DIR = "shareDir";
	/**
	 * Folder name under SDCARD that the custom-folder option uses when the list has no saved
	 * value; set in init.
	 */
	private static String DefaultFolder;
	/**
	 * Static paths assigned in init from the SDK level, so they stay null until an init has run.
	 */
	public static String MUSIC;
	public static String PHOTO;
	public static String SDCARD;
	public static String VIDEO;

	/**
	 * Taken once in init and reused by saveInfo, which commits after each batch of puts.
	 */
	SharedPreferences.Editor editor;
	private RadioPreference customFolder;

	/**
	 * Custom credentials that were restored in init or passed validation in onPreferenceChange;
	 * saveInfo stores them only when they are not blank.
	 */
	private String customPwd;

	private String customUserName;

	private RadioPreference customUserPwd;
	private ListPreference folderList;

	// 存放文件夹名称的数组
	private ArrayList<String> folderNames;

	// 音乐目录
	private RadioPreference musicDirectory;

	// 禁止密码
	private RadioPreference noPwd;

	// 图片目录
	private RadioPreference picDirectory;

	// 端口输入
	private EditTextPreference port_etp;

	// 密码
	private String pwd;

	// 密码输入框
	private EditTextPreference pwd_etp;

	// sd卡目录
	private RadioPreference sdcardDirectory;

	// 共享文件
	private CheckBoxPreference startShare;

	// 是否启用wifi热点密码
	private RadioPreference useApPwd;

	// 用户名
	private String userName;

	// 用户名输入框
	private EditTextPreference userName_etp;

	// 视频目录
	private RadioPreference videoDirectory;
	private boolean isFirstTimeUse = true;
	/**
	 * Default FTP port; init replaces it with the saved preference text when that text exists.
	 */
	private int port = 2121;
	/**
	 * Current shared root, sent to CommonSettings.setChrootDir on each change and saved under
	 * SHARE_DIR.
	 */
	private String directory = "/mnt/sdcard";

	private SharedPreferences settings;

	/**
	 * Login mode flags; the handlers never set both to true, and init checks needApPwd first.
	 */
	private boolean needApPwd = false;
	private boolean needCustomPwd = false;
	/**
	 * Replaced in init by the hotspot SSID; the password is replaced only when SetupActivity
	 * reports that hotspot passwords are enabled.
	 */
	private String mobileApSsid = "ssid";
	private String mobileApPwd = "ssid";

	// 不同版本sd卡路径地址
	private final String SDCARD2_2 = "/mnt/sdcard"; // 2.2的路径
	/**
	 * init copies one of these two path sets into the static SDCARD, VIDEO, PHOTO and MUSIC
	 * fields.
	 */
	private final String VIDEO2_2 = "/mnt/sdcard/camera/Videos";
	private final String PHOTO2_2 = "/mnt/sdcard/camera/Pictures";
	private final String MUSIC2_2 = "/mnt/sdcard/music";
	private final String SDCARD1_6 = "/sdcard"; // 1.6的路径
	private final String VIDEO1_6 = "/sdcard/camera/video";
	private final String PHOTO1_6 = "/sdcard/camera/picture";
	private final String MUSIC1_6 = "/sdcard/music";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before init, because init looks up each of them by key
		// and would get null otherwise.
		this.addPreferencesFromResource(R.xml.preferences);
		init();
	}

	private void init() {
		// 根据sdk的版本设置各个路径地址
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			SDCARD = SDCARD2_2;
			VIDEO = VIDEO2_2;
			PHOTO = PHOTO2_2;
			MUSIC = MUSIC2_2;
		} else {
			SDCARD = SDCARD1_6;
			VIDEO = VIDEO1_6;
			PHOTO = PHOTO1_6;
			MUSIC = MUSIC1_6;
		}

		// 共享文件
		startShare = (CheckBoxPreference) this.findPreference("start_share");
		// 用户名
		userName_etp = (EditTextPreference) this.findPreference("etp_username");
		// 文件夹列表
		folderList = (ListPreference) this.findPreference("folderlist");
		// 密码
		pwd_etp = (EditTextPreference) this.findPreference("etp_pwd");
		// 端口
		port_etp = (EditTextPreference) this.findPreference("etp_port");
		// 设置端口输入内容类型为数字
		port_etp.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		// 无密码
		noPwd = (RadioPreference) this.findPreference("no_pwd");
		// 使用热点密码
		useApPwd = (RadioPreference) this.findPreference("use_ap_pwd");
		// 自定义文件夹
		customFolder = (RadioPreference) this.findPreference("custom_folder");
		// sd卡目录
		sdcardDirectory = (RadioPreference) this
				.findPreference("sdcard_directory");
		// 图片目录
		picDirectory = (RadioPreference) this.findPreference("pic_directory");
		// 视频目录
		videoDirectory = (RadioPreference) this
				.findPreference("video_directory");
		// 音乐目录
		musicDirectory = (RadioPreference) this
				.findPreference("music_directory");
		// 自定义用户名和密码
		customUserPwd = (RadioPreference) this.findPreference("name_pwd");
		// Register this activity for clicks and changes; both handlers branch on getKey, so one
		// listener serves every preference.
		userName_etp.setOnPreferenceClickListener(this);
		pwd_etp.setOnPreferenceClickListener(this);
		folderList.setOnPreferenceChangeListener(this);
		pwd_etp.setOnPreferenceChangeListener(this);
		port_etp.setOnPreferenceChangeListener(this);
		port_etp.setOnPreferenceClickListener(this);
		userName_etp.setOnPreferenceChangeListener(this);
		noPwd.setOnPreferenceClickListener(this);
		useApPwd.setOnPreferenceClickListener(this);
		customUserPwd.setOnPreferenceClickListener(this);
		sdcardDirectory.setOnPreferenceClickListener(this);
		picDirectory.setOnPreferenceClickListener(this);
		videoDirectory.setOnPreferenceClickListener(this);
		musicDirectory.setOnPreferenceClickListener(this);
		folderList.setOnPreferenceChangeListener(this);
		customFolder.setOnPreferenceClickListener(this);
		// Entries and values are the same folder names, so the selected value is a folder name
		// that can be appended to SDCARD.
		folderList.setEntries(getFolderList());
		folderList.setEntryValues(getFolderList());

		startShare.setOnPreferenceClickListener(this);
		// Always starts unchecked; onResume then checks it if FtpServer.isRunning reports true.
		startShare.setChecked(false);

		settings = getSharedPreferences("MobileApFtp", Context.MODE_PRIVATE);
		editor = settings.edit();

		// CommonSettings receives the same preferences object that saveInfo writes through.
		CommonSettings.setSettings(settings);

		if (isStorageCanUse()) {
			// With storage mounted, the saved shared directory becomes the chroot at once, before
			// the first-use defaults below are applied.
			directory = settings.getString(SHARE_DIR, "/mnt/sdcard");
			CommonSettings.setChrootDir(directory);
		}

		// The hotspot configuration comes from the app's default preferences through
		// SetupActivity, not from "MobileApFtp".
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplication());

		// 获取wifi热点的信息
		mobileApSsid = SetupActivity.getSSID(sp);
		if (SetupActivity.isPasswordEnabled(sp)) {
			mobileApPwd = SetupActivity.getPassword(sp);
		}

		// The application context is set only when CommonSettings has none yet.
		if (CommonSettings.getContext() == null) {
			CommonSettings.setContext(this.getApplicationContext());
		}

		// 如果是第一次使用，则初始化信息
		if (settings.getBoolean(FIRST_USE, true)) {

			// 只有在sdcard存在时，设置sdcard目录为默认目录，否则设置为不可用
			if (isStorageCanUse()) {
				sdcardDirectory.setChecked(true);
				directory = SDCARD;
				CommonSettings.setChrootDir(directory);
			} else {
				sdcardDirectory.setChecked(false);
			}
			noPwd.setChecked(true);
			needApPwd = false;
			needCustomPwd = false;
			// Writes the default port into the preference text, so the parse further down finds
			// "2121" instead of null.
			port_etp.setText(Integer.toString(port));
			port_etp.setSummary("端口：" + port);
			isFirstTimeUse = false;
			// Storing FIRST_USE false and then calling saveInfo makes this branch run once;
			// saveInfo also stores SHARE_DIR, which the lookup below reads.
			editor.putBoolean(FIRST_USE, isFirstTimeUse);
			this.saveInfo();
		}

		// 设置相应的值
		useApPwd.setSummary("用户名：" + mobileApSsid + "     密码：" + mobileApPwd);
		if (customUserPwd.isChecked()) {
			setSummary();
		}

		String portstr = port_etp.getText();
		// The preference's saved text overrides the 2121 default; rejected port edits are not
		// stored, so only accepted values reach this parse.
		if (portstr != null) {
			port = Integer.parseInt(portstr);
		}
		port_etp.setSummary("端口：" + port);
		sdcardDirectory.setSummary("访问目录：" + SDCARD);
		picDirectory.setSummary("访问目录：" + PHOTO);
		videoDirectory.setSummary("访问目录：" + VIDEO);
		musicDirectory.setSummary("访问目录：" + MUSIC);

		// With no saved choice, the list's first entry becomes the default folder name, or none when
		// the card has no folders.
		if (folderList.getValue() == null) {
			// Example: entries ["DCIM", "Music"] with no saved value give DefaultFolder "DCIM",
			// and the summary shows SDCARD + "/DCIM".
			DefaultFolder = folderList.getEntries().length > 0 ? "" + folderList.getEntries()[0] : "";
		} else {
			DefaultFolder = "" + folderList.getValue();
		}
		if (isStorageCanUse()) {
			folderList.setEntries(getFolderList());
			folderList.setEntryValues(getFolderList());
			folderList.setSummary("访问目录：" + SDCARD + "/" + DefaultFolder);
		} else {
			folderList.setSummary("没有sd卡或sd卡不可用");
		}

		// 设置共享文件路径，默认为SDCARD
		String dir = settings.getString(SHARE_DIR, null);
		if (dir.equals(SDCARD) && isStorageCanUse()) {
			sdcardDirectory.setChecked(true);
		} else if (dir.equals(PHOTO)) {
			picDirectory.setChecked(true);
		} else if (dir.equals(VIDEO)) {
			videoDirectory.setChecked(true);
		} else if (dir.equals(MUSIC)) {
			musicDirectory.setChecked(true);
		} else {
			if (isStorageCanUse()) {
				customFolder.setChecked(true);
			}
		}

		// If both flags were saved as true, the hotspot-password mode wins.
		needCustomPwd = settings.getBoolean(NEED_CUSTOM_PWD, false);
		needApPwd = settings.getBoolean(NEED_AP_PWD, false);
		if (needApPwd) {
			useApPwd.setChecked(true);
		} else if (needCustomPwd) {
			customUserPwd.setChecked(true);
			customUserName = settings.getString(CUSTOM_USER, "");
			userName_etp.setSummary(customUserName);
			customPwd = settings.getString(CUSTOM_PWD, "");
			pwd_etp.setSummary(customPwd);
		} else {
			noPwd.setChecked(true);
		}

		// 如果不存在sd卡,设置按钮为不可用
		if (!isStorageCanUse()) {
			sdcardDirectory.setEnabled(false);
			picDirectory.setEnabled(false);
			videoDirectory.setEnabled(false);
			musicDirectory.setEnabled(false);
			customFolder.setEnabled(false);
		} else {
			// 设置各个按钮的可用或不可用
			isDirectoryExist(PHOTO, picDirectory);
			isDirectoryExist(VIDEO, videoDirectory);
			isDirectoryExist(MUSIC, musicDirectory);
		}

	}

	/**
	 * Always returns true, and every branch, including a key with no branch, ends with a full
	 * saveInfo.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {

		String selectedKey = preference.getKey();
		if (selectedKey.equals("start_share")) {
			// Preference.performClick toggles the checkbox before it calls this listener, so
			// isChecked already shows the new state.
			if (startShare.isChecked()) {
				if (isStorageCanUse()) {
					Toast.makeText(FtpSettingActivity.this, "启动文件共享", 1000)
							.show();
					startFtpServer();
					preference.setSummary("请访问：ftp://192.168.1.1:" + port);
				} else {

					Toast.makeText(FtpSettingActivity.this, "SD不可用，不启动！", 1000)
							.show();
					// With storage unavailable the checkbox is unchecked again and the service is
					// not started.
					startShare.setChecked(false);
				}
			} else {
				exitFtpServer();
				preference.setSummary("文件共享服务已关闭");
			}

		} else if (selectedKey.equals("no_pwd")) {
			customUserPwd.setChecked(false);
			useApPwd.setChecked(false);
			noPwd.setChecked(true);
			needApPwd = false;
			needCustomPwd = false;
			userName_etp.setSummary(null);
			pwd_etp.setSummary(null);

		} else if (selectedKey.equals("use_ap_pwd")) {
			customUserPwd.setChecked(false);
			noPwd.setChecked(false);
			useApPwd.setChecked(true);
			// The hotspot credentials become the active login, and saveInfo stores them under
			// "username" and "password".
			userName = mobileApSsid;
			pwd = mobileApPwd;
			needApPwd = true;
			needCustomPwd = false;
			useApPwd.setSummary("用户名：" + userName + "     密码：" + pwd);
			userName_etp.setSummary(null);
			pwd_etp.setSummary(null);

		} else if (selectedKey.equals("name_pwd")) {
			needApPwd = false;
			needCustomPwd = true;
			useApPwd.setChecked(true);
			useApPwd.setChecked(false);
			noPwd.setChecked(false);
			// Loads the saved custom credentials; setSummary then replaces blank ones with the
			// hotspot SSID and password.
			userName = settings.getString(CUSTOM_USER, "");
			pwd = settings.getString(CUSTOM_PWD, "");
			this.setSummary();
			customUserPwd.setChecked(true);

		} else if (selectedKey.equals("sdcard_directory")) {
			if (isStorageCanUse()) {
				picDirectory.setChecked(false);
				sdcardDirectory.setChecked(true);
				videoDirectory.setChecked(false);
				musicDirectory.setChecked(false);
				customFolder.setChecked(false);
				directory = SDCARD;
				CommonSettings.setChrootDir(directory);
			}

		} else if (selectedKey.equals("pic_directory")) {
			// A missing folder leaves every selection unchanged, and isDirectoryExist also
			// disables that option.
			if (isDirectoryExist(PHOTO, picDirectory)) {
				picDirectory.setChecked(true);
				sdcardDirectory.setChecked(false);
				videoDirectory.setChecked(false);
				musicDirectory.setChecked(false);
				customFolder.setChecked(false);
				directory = PHOTO;
				CommonSettings.setChrootDir(directory);
			}

		} else if (selectedKey.equals("video_directory")) {
			if (isDirectoryExist(VIDEO, videoDirectory)) {
				videoDirectory.setChecked(true);
				sdcardDirectory.setChecked(false);
				picDirectory.setChecked(false);
				musicDirectory.setChecked(false);
				customFolder.setChecked(false);
				directory = VIDEO;
				CommonSettings.setChrootDir(directory);
			}
		} else if (selectedKey.equals("music_directory")) {
			if (isDirectoryExist(MUSIC, musicDirectory)) {
				sdcardDirectory.setChecked(false);
				picDirectory.setChecked(false);
				videoDirectory.setChecked(false);
				musicDirectory.setChecked(true);
				customFolder.setChecked(false);
				directory = MUSIC;
				CommonSettings.setChrootDir(directory);
			}

		} else if (selectedKey.equals("custom_folder")) {
			if (isStorageCanUse()) {
				// 更新folderList的内容
				folderList.setEntries(getFolderList());
				folderList.setEntryValues(getFolderList());
				customFolder.setChecked(true);
				sdcardDirectory.setChecked(false);
				picDirectory.setChecked(false);
				videoDirectory.setChecked(false);
				musicDirectory.setChecked(false);

				// Example: with no list value and DefaultFolder "DCIM", directory becomes SDCARD +
				// "/DCIM"; the list is refreshed first so new folders show up.
				if (folderList.getValue() == null) {
					directory = SDCARD + "/" + DefaultFolder;
				} else {
					directory = SDCARD + "/" + folderList.getValue();
				}
				folderList.setSummary("访问目录：" + directory);
				CommonSettings.setChrootDir(directory);
			}

		} else if (selectedKey.equals("etp_username")) {
			// Fills the dialog's edit field with the saved custom name instead of the preference's
			// own text.
			userName = settings.getString(CUSTOM_USER, "");
			userName_etp.getEditText().setText(userName);
		} else if (selectedKey.equals("etp_pwd")) {
			pwd = settings.getString(CUSTOM_PWD, "");
			pwd_etp.getEditText().setText(pwd);
		} else if (selectedKey.equals("etp_port")) {
			// Reads the port that saveInfo stored under the literal "port", which is the same key
			// as PORT.
			port = settings.getInt(PORT, 2121);
			port_etp.getEditText().setText(port + "");
		}

		saveInfo();

		return true;
	}

	/**
	 * Returns true except when the port is out of range; an empty port returns early and skips
	 * saveInfo.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		String selectedKey = preference.getKey();
		if (selectedKey.equals("etp_username")) {
			userName = newValue.toString();
			// A blank name, or one entered before any "username" has been stored, falls back to
			// the SSID; saveInfo then stores it, so later entries go through validation.
			if (settings.getString("username", null) == null || userName == null
					|| userName.trim().equals("")) {
				userName_etp.setSummary("默认为：" + mobileApSsid);
				userName = this.mobileApSsid;
			} else {
				// The pattern is anchored at both ends, so "user1" passes but "user_1" or "用户" are
				// rejected and the saved custom name is put back.
				if (!isValidate(userName, "^[A-Za-z0-9]+$")) {
					Toast.makeText(FtpSettingActivity.this, "用户名只能是英文或数字",
							1000).show();
					userName = settings.getString(CUSTOM_USER, "");
					userName_etp.getEditText().setText(userName);
				} else {
					// A name longer than 12 characters is rejected, so exactly 12 is accepted;
					// customUserName is set only on success.
					if (userName.length() > 12) {
						Toast.makeText(FtpSettingActivity.this, "用户名长度必须小于12位",
								1000).show();
						userName = settings.getString(CUSTOM_USER, "");
						userName_etp.getEditText().setText(userName);
					} else {
						userName_etp.setSummary("用户名：" + userName);
						customUserName = userName;
					}

				}

			}
		} else if (selectedKey.equals("etp_pwd")) {
			pwd = newValue.toString();
			// The password follows the same fallback and validation rules as the name, with
			// "password" and the hotspot password in place of "username" and the SSID.
			if (settings.getString("password", null) == null || pwd == null
					|| pwd.trim().equals("")) {
				pwd_etp.setSummary("默认为：" + mobileApPwd);
				pwd = this.mobileApPwd;
			} else {
				if (!isValidate(pwd, "^[A-Za-z0-9]+$")) {
					Toast.makeText(FtpSettingActivity.this, "密码只能是英文或数字", 1000)
							.show();
					pwd = settings.getString(CUSTOM_PWD, "");
					pwd_etp.getEditText().setText(pwd);

				} else if (pwd.length() > 12) {
					Toast.makeText(FtpSettingActivity.this, "密码长度必须小于12位", 1000)
							.show();
					pwd = settings.getString(CUSTOM_PWD, "");
				} else {
					pwd_etp.setSummary("密码：" + pwd);
					customPwd = pwd;
				}

			}

		} else if (selectedKey.equals("etp_port")) {

			// An empty entry turns off persistence for this change and sets port to 2121 in memory
			// only, because the early return skips saveInfo.
			if (newValue.toString().trim().equals("") || newValue == null) {
				Toast.makeText(FtpSettingActivity.this, "端口不能为空，请重新设置",
						1000).show();
				port_etp.setPersistent(false);
				port_etp.setSummary("未设定端口,将使用默认端口：2121");
				port = 2121;
				return true;
			} else {
				// Checking length before parsing keeps input to five digits, so parseInt cannot
				// overflow; "123456" is rejected here.
				if (newValue.toString().length() > 5
						|| newValue.toString().length() < 1) {
					Toast.makeText(FtpSettingActivity.this,
							"端口只能为大于1024小于49151的数字，请重新设置", 1000).show();
					port_etp.setPersistent(false);
					return false;
				}
				// The bounds are inclusive: 1023 and 49152 are rejected, 1024 and 49151 are
				// accepted, and returning false keeps the old text.
				if (Integer.parseInt(newValue.toString()) < 1024
						|| Integer.parseInt(newValue.toString()) > 49151) {
					Toast.makeText(FtpSettingActivity.this,
							"端口只能为大于1024小于49151的数字，请重新设置", 1000).show();
					port_etp.setPersistent(false);
					return false;
				}

				port = Integer.parseInt(newValue.toString());
				port_etp.setPersistent(true);
				port_etp.setSummary("端口：" + port);

				// A running service is stopped and then started, and saveInfo stores the new port
				// only after that restart.
				if (FtpServer.isRunning()) {
					exitFtpServer();
					startFtpServer();
					startShare.setSummary("请访问：ftp://192.168.1.1:" + port);
					Toast.makeText(FtpSettingActivity.this, "端口设置完毕，服务已重启", 1000)
							.show();
				} else {
					Toast.makeText(FtpSettingActivity.this, "端口设置成功", 1000)
							.show();
				}
			}
		} else if (selectedKey.equals("folderlist")) {
			folderList.setEntries(getFolderList());
			folderList.setEntryValues(getFolderList());
			// Example: choosing "Music" sets directory to SDCARD + "/Music" and applies it as the
			// chroot at once.
			directory = SDCARD + "/" + newValue.toString();
			CommonSettings.setChrootDir(directory);
			folderList.setSummary("访问目录：" + directory);

		}

		saveInfo();

		return true;
	}

	/**
	 * 正则表达式验证字符串
	 * 
	 * @param text
	 * @param format
	 * @return
	 */
	public boolean isValidate(String text, String format) {
		// find on a pattern anchored with ^ and $ behaves like a full match; this is used only
		// with the letters-and-digits pattern.
		boolean isValid = true;
		Pattern pattern = Pattern.compile(format);
		Matcher mat = pattern.matcher(text);
		if (!mat.find()) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Lists only the direct subdirectories of SDCARD, in the order listFiles returns them; an
	 * unreadable root gives an empty array, and unmounted storage gives one placeholder entry.
	 */
	private String[] getFolderList() {
		String[] folders;
		if (isStorageCanUse()) {
			// 获取sdcard所有文件夹
			folderNames = new ArrayList<String>();
			File sdcardFile = new File(SDCARD);
			File[] fileList = sdcardFile.listFiles();
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						folderNames.add(fileList[i].getName());
					}
				}
			}
			folders = new String[folderNames.size()];
			for (int i = 0; i < folderNames.size(); i++) {
				folders[i] = folderNames.get(i);
			}
		} else {
			folders = new String[] { "can not use" };
		}

		return folders;
	}

	/**
	 * 设置文本框相应的内容
	 */
	public void setSummary() {

		// Warns when either credential is blank, then puts the hotspot values into userName and
		// pwd so a later saveInfo stores them.
		if (userName == null || userName.trim().equals("") || pwd == null
				|| pwd.trim().equals("")) {
			Toast.makeText(FtpSettingActivity.this, "请设定用户名和密码", 1000).show();
		}

		if (settings.getString("username", null) == null || userName == null
				|| userName.trim().equals("")) {
			userName_etp.setSummary("默认为：" + mobileApSsid);
			userName = mobileApSsid;
		} else {
			userName_etp.setSummary("用户名：" + userName);
		}
		if (settings.getString("password", null) == null || pwd == null
				|| pwd.trim().equals("")) {
			pwd_etp.setSummary("默认为：" + mobileApPwd);
			pwd = mobileApPwd;
		} else {
			pwd_etp.setSummary("密码：" + pwd);
		}

	}

	/**
	 * 判断是否存在SD卡
	 * 
	 * @return
	 */
	private boolean isStorageCanUse() {
		// Only MEDIA_MOUNTED counts as usable, so a read-only mount fails; each failing call shows
		// a toast, and init may call this several times.
		boolean isUseful = false;
		// 判断sd卡是否存在
		boolean isSdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (isSdcardExist) {
			isUseful = true;
		} else {
			isUseful = false;
			Toast.makeText(FtpSettingActivity.this, "没有sdcard或sdcard不可用", 1000)
					.show();
		}
		return isUseful;

	}

	public void saveInfo() {

		// Blank credentials are skipped, so earlier stored values remain; the directory, both
		// flags and the port are always written.
		if (userName != null && !userName.trim().equals("")) {
			editor.putString("username", userName);
		}
		if (pwd != null && !pwd.trim().equals("")) {
			editor.putString("password", pwd);
		}
		if (customUserName != null && !customUserName.trim().equals("")) {
			editor.putString(CUSTOM_USER, customUserName);
		}
		if (customPwd != null && !customPwd.trim().equals("")) {
			editor.putString(CUSTOM_PWD, customPwd);
		}
		editor.putString(SHARE_DIR, directory);
		editor.putBoolean(NEED_AP_PWD, needApPwd);
		editor.putBoolean(NEED_CUSTOM_PWD, needCustomPwd);

		editor.putInt("port", port);
		editor.commit();
	}

	/**
	 * These setters change only the fields; the summaries show the new values after the next
	 * refresh.
	 */
	public void setMobileApSsid(String mobileApSsid) {
		this.mobileApSsid = mobileApSsid;
	}

	public void setMobileApPwd(String mobileApPwd) {
		this.mobileApPwd = mobileApPwd;
	}

	/**
	 * 判断目录是否存在
	 * 
	 * @return
	 */
	public boolean isDirectoryExist(String dir, RadioPreference clickedPre) {
		// Also reports true when the path exists as a plain file, and disables the given option
		// when the path is missing.
		boolean isExist = true;
		File file = new File(dir);
		if (!file.exists()) {
			isExist = false;
			clickedPre.setEnabled(false);
		} else {
			isExist = true;
		}
		return isExist;
	}

	// 关闭FTP服务
	public void exitFtpServer() {
		// The application context is used so the start and stop calls act on the service rather
		// than on this activity.
		Context uc = this.getApplicationContext();
		Intent newIntent = new Intent(uc, FtpServer.class);

		if (FtpServer.isRunning()) {
			uc.stopService(newIntent);
		}
		// serverThread is cleared even when the service was not running.
		FtpServer.serverThread = null;

	}

	// 启动FTP服务
	public void startFtpServer() {

		Context uc = this.getApplicationContext();
		Intent newIntent = new Intent(uc, FtpServer.class);

		if (!FtpServer.isRunning()) {
			uc.startService(newIntent);
		}

	}

	@Override
	protected void onRestart() {
		// Brings the checkbox and its summary in line with the service, which may have changed
		// while the activity was stopped.
		if (FtpServer.isRunning()) {
			startShare.setChecked(true);
			startShare.setSummary("请访问：ftp://192.168.1.1:" + port);
		} else {
			startShare.setChecked(false);
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// 用户名和密码最新相应的值
		needCustomPwd = settings.getBoolean(NEED_CUSTOM_PWD, false);
		userName = settings.getString(CUSTOM_USER, "");
		pwd = settings.getString(CUSTOM_PWD, "");

		if (needCustomPwd) {
			pwd_etp.setSummary("密码: " + pwd);
			userName_etp.setSummary("用户名：" + userName);
		}
		if (FtpServer.isRunning()) {
			startShare.setChecked(true);
			startShare.setSummary("请访问：ftp://192.168.1.1:" + port);
		} else {
			startShare.setChecked(false);
		}
		super.onResume();
	}

}
