/*
 * Shows and checks the hotspot settings screen, and keeps its values in the app's default
 * SharedPreferences. Each static getter reads one setting; if the key is missing, it writes the
 * default first, so onCreate and any other caller share one read-or-seed path. onCreate caches
 * every value in the m_current* fields, and initPrefs attaches per-field validators that can
 * reject an edit. onSharedPreferenceChanged compares each committed value with its cache, then
 * restarts tethering on a worker thread, sends a root command, resets the traffic baseline or only
 * shows a toast. The reset menu item rewrites all keys in one commit while m_isResetToDefault
 * holds back per-key restarts.
 */
package com.lenovo.mobileap;

import android.app.AlertDialog;
import vendor.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.security.SecureRandom;

/**
 * @description 设置窗口类，继承自PreferenceActivity，用于显示设置窗口。
 */
public class SetupActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Assigned in onCreate and used for toasts, restartTether and m_coretask calls, so no listener
	 * or handler here may run before onCreate.
	 */
	private LeApplication m_application = null;

	// SSID优先选择项
	public static final String PREF_SSID = "pref_ssid";
	private static final String DEFAULT_SSID = "LePhoneAP";
	// 密码开启与否优先选择项
	public static final String PREF_PASSWORD_ENABLED = "pref_password_enabled";
	private static final boolean DEFAULT_PASSWORD_ENABLED = false;
	// 密码优先选择项
	public static final String PREF_PASSWORD = "pref_password";
	/**
	 * Generated once when the class loads, so the fallback and reset password stay the same for
	 * the life of the process; RandomPassword10 always yields exactly 10 hex characters.
	 */
	private static final String DEFAULT_PASSWORD = RandomPassword10();
	// 信道优先选择项
	public static final String PREF_CHANNEL = "pref_channel";
	private static final int DEFAULT_CHANNEL = 1 ;
	// 最大连接用户数优先选择项
	public static final String PREF_NUMSTA = "pref_numsta";
	/**
	 * Equal to the upper limit checkNumSTA allows while a password is enabled, so the default is
	 * valid in both modes.
	 */
	private static final int DEFAULT_NUMSTA = 6 ;
	// 流量警告值启用开关优先选择项
	public static final String PREF_WARNING_ENABLED = "pref_warning_enabled";
	private static final boolean DEFAULT_WARNING_ENABLED = false;
	// 流量警告值优先选择项
	public static final String PREF_WARNING = "pref_warning";
	/**
	 * Shown with an "MB" suffix in the toast sent by onSharedPreferenceChanged.
	 */
	private static final int DEFAULT_WARNING = 5 ;
	// 自动停止电量开关优先选择项
	public static final String PREF_BATTERY_ENABLED = "pref_battery_enabled";
	private static final boolean DEFAULT_BATTERY_ENABLED = false;
	// 自动停止电量值优先选择项
	public static final String PREF_BATTERY = "pref_battery";
	/**
	 * Lies inside the inclusive 10–60 range that the battery validator accepts.
	 */
	private static final int DEFAULT_BATTERY = 20 ;
	//--------------------------------------------------------------------------
	
	// 优先选择框
	private EditTextPreference m_prefSSID;
	private EditTextPreference m_prefPassword;
	private EditTextPreference m_prefNumSTA; 
	private EditTextPreference m_prefWarning; 
	private EditTextPreference m_prefBattery; 
	
	// SSID实际值，用于监听变化
	private String m_currentSSID;
	private boolean m_currentPasswordEnabled;
	private String m_currentPassword;
	private int m_currentChannel;
	private int m_currentNumSTA;
	private boolean m_currentWarningEnabled;
	private int m_currentWarning;
	/**
	 * Public and static, so they can be read without an activity instance; onCreate sets them and
	 * the change listener keeps them current.
	 */
	public static boolean m_currentBatteryEnabled;
	public static int m_currentBattery;

	/**
	 * True only while the reset commit in onOptionsItemSelected is in progress; change handling
	 * checks it to skip toasts and defer restarts.
	 */
	private boolean m_isResetToDefault = false; // 是否是重置默认值
	/**
	 * Set by the SSID and password branches during a reset; onOptionsItemSelected reads it and
	 * clears it afterwards.
	 */
	private boolean m_isResetToDefaultNeedRestart = false;

	private ProgressDialog m_progressDialog = null;

	// 中间线程处理Handler，用于重新启动共享
	Handler m_restartingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 opens a new indeterminate, non-cancelable dialog; any other value dismisses
			// the current dialog, if there is one.
			if (msg.what == 0) {
				m_progressDialog = new ProgressDialog(SetupActivity.this);
				m_progressDialog.setTitle("重新启动");
				m_progressDialog.setMessage("请稍等，重启中...");
				m_progressDialog.setIndeterminate(true);
				m_progressDialog.setCancelable(false);
				m_progressDialog.setDefaultButton(false);
				m_progressDialog.show();
			} else {
				if (m_progressDialog != null)
					m_progressDialog.dismiss();
			}
			super.handleMessage(msg);
			System.gc();
		}
	};

	// Handler，用于显示Toast消息
	Handler m_displayToastMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				m_application.displayToastMessage((String) msg.obj);
			}
			super.handleMessage(msg);
			System.gc();
		}
	};

	/**
	 * 初始化SSID字符串
	 * 
	 * @param sp SharedPeference类
	 */
	public static String getSSID(SharedPreferences sp) {
		String ssid;
		// When the key is missing, a name with a random 0–99 suffix is built and committed, so
		// later calls return the same SSID and do not roll a new one. For example, a suffix of 7
		// gives the default name with 7 appended.
		if (sp.contains(PREF_SSID)) {
			ssid = sp.getString(PREF_SSID, DEFAULT_SSID + randomInt100());
		} else {
			SharedPreferences.Editor editor = sp.edit();
			ssid = DEFAULT_SSID + randomInt100();
			editor.putString(PREF_SSID, ssid);
			editor.commit();
		}
		return ssid;
	}

	/**
	 * Follows the same read-or-seed pattern as getSSID: if the key is absent, the default is
	 * committed and then returned.
	 */
	public static boolean isPasswordEnabled(SharedPreferences sp) {
		boolean ispasswordenabled;
		if (sp.contains(PREF_PASSWORD_ENABLED)) {
			ispasswordenabled = sp.getBoolean(PREF_PASSWORD_ENABLED,
					DEFAULT_PASSWORD_ENABLED);
		} else {
			SharedPreferences.Editor editor = sp.edit();
			ispasswordenabled = DEFAULT_PASSWORD_ENABLED;
			editor.putBoolean(PREF_PASSWORD_ENABLED, ispasswordenabled);
			editor.commit();
		}
		return ispasswordenabled;
	}

	public static String getPassword(SharedPreferences sp) {
		String password;
		if (sp.contains(PREF_PASSWORD)) {
			password = sp.getString(PREF_PASSWORD, DEFAULT_PASSWORD);
		} else {
			SharedPreferences.Editor editor = sp.edit();
			password = DEFAULT_PASSWORD;
			editor.putString(PREF_PASSWORD, password);
			editor.commit();
		}
		return password;
	}

	public static int getChannel(SharedPreferences sp) {
		int channel;
		if (sp.contains(PREF_CHANNEL)) {
			// The channel is stored as a string, as a text-based preference writes it, and is
			// parsed to int on every read.
			channel = Integer.parseInt(sp.getString(PREF_CHANNEL, String.valueOf(DEFAULT_CHANNEL)));
		} else {
			SharedPreferences.Editor editor = sp.edit();
			channel = DEFAULT_CHANNEL;
			editor.putString(PREF_CHANNEL, String.valueOf(channel));
			editor.commit();
		}
		return channel;
	}

	public static int getNumsta(SharedPreferences sp) {
		// Starts at the default, so a stored value that fails to parse falls back to 6. The
		// failure is logged, and the stored text is left unchanged.
		int maxnumsta = DEFAULT_NUMSTA;
		if (sp.contains(PREF_NUMSTA)) {
			try {
				maxnumsta = Integer.parseInt(sp.getString(PREF_NUMSTA, String.valueOf(DEFAULT_NUMSTA)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(PREF_NUMSTA, String.valueOf(maxnumsta));
			editor.commit();
		}
		return maxnumsta;
	}
	
	
	public static boolean isWarningEnabled(SharedPreferences sp) {
		boolean iswarningenabled;
		if (sp.contains(PREF_WARNING_ENABLED)) {
			iswarningenabled = sp.getBoolean(PREF_WARNING_ENABLED,DEFAULT_WARNING_ENABLED);
		} else {
			SharedPreferences.Editor editor = sp.edit();
			iswarningenabled = DEFAULT_WARNING_ENABLED;
			editor.putBoolean(PREF_WARNING_ENABLED, iswarningenabled);
			editor.commit();
		}
		return iswarningenabled;
	}
	
	public static int getWarning(SharedPreferences sp) {
		// Same fallback rule as getNumsta: unparsable stored text yields 5 and is not overwritten.
		int warning = DEFAULT_WARNING;
		if (sp.contains(PREF_WARNING)) {
			try {
				warning = Integer.parseInt(sp.getString(PREF_WARNING, String.valueOf(DEFAULT_WARNING)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(PREF_WARNING, String.valueOf(warning));
			editor.commit();
		}
		return warning;
	}
	
	
	public static boolean isBatteryEnabled(SharedPreferences sp) {
		boolean isbatteryenabled;
		if (sp.contains(PREF_BATTERY_ENABLED)) {
			isbatteryenabled = sp.getBoolean(PREF_BATTERY_ENABLED, DEFAULT_BATTERY_ENABLED);
		} else {
			SharedPreferences.Editor editor = sp.edit();
			isbatteryenabled = DEFAULT_BATTERY_ENABLED;
			editor.putBoolean(PREF_BATTERY_ENABLED, isbatteryenabled);
			editor.commit();
		}
		return isbatteryenabled;
	}
	
	public static int getBattery(SharedPreferences sp) {
		// Same fallback rule: unparsable stored text yields 20 and is not overwritten.
		int battery = DEFAULT_BATTERY;
		if (sp.contains(PREF_BATTERY)) {
			try {
				battery = Integer.parseInt(sp.getString(PREF_BATTERY, String.valueOf(DEFAULT_BATTERY)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(PREF_BATTERY, String.valueOf(battery));
			editor.commit();
		}
		return battery;
	}

	/**
	 * @description 第一次生成活动，进行初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题
		setTitle("设置");
		// 解除键盘锁
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		//赋值，方便后续Toast消息使用
		m_application = (LeApplication) getApplication();
		// 获取SharePreference对象
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_application);
		
		//初始化各默认值
		m_currentSSID = getSSID(sp);
		m_currentPasswordEnabled = isPasswordEnabled(sp);
		m_currentPassword = getPassword(sp);
		m_currentChannel = getChannel(sp);
		m_currentNumSTA	= getNumsta(sp);
		m_currentWarningEnabled = isWarningEnabled(sp);
		m_currentWarning = getWarning(sp);
		m_currentBatteryEnabled = isBatteryEnabled(sp);
		m_currentBattery = getBattery(sp);

		// Runs after every getter has seeded its key, so each widget loaded from the resource
		// finds its key already stored.
		initPrefs();
	}
	
	/**
	 * 初始化各优先选择项
	 */
	private void initPrefs() {
		// Also called after removeAll in the reset and password-enable paths. Each run inflates
		// fresh widgets and attaches new listeners to them, so every step here must work again on
		// a new screen.
		addPreferencesFromResource(R.layout.setupview);
		// 初始化SSID
		m_prefSSID = (EditTextPreference) findPreference(PREF_SSID);
		m_prefSSID
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference,Object newValue) {
						// Returning false rejects the edit, so nothing is stored and
						// onSharedPreferenceChanged never fires for it.
						boolean ok = true;
						String message = validateSSID(newValue.toString());
						if (!message.equals("")) {
							ok = false;
							m_application.displayToastMessage(message);
						}
						return ok;
					}
				});
		
		// 初始化密码
		m_prefPassword = (EditTextPreference) findPreference(PREF_PASSWORD);
		m_prefPassword.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean ok = true;
						// The length must be exactly 10 before the characters are checked. Both
						// failures show a dialog instead of a toast, and returning false discards
						// the typed value.
						if (newValue.toString().length() == 10)
						{
							String message = validatePassword(newValue.toString());
							if (!message.equals("")) {
								ok = false;
								new AlertDialog.Builder(SetupActivity.this)
										.setTitle("失败提示")
										.setMessage(message)
										.setNeutralButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
													}
												}).show();
							}
						}else{
							ok = false;
							new AlertDialog.Builder(SetupActivity.this)
							.setTitle("失败提示")
							.setMessage("密码必须为10个有效字符，请重新设定！")
							.setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
										}
									}).show();
							
						}
						
						return ok;
					}
				});

		// 初始化最大可用用户数
				m_prefNumSTA = (EditTextPreference) findPreference(PREF_NUMSTA);
				// Limits the keyboard to digits, but parsing is still guarded: an empty field, or
				// a number too large for int, throws NumberFormatException and the edit is
				// rejected.
				m_prefNumSTA.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER); 
				m_prefNumSTA.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					
					@Override
					public boolean onPreferenceChange(Preference preference,Object newValue) {
						boolean ok = true;
						int numsta; 
						try {
							numsta = Integer.parseInt(newValue.toString());
						} catch (NumberFormatException e) {
							ok = false;
							e.printStackTrace();
							m_application.displayToastMessage("请输入一个正整数。");
							return ok;
						}
						// checkNumSTA reads the cached password switch, so the same input (for
						// example 7) is rejected while the password is on and accepted while it is
						// off.
						String message = checkNumSTA(numsta);
						if (!message.equals("")) {
							ok = false;
							m_application.displayToastMessage(message);
						}
						return ok;
					}
				});

		// 密码输入错误警告
		int passwordTextColor = m_prefPassword.getEditText()
				.getCurrentTextColor();
		// The normal color is captured before the watcher is added so it can be restored. Text
		// turns red whenever its length is not 10 (for example 9 or 11 characters), which matches
		// the rule the password listener enforces.
		m_prefPassword.getEditText().addTextChangedListener(
				new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,int before, int count) {
						if (s.length() == 10) {
							m_prefPassword.getEditText().setTextColor(passwordTextColor);
						} else {
							m_prefPassword.getEditText().setTextColor(Color.RED);
						}
					}
				});

		
		// 流量警告值输入错误警告
		m_prefWarning = (EditTextPreference) findPreference(PREF_WARNING);
		m_prefWarning.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER); 
		m_prefWarning.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean ok = true;
						String message = "";
						int warningvalue = 0;
						try {
							warningvalue = Integer.parseInt(newValue.toString());
						} catch (NumberFormatException e) {
							ok = false;
							e.printStackTrace();
							m_application.displayToastMessage("请输入一个正整数。");
							return ok;
						}
						// "0" and negative values parse but are rejected, so only values of 1 or
						// more are stored.
						if (warningvalue <= 0) {
							ok = false;
							message = "设置失败，请输入一个正整数。";
						}
						if (!message.equals("")) {
							ok = false;
							m_application.displayToastMessage(message);
						}
						return ok;
					}
				});
		
		// 电量错误输入警告
		m_prefBattery = (EditTextPreference) findPreference(PREF_BATTERY);
		m_prefBattery.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER); 
		m_prefBattery.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						boolean ok = true;
						String message = "";
						int batteryvalue = 0;
						try {
							batteryvalue = Integer.parseInt(newValue.toString());
						} catch (NumberFormatException e) {
							ok = false;
							e.printStackTrace();
							m_application.displayToastMessage("请输入一个10-60之间的整数。");
							return ok;
						}
						// Both bounds are inclusive: 10 and 60 are accepted, while 9 and 61 are
						// rejected.
						if (batteryvalue < 10 || batteryvalue > 60) {
							ok = false;
							message = "设置失败，请输入一个10-60之间的整数。";
						}
						if (!message.equals("")) {
							ok = false;
							m_application.displayToastMessage(message);
						}
						return ok;
					}
				});
	}

	/**
	 * 重载onResume函数，注册对PREFERENCE变化的监听类
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while the activity is resumed; changes committed while it is paused are
		// not handled by this class.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * 重载onPause函数，注销对PREFERENCE变化的监听类
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here keeps the listener from outliving the visible screen.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Preferences变化监听类的处理函数，各Preferences变化后都在这里处理启动重新启动等动作
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		String strvalue;
		String message;
		
		// Each branch acts only when the stored value differs from its m_current* cache, and it
		// updates the cache first so a repeated commit of the same value does nothing.
		if (key.equals(PREF_SSID)) {
			strvalue = sharedPreferences.getString(PREF_SSID, "");
			if (!strvalue.equals(m_currentSSID)) {
				m_currentSSID = strvalue;
				// A restart is attempted only when m_coretask reports NAT enabled and the named
				// process running; otherwise only the cache and the toast are updated.
				if (m_application.m_coretask.isNatEnabled()
						&& m_application.m_coretask
								.isProcessRunning("bin/dnsmasq")) {
					// During a reset the restart is only recorded, so onOptionsItemSelected can
					// perform a single restart after all keys are committed.
					if (m_isResetToDefault) {
						m_isResetToDefaultNeedRestart = true;
					} else {
						// 在Handler中发送消息弹出重启对话框
						m_restartingDialogHandler.sendEmptyMessage(0);
						// Message 0 shows the dialog first. restartTether then runs off the UI
						// thread, and message 1 from the worker dismisses the dialog once the
						// restart returns.
						new Thread(new Runnable() {
							public void run() {
								// 该操作耗时较长，弹出重启对话框是有必要的
								m_application.restartTether();
								// 线程通知在主线程中撤销对话框
								m_restartingDialogHandler.sendEmptyMessage(1);
							}
						}).start();
					}
				}
				// 是SSID，发送Toast消息
				if (!m_isResetToDefault) {
					message = "SSID改变为： " + strvalue + ".";
					Message msg = new Message();
					msg.obj = message;
					m_displayToastMessageHandler.sendMessage(msg);
				}
			}
		} else if (key.equals(PREF_PASSWORD_ENABLED)) {
			boolean passwordEnabled = sharedPreferences.getBoolean(
					PREF_PASSWORD_ENABLED, false);
			if (passwordEnabled != m_currentPasswordEnabled) {
				m_currentPasswordEnabled = passwordEnabled;
				// Parsed without a guard; the stored text is expected to hold digits, because the
				// count validator only lets integers through.
				int numstatmp = Integer.parseInt(sharedPreferences.getString(PREF_NUMSTA, String.valueOf(DEFAULT_NUMSTA)));
				// Turning the password on with more than 6 stored (for example 8) clamps the count
				// to 6. m_currentNumSTA is set before the commit, so the resulting PREF_NUMSTA
				// change sees no difference and sends no command or toast; the screen is rebuilt
				// so the field shows 6.
				if(passwordEnabled && numstatmp > 6){
					
					m_currentNumSTA = 6;
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(PREF_NUMSTA, String.valueOf(m_currentNumSTA));
					editor.commit();
					
					getPreferenceScreen().removeAll ();
					initPrefs();
					
				}
				if (m_application.m_coretask.isNatEnabled()
						&& m_application.m_coretask
								.isProcessRunning("bin/dnsmasq")) {
					if (m_isResetToDefault) {
						m_isResetToDefaultNeedRestart = true;
					} else {
						// 在Handler中发送消息弹出重启对话框
						m_restartingDialogHandler.sendEmptyMessage(0);
						new Thread(new Runnable() {
							public void run() {
								// 该操作耗时较长，弹出重启对话框是有必要的
								m_application.restartTether();
								// 线程通知在主线程中撤销对话框
								m_restartingDialogHandler.sendEmptyMessage(1);
							}
						}).start();
					}
				}
			}
		} else if (key.equals(PREF_PASSWORD)) {
			strvalue = sharedPreferences.getString(PREF_PASSWORD, DEFAULT_PASSWORD);
			if (!strvalue.equals(m_currentPassword)) {
				m_currentPassword = strvalue;
				if (m_application.m_coretask.isNatEnabled()
						&& m_application.m_coretask
								.isProcessRunning("bin/dnsmasq")) {
					// A new password triggers a restart only while password protection is enabled;
					// otherwise the new value is just cached and announced.
					if (isPasswordEnabled(PreferenceManager
							.getDefaultSharedPreferences(m_application))) {
						if (m_isResetToDefault) {
							m_isResetToDefaultNeedRestart = true;
						} else {
							// 在Handler中发送消息弹出重启对话框
							m_restartingDialogHandler.sendEmptyMessage(0);
							new Thread(new Runnable() {
								public void run() {
									// 该操作耗时较长，弹出重启对话框是有必要的
									m_application.restartTether();
									// 线程通知在主线程中撤销对话框
									m_restartingDialogHandler.sendEmptyMessage(1);
								}
							}).start();
						}
					}
				}
				// 是密码，发送Toast消息
				if (!m_isResetToDefault) {
					message = "密码改变为： " + strvalue + ".";
					Message msg = new Message();
					msg.obj = message;
					m_displayToastMessageHandler.sendMessage(msg);
				}
			}
		} else if (key.equals(PREF_CHANNEL)) {
			int channel = Integer.parseInt(sharedPreferences.getString(PREF_CHANNEL, String.valueOf(DEFAULT_CHANNEL)));
			if (channel != m_currentChannel) {
				m_currentChannel = channel;
				// The channel is applied with a root command and no restart dialog. The command is
				// built as DATA_FILE_PATH + "/bin/tether channel " + value, so channel 6 ends in
				// "channel 6".
				if (m_application.m_coretask.isNatEnabled()
						&& m_application.m_coretask.isProcessRunning("bin/dnsmasq")) {
					// 直接修改信道，无需显示重启对话框
					m_application.m_coretask.runRootCommand(m_application.m_coretask.DATA_FILE_PATH + "/bin/tether channel "
							+ channel);
				}
				// 是信道，发送Toast消息
				if (!m_isResetToDefault) {
					message = "信道改变为： " + channel + ".";
					Message msg = new Message();
					msg.obj = message;
					m_displayToastMessageHandler.sendMessage(msg);
				}
			}
		} else if (key.equals(PREF_NUMSTA)) {
			int numsta = Integer.parseInt(sharedPreferences.getString(PREF_NUMSTA, String.valueOf(DEFAULT_NUMSTA)));
			if (numsta != m_currentNumSTA) {
				m_currentNumSTA = numsta;
				// Uses the same root-command path as the channel branch, with the numsta argument;
				// no restart is done.
				if (m_application.m_coretask.isNatEnabled()
						&& m_application.m_coretask.isProcessRunning("bin/dnsmasq")) {
					// 直接修改最大连接用户数，无需显示重启对话框
					m_application.m_coretask.runRootCommand(m_application.m_coretask.DATA_FILE_PATH + "/bin/tether numsta "
							+ numsta);
				}
				// 是最大连接用户数，发送Toast消息
				if (!m_isResetToDefault) {
					message = "最大允许连接用户数设置为： " + numsta + ".";
					Message msg = new Message();
					msg.obj = message;
					m_displayToastMessageHandler.sendMessage(msg);
				}
			}
		}else if (key.equals(PREF_WARNING_ENABLED)) {
			boolean warningEnabled = sharedPreferences.getBoolean(
					PREF_WARNING_ENABLED, false);
			if (warningEnabled != m_currentWarningEnabled) {
				// Enabling the warning sets MobileAp.m_warned to the current totalDownload (or 0
				// when there is no counter) as a fresh baseline; disabling only updates the cache.
				if (warningEnabled) {
					if (m_application.m_dataCount != null) {
						MobileAp.m_warned = m_application.m_dataCount.totalDownload;
					} else {
						MobileAp.m_warned = 0;
					}
				}
				m_currentWarningEnabled = warningEnabled;
			}
			
		}else if (key.equals(PREF_WARNING)) {
			int warning = Integer.parseInt(sharedPreferences.getString(PREF_WARNING, String.valueOf(DEFAULT_WARNING)));
			// Copies the stored value into the edit field, so the dialog matches what was
			// committed, including after a reset.
			m_prefWarning.getEditText().setText("" + warning);
			if (warning != m_currentWarning) {
				// 只对开启流量警告后才生效
				if (sharedPreferences.getBoolean(PREF_WARNING_ENABLED, false)) {
					if (m_application.m_dataCount != null) {
						// Kept in bytes, as the traffic handler reads it.
						MobileAp.m_warned = m_application.m_dataCount.totalDownload;
					} else {
						MobileAp.m_warned = 0;
					}
				}
				m_currentWarning = warning;
				// 发送Toast消息
				if (!m_isResetToDefault) {
					message = "流量警告阈值设置为： " + warning
							+ "MB.";
					Message msg = new Message();
					msg.obj = message;
					m_displayToastMessageHandler.sendMessage(msg);
				}
			}
		}else if (key.equals(PREF_BATTERY_ENABLED)) {
			boolean BatteryEnabled = sharedPreferences.getBoolean(
					PREF_BATTERY_ENABLED, false);
			// Only the static cache changes here; no command is sent and no toast is shown.
			if (BatteryEnabled != m_currentBatteryEnabled) {
				m_currentBatteryEnabled = BatteryEnabled;
			}
			
		}else if (key.equals(PREF_BATTERY)) {
			int battery = Integer.parseInt(sharedPreferences.getString(PREF_BATTERY, String.valueOf(DEFAULT_BATTERY)));
			// Keeps the battery dialog text in step with the stored value, as the warning branch
			// does.
			m_prefBattery.getEditText().setText("" + battery);
			if (battery != m_currentBattery) {
				m_currentBattery = battery;
				// 发送Toast消息
				if (!m_isResetToDefault) {
					message = "自动停止电量阈值设置为： " + battery
							+ "%.";
					Message msg = new Message();
					msg.obj = message;
					m_displayToastMessageHandler.sendMessage(msg);
				}
			}
		} 
		
	}

	/**
	 * Preference回调，对SSID进行有效的检查
	 */
	private String validateSSID(String newSSID) {
		// Returns an empty string when the SSID is valid; otherwise it returns a message the
		// caller shows. Only ASCII letters, digits and underscore pass, so "My AP" fails on the
		// space. An empty string replaces any earlier message with the empty-SSID message, and
		// every failure gets the not-saved suffix.
		String message = "";
		String validChars = "ABCDEFGHIJKLMONPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_";

		for (int i = 0; i < newSSID.length(); i++) {
			if (validChars.contains(newSSID.substring(i, i + 1))) {
			} else {
				message = "SSID包含错误字符，请重新输入！";
			}
		}
		if (newSSID.equals("")) {
			message = "SSID不能为空！";
		}
		if (message.length() > 0) {
			message += ", 未保存.";
		}
		return message;
	}

	/**
	 * Preference回调，对密码进行有效的检查
	 */
	private String validatePassword(String password) {
		String message = "";
		// Only hex digits in either case are allowed; the caller has already checked that the
		// length is 10.
		String validChars = "ABCDEFabcdef0123456789";

		for (int i = 0; i < password.length(); i++) {
			if (validChars.contains(password.substring(i, i + 1))) {
			} else {
				message = "密码字符只能是0-9,a-f,A-F，请重新输入！";
			}
		}
		return message;
	}

	/**
	 * Preference回调，最大允许连接用户数有效入口检查
	 */
	private String checkNumSTA(int numsta) {
		String message = "";
		// Limits are inclusive: 1–6 with a password and 1–8 without one, so 0 always fails.
		if(m_currentPasswordEnabled){
			if (numsta > 6 || numsta < 1) {
				message = "请重新设置一个1-6的整数数值";
			}
		}else{
			if (numsta > 8 || numsta < 1) {
				message = "请重新设置一个1-8的整数数值";
			}
		}
		return message;
	}

	/**
	 * Menu回调，设置显目录
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		// The item id 0 given here is the id that onOptionsItemSelected treats as the reset
		// action.
		menu.addSubMenu(0, 0, 0, getString(R.string.installtext)).setIcon(
				android.R.drawable.ic_menu_set_as);
		return supRetVal;
	}

	/**
	 * Menu回调，恢复默认配置
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean ret = true;
		switch (menuItem.getItemId()) {
		case 0:
			// 恢复各变量默认值
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(m_application).edit();
			// Each reset rolls a new 0–99 suffix, so the SSID after a reset can differ from the
			// SSID after a previous one.
			editor.putString(PREF_SSID, DEFAULT_SSID+randomInt100());
			editor.putBoolean(PREF_PASSWORD_ENABLED, DEFAULT_PASSWORD_ENABLED);
			editor.putString(PREF_PASSWORD, DEFAULT_PASSWORD);
			editor.putString(PREF_CHANNEL, String.valueOf(DEFAULT_CHANNEL));
			editor.putString(PREF_NUMSTA, String.valueOf(DEFAULT_NUMSTA));
			editor.putBoolean(PREF_WARNING_ENABLED, DEFAULT_WARNING_ENABLED);
			editor.putString(PREF_WARNING, String.valueOf(DEFAULT_WARNING));
			editor.putBoolean(PREF_BATTERY_ENABLED, DEFAULT_BATTERY_ENABLED);
			editor.putString(PREF_BATTERY, String.valueOf(DEFAULT_BATTERY));

			// The commit below fires onSharedPreferenceChanged once per key while this flag is
			// set. Those calls show no toasts, and the SSID and password branches only set
			// m_isResetToDefaultNeedRestart instead of restarting. That way the restart below
			// happens at most once for the whole reset.
			m_isResetToDefault = true;
			editor.commit();
			m_isResetToDefault = false;

			// 清空设置界面中的内容，重新部署
			getPreferenceScreen().removeAll ();
			initPrefs();
			
			// This is only true if the SSID or a password-related key changed while sharing was
			// running during the commit above.
			if (m_isResetToDefaultNeedRestart) {
				// Cleared before the restart starts, so the next reset begins with the flag false.
				m_isResetToDefaultNeedRestart = false;
				// 在Handler中发送消息弹出重启对话框
				m_restartingDialogHandler.sendEmptyMessage(0);
				new Thread(new Runnable() {
					public void run() {
						// 该操作耗时较长，弹出重启对话框是有必要的
						m_application.restartTether();
						// 线程通知在主线程中撤销对话框
						m_restartingDialogHandler.sendEmptyMessage(1);
					}
				}).start();
			}
			// 发送Toast消息
			Message msg = new Message();
			msg.obj = "已恢复默认设置。";
			m_displayToastMessageHandler.sendMessage(msg);
			break;
		default:
			// Any other item id goes to the superclass, which provides the return value.
			ret = super.onOptionsItemSelected(menuItem);
			break;
		}
		return ret;
	}
	private static int randomInt100()
	{
		SecureRandom r = new SecureRandom();
		// % 100 on a signed int gives a result from -99 to 99, and Math.abs maps it to 0–99; for
		// example, -1234 % 100 = -34, which becomes 34. Taking the remainder first also keeps
		// Integer.MIN_VALUE away from Math.abs.
		return Math.abs(r.nextInt() % 100);
	}
	private static String RandomLetter()
	{
		String[] randomWord={"a","b","c","d","e","f","A","B","C","D","E","F"}; 
		// All 12 entries are hex letters, so padded passwords still pass validatePassword.
		int randomWordIndex=new SecureRandom().nextInt(randomWord.length); 
		return randomWord[randomWordIndex];
	}
	private static String RandomPassword10()
	{
		
		String password = "";
		// Each 0–99 number has 1 or 2 digits, so with four letters the text is 7–10 characters
		// long. For example, 5, 42 and 7 with four letters give 8 characters, and 2 letters are
		// then added to reach 10.
		password += randomInt100() + "" + randomInt100() + RandomLetter() + RandomLetter() + RandomLetter() + RandomLetter() + randomInt100(); 
		int passlength = password.length();
		// 长度不足10位时用随机字母补齐
		if(passlength < 10)
		{
			// The bound uses passlength, measured before the loop, so exactly 10 - passlength
			// letters are appended and the result is always 10 long.
			for(int count = 0;count < (10 - passlength);count ++)
			{
				password += RandomLetter();
			}
		}
		
		return password;
	}
}
