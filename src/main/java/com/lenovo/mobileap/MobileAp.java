/*
 * Drives the main screen of a Wi-Fi hotspot app: it shows the saved network settings, starts and
 * stops tethering, and shows live traffic counts. Tethering is started and stopped on background
 * threads through LeApplication, and each worker posts a Message to viewUpdateHandler so the
 * screen is updated on the UI thread. toggleStartStop decides which buttons to show by checking
 * whether dnsmasq is running and NAT is enabled. Traffic messages update the counters and can play
 * a warning sound when download volume crosses a step set in SetupActivity's preferences.
 */
package com.lenovo.mobileap;

import vendor.app.Activity;
import android.app.AlertDialog;
import vendor.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lenovo.mobileap.ftp.FtpSettingActivity;

import java.io.File;

/**
 * Also handles clicks on the custom title icon, which are routed through the same exit check as
 * the back key.
 */
public class MobileAp extends Activity implements Activity.OnTitleIconClickListener{
	
	/**
	 * Item ids for the options menu. onOptionsItemSelected maps each id to the activity it opens.
	 */
	private static final int MENU_SETUP = 0;
	private static final int MENU_STATUS = 1;
	private static final int MENU_FILESHARE = 2;
	private static final int MENU_HELP = 3;
	private static final int MENU_ABOUT = 4;
	
	/**
	 * Download total, in bytes, at which the warning sound last played. It is static, so it
	 * persists across instances of this screen.
	 */
	public static long m_warned=0;
	public static MediaPlayer m_player=null;//warning
	public static MediaPlayer m_player2=null;//battery
	
	/**
	 * Set in onCreate from whether the file /etc/ap exists.
	 */
	public static boolean LePhoneVer= false;
	public static MobileAp currentInstance = null;
	private LeApplication m_application = null;
	private ProgressDialog progressDialog=null;
	
	private ImageView startBtn=null;
	private ImageView stopBtn=null;
	private TextView m_tvSSID=null;
	private TextView m_tvChannel=null;
	private TextView m_tvPasswordEnabled=null;
	private TextView m_tvPassword=null;
	private TableRow startTblRow = null;
	private TableRow stopTblRow = null;
	/**
	 * One-shot pulse played when the buttons change. animationRepeat is a long-running pulse for
	 * the stop button while tethering is active.
	 */
	private ScaleAnimation animation=null;
	private ScaleAnimation animationRepeat=null;
	private RelativeLayout trafficRow=null;
	private TextView downloadText=null;
	private TextView uploadText=null;
	private TextView downloadRateText=null;
	private TextView uploadRateText=null;
	private ImageButton NetworkStatus=null;
	
	/**
	 * Values of Message.what handled by viewUpdateHandler. A start result that is neither zero nor
	 * one of these goes to the default case.
	 */
	public static final int MESSAGE_CANT_START_TETHER = 2;
	public static final int MESSAGE_TRAFFIC_COUNT = 9; 
	public static final int MESSAGE_TRAFFIC_START = 8;
	public static final int MESSAGE_TRAFFIC_END = 11;
	public static final int MESSAGE_TRAFFIC_RATE= 10;
	public static final int MESSAGE_NETWORKS_STATUS=12;
	
	
    /**
     * The Handler is created with this activity on the UI thread, so messages from the start and
     * stop worker threads are handled there. Only that thread may touch the views.
     */
    public Handler viewUpdateHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		switch(msg.what) {
			case MESSAGE_TRAFFIC_START:
			{
				trafficRow.setVisibility(View.VISIBLE);	
			}
			break;
			case MESSAGE_TRAFFIC_COUNT:
				{
					// Keeps the latest counts on the application object as well as showing them.
					m_application.m_dataCount= (LeApplication.DataCount) msg.obj;
					trafficRow.setVisibility(View.VISIBLE);	
					long totalUpload = ((LeApplication.DataCount)msg.obj).totalUpload;
					long totalDownload = ((LeApplication.DataCount)msg.obj).totalDownload;
					long uploadRate = ((LeApplication.DataCount)msg.obj).uploadRate;
					long downloadRate = ((LeApplication.DataCount)msg.obj).downloadRate;
					// Negative rates are shown as zero.
					if (uploadRate<0) uploadRate=0;
					if (downloadRate<0) downloadRate=0;
					uploadText.setText(formatCount(totalUpload,false));
					downloadText.setText(formatCount(totalDownload,false));
					downloadText.invalidate();
					uploadText.invalidate();
					uploadRateText.setText(formatCount(uploadRate,true));
					downloadRateText.setText(formatCount(downloadRate,true));
					downloadRateText.invalidate();
					uploadRateText.invalidate();
					
			        // The warning only sounds when it is enabled and the step is positive. With a
			        // step of 50 it first sounds when totalDownload passes 52,428,800 bytes.
			        // m_warned then moves up by one step, so the next warning comes at 104,857,600
			        // bytes.
			        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_application);
					if (SetupActivity.isWarningEnabled(sp)) {
						int warn=SetupActivity.getWarning(sp);
						if (warn>0)
						{
							if(totalDownload > (m_warned+warn*1024L*1024L))
							{
								// Advances by a single step per message, even when the download
								// total has jumped past several steps.
								m_warned+= warn*1024L*1024L;
								m_player.start();
							}
						}
					}
					// Traffic data arriving hides the red-cross network status icon.
					// MESSAGE_NETWORKS_STATUS shows it again.
					NetworkStatus.setVisibility(View.INVISIBLE);
				}
				break;
			case MESSAGE_TRAFFIC_END:
				{
			  		trafficRow.setVisibility(View.INVISIBLE);	
					
				}
				break;
			
			case MESSAGE_NETWORKS_STATUS:
				{
					NetworkStatus.setVisibility(View.VISIBLE);			
				}
				break;
			case MESSAGE_CANT_START_TETHER:
				{
					m_application.displayToastMessage("启动失败，请重试！");
					toggleStartStop();
				}
				break;
			// Reached by the empty Message sent after a stop, and after a successful start (result
			// 0). The buttons are then re-synced to the real tether state.
			default:
				{	
					toggleStartStop();								
				}
			}
    		super.handleMessage(msg);
			System.gc();
		}    
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this screen show over the keyguard by dismissing it.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.main);
		// handle title
		customTitleIcon(0, 0, 0, this);
		LePhoneVer=CheckLePhoneVer();
		m_application=(LeApplication)getApplication();
		currentInstance= this;
		// The players are static and outlive this screen, so a new screen releases the old ones.
		if (m_player != null)
			m_player.release();
		if (m_player2 != null)
			m_player2.release();
		m_player = MediaPlayer.create(m_application, R.raw.warning);//warning
		m_player2= MediaPlayer.create(m_application, R.raw.battery);//battery
		
		startTblRow =(TableRow)findViewById(R.id.startRow);
		stopTblRow = (TableRow)findViewById(R.id.stopRow);
		trafficRow = (RelativeLayout)findViewById(R.id.trafficRow);
		downloadText=(TextView)findViewById(R.id.trafficDown);
		uploadText=(TextView)findViewById(R.id.trafficUp);
		downloadRateText=(TextView)findViewById(R.id.trafficDownRate);
		uploadRateText=(TextView)findViewById(R.id.trafficUpRate);
		
	    // Scales between 90% and full size around the view's centre for 600 ms. It plays forward,
	    // then once in reverse.
	    animation = new ScaleAnimation(0.9f,1,0.9f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	    animation.setDuration(600);
	    animation.setFillAfter(true);
	    animation.setStartOffset(0);
	    animation.setRepeatCount(1);
	    animation.setRepeatMode(Animation.REVERSE);
	    
	    // Same scaling over 1000 ms, reversing back and forth 100000 times, which keeps it running
	    // while tethering stays up.
	    animationRepeat = new ScaleAnimation(0.9f,1,0.9f,1,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	    animationRepeat.setDuration(1000);
	    animationRepeat.setFillAfter(true);
	    animationRepeat.setStartOffset(0);
	    animationRepeat.setRepeatCount(100000);
	    animationRepeat.setRepeatMode(Animation.REVERSE);
		
		// Settings
		m_tvSSID = (TextView)this.findViewById(R.id.ssid);
		m_tvChannel = (TextView)this.findViewById(R.id.channel);
		m_tvPassword = (TextView)this.findViewById(R.id.passphrase);
		m_tvPasswordEnabled = (TextView)this.findViewById(R.id.enc);
		showSettings();
		
		// Start button: checks battery and airplane mode, then starts tethering in the background
		 startBtn = (ImageView)findViewById(R.id.startTetherBtn);
	     startBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(m_application);
				 if(SetupActivity.isBatteryEnabled(sp) 
		        			&& LeApplication.m_currentbatterylevel< SetupActivity.getBattery(sp))
		        		{
					  	m_application.displayToastMessage("电量已低于移动AP设定工作值，不能启动！");
		        			return;
		        		}
				 
			    // Airplane mode is read from system settings, where 1 means on. Starting is
			    // refused in that state.
			    boolean enabled = (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
				if(enabled){
					m_application.displayToastMessage("飞行模式，无法使用移动AP！");
					return ;
				}
				progressDialog = new ProgressDialog(MobileAp.this);
				progressDialog.setTitle("启动");
				progressDialog.setMessage("请稍等，正在启动中...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setDefaultButton(false);
				progressDialog.show();
				// startTether runs off the UI thread because it blocks. Its int result is passed
				// back as Message.what.
				new Thread(new Runnable() {
					public void run() {
						int m_result = m_application.startTether();
						progressDialog.dismiss();
						Message result = Message.obtain();
						// A zero result keeps what at 0, which the handler treats as a state
						// refresh. A nonzero result such as MESSAGE_CANT_START_TETHER shows the
						// failure toast before refreshing.
						if (m_result != 0 ) {
							result.what = m_result;
				        }
						viewUpdateHandler.sendMessage(result);
						
						// Re-checks airplane mode after the start, in case it was switched on
						// while tethering was being set up.
						boolean airplaneModeOn= (Settings.System.getInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1);
						if (airplaneModeOn==true)
						{
							m_application.DoneByAirplaneMode(airplaneModeOn);
						}
			                        
					}
				}).start();					
			}	 
	     });
	     
	     stopBtn = (ImageView)findViewById(R.id.stopTetherBtn);
	     stopBtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			progressDialog = new ProgressDialog(MobileAp.this);
			progressDialog.setTitle("关闭");
			progressDialog.setMessage("请稍等，正在关闭中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setDefaultButton(false);
			progressDialog.show();
			new Thread(new Runnable() {
			public void run() {
				m_application.stopTether(true);
				progressDialog.dismiss();
				viewUpdateHandler.sendMessage(Message.obtain());
						}
					}).start();
			// Runs on the UI thread right after the worker is started, not after the stop
			// finishes.
			NetworkStatus.setVisibility(View.VISIBLE);	
			}	 
	    });
	     // Shows the correct buttons for whatever tether state already exists when the screen
	     // opens.
	     toggleStartStop();
	     NetworkStatus =(ImageButton)findViewById(R.id.redcross);
	     NetworkStatus.setImageResource(R.drawable.redcross);
	     NetworkStatus.setVisibility(View.VISIBLE);
	}
	/**
	 * Returns true only when the file /etc/ap exists.
	 */
	private boolean CheckLePhoneVer(){
		File filetmp=new File("/etc/ap");
		if (filetmp.exists())   //is LePhone
			return true;
		return false;

	}
	@Override
	public void onStop() {
		super.onStop();
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
	}    

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the settings on every resume, so edits made in SetupActivity show up on
		// return.
		showSettings();
	}
    
	 @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean supRetVal = super.onCreateOptionsMenu(menu);
    	// All items share group 0 and order 0, so they keep the order in which they are added.
    	menu.addSubMenu(0, MENU_SETUP, 0, getString(R.string.setuptext)).setIcon(android.R.drawable.ic_menu_preferences);
    	menu.addSubMenu(0, MENU_STATUS, 0, getString(R.string.statustext)).setIcon(android.R.drawable.ic_menu_report_image);
    	menu.addSubMenu(0, MENU_FILESHARE, 0, getString(R.string.fileshare)).setIcon(android.R.drawable.ic_menu_share);
    	menu.addSubMenu(0, MENU_HELP, 0, getString(R.string.helptext)).setIcon(android.R.drawable.ic_menu_help);
    	menu.addSubMenu(0, MENU_ABOUT, 0, getString(R.string.abouttext)).setIcon(android.R.drawable.ic_menu_info_details);
    	
    	return supRetVal;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
    	boolean supRetVal = super.onOptionsItemSelected(menuItem);
    	 // The superclass result is returned no matter which item was chosen. Each choice opens
    	 // its activity with request code 0.
    	 switch (menuItem.getItemId()) {	        
	        case MENU_SETUP:
	            startActivityForResult(new Intent(this, SetupActivity.class), 0);
	            break;
	               
	        case MENU_ABOUT:
	            startActivityForResult(new Intent(this, AboutActivity.class), 0);
	            break;
	            
	        case MENU_STATUS:
	        	startActivityForResult(new Intent(this, ApStatus.class), 0);
	            break;
	        case MENU_HELP:
	        	startActivityForResult(new Intent(this, HelpActivity.class), 0);
	        	break;
	        case MENU_FILESHARE:
	        	 startActivityForResult(new Intent(this, FtpSettingActivity.class), 0);
	        	 break;
	        default:
	        	break;
    	 }
    	 return supRetVal;
    }
    
	/**
	 * Derives the UI state from two live checks rather than stored flags. A failure while checking
	 * dnsmasq counts as not running.
	 */
	private void toggleStartStop() 
	{
		boolean dnsmasq = false;
		try {
			dnsmasq = m_application.m_coretask.isProcessRunning("bin/dnsmasq");
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		boolean iptables = m_application.m_coretask.isNatEnabled();
		// Tethering is off: the start row is shown, traffic counting is stopped and all
		// notifications are cleared.
		if (!dnsmasq && !iptables) {
			startTblRow.setVisibility(View.VISIBLE);
			stopTblRow.setVisibility(View.GONE);
			m_application.trafficCounterEnable(false);
			
			if (animation!= null)
				startBtn.startAnimation(animation);
			m_application.notificationManager.cancelAll();
			
		}
		else if (dnsmasq && iptables)
		{
			// Tethering is on: the stop row pulses, traffic counting is on and the running
			// notification is shown.
			startTblRow.setVisibility(View.GONE);
			stopTblRow.setVisibility(View.VISIBLE);
			if (animation!= null)
				stopBtn.startAnimation(animation);
			stopBtn.startAnimation(animationRepeat);
			m_application.trafficCounterEnable(true);
			m_application.showStartNotification();	
			
		}		
		else  {
			// Only one of dnsmasq and NAT is active. Both rows stay visible so the user can try
			// either, and a toast asks for a restart.
			startTblRow.setVisibility(View.VISIBLE);
			stopTblRow.setVisibility(View.VISIBLE);
			m_application.displayToastMessage("您的手机处于非正常状态，请重新启动！");
		}
		System.gc();
	}

	private void showSettings() {
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getApplication());
		m_tvSSID.setText(SetupActivity.getSSID(sp)); 
		m_tvChannel.setText(""+SetupActivity.getChannel(sp));
		if (SetupActivity.isPasswordEnabled(sp)) {
			m_tvPasswordEnabled.setText("加密");
			m_tvPassword.setText(SetupActivity.getPassword(sp));
		} else {
			m_tvPasswordEnabled.setText("开放");
			m_tvPassword.setText("无");
		}
	}
	
	/**
	 * Uses 1024 as the unit. For a count of 1536 with rate false, 1536*10/1024 gives 15, and
	 * 15/10F gives "1.5kB".
	 */
	public static String formatCount(long count, boolean rate) {
		String suff="kB";
		long n=1024;
		if(rate){
			suff="kbps";
		}
		// Below 2,000,000 the result is shown in k units with one decimal place. From there on it
		// uses M units with two decimal places.
		if(count<2E06){
			return (int)(count*10/n)/10F+suff;
		}else{
			suff="MB";
			if(rate){
				suff="mbps";
			}
			// For 3,145,728, 3,145,728*100/1024/1024 gives 300, and 300/100F gives "3.0MB".
			return (int)(count*100/n/n)/100F+suff;
		}
    }
	
	/**
	 * Acts only on the first press of the back key, not on auto-repeats while it is held. The key
	 * is consumed when onBack shows its dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(onBack())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the screen directly when tethering is not running. Otherwise it leaves the choice to
	 * the dialog.
	 */
	public void onTitleIconClick() {
		if(!onBack())
			finish();
    }
	/**
	 * Returns true when tethering is active and the exit dialog is shown instead of leaving. The
	 * dialog offers three choices: stop tethering then exit, exit and leave tethering running, or
	 * cancel.
	 */
	private boolean onBack(){
		if (m_application.m_coretask.isNatEnabled()&&m_application.m_coretask.isProcessRunning("bin/dnsmasq")){ 
			new AlertDialog.Builder(this)
					.setTitle("退出提示")
					.setMessage("退出时是否同时关闭无线AP功能？")
					.setPositiveButton("是",new DialogInterface.OnClickListener() {
			
								public void onClick(DialogInterface dialog,int which)
								{
									progressDialog = new ProgressDialog(MobileAp.this);
									progressDialog.setTitle("关闭");
									progressDialog.setMessage("请稍等，正在关闭中...");
									progressDialog.setIndeterminate(true);
									progressDialog.setCancelable(false);
									progressDialog.setDefaultButton(false);
									progressDialog.show();
									// Stops tethering off the UI thread, then finishes the
									// activity from the worker.
									new Thread(new Runnable() {
									public void run() {
										m_application.stopTether(true);
										progressDialog.dismiss();
										finish();						}
									}).start();
								}
							})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
								// Finishes without stopping tethering.
								public void onClick(DialogInterface dialog,int which)
								{
									finish();
								}
							})
					.setNeutralButton("取消", 
									new DialogInterface.OnClickListener() {
			
										// Cancel does nothing beyond closing the dialog, so the
										// screen stays open.
										public void onClick(DialogInterface dialog,int which) {
										}
									})
					.show();

			return true;
		}
		return false;
	}
}
