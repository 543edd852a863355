/*
 * Shows a status screen that builds two lists once, at creation: access-point clients and saved
 * traffic history. Client data comes from running the tether helper's getsta command. On API 8 and
 * later it runs through the application's root command runner, and before that through NativeTask.
 * The code then reads stalist.txt from private app storage and parses it line by line. History
 * rows come from the application's m_dataCountList, two text lines per entry.
 */
package com.lenovo.mobileap;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.mobileap.system.NativeTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ApStatus extends Activity {
	/**
	 * Static read buffer shared by every instance; the whole file must fit in its 4096 bytes.
	 */
	static byte[] s_buffer = new byte[4096];
	String[] m_clients = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statusview);
		setTitle("状态信息");

		LinearLayout clientList = (LinearLayout) findViewById(R.id.clients); 
        // FROYO is API level 8; either branch runs the command before stalist.txt is opened below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        	LeApplication app = (LeApplication)getApplication();
			String cmd = app.m_coretask.DATA_FILE_PATH + "/bin/tether getsta";
			app.m_coretask.runRootCommand(cmd);
		} else {
			String cmd = ((LeApplication)getApplication()).m_coretask.DATA_FILE_PATH + "/bin/tether getsta";
			NativeTask.runCommand(cmd);
        }
		
        FileInputStream fis = null;
		try {
			// openFileInput looks in the app's private files directory; a missing file leaves fis
			// null, so no client rows or AP message are added.
			fis = this.openFileInput("stalist.txt");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if(null != fis) {

			try {
				int r = fis.read(s_buffer, 0, s_buffer.length);
				int offset = 0;
				// Keeps reading into the buffer, advancing offset by each read count until end of
				// stream, so offset ends as the total bytes read.
				while (r != -1) {
					offset += r;
					r = fis.read(s_buffer, offset, s_buffer.length - offset);
				}
				
				// Decodes with the platform default charset.
				String s = new String(s_buffer, 0, offset);

				String[] sl = s.split("\n");
				int stas = 0;
				// Entries sit after three header lines and before one last line; six lines give
				// stas = 2, taken from sl[3] and sl[4]. Four or fewer lines mean the AP is not
				// running. split drops trailing empty strings, so a final newline adds no line.
				if(sl.length > 4) {
					stas = sl.length - 4;
					m_clients = new String[stas];
					for (int i = 0; i < stas; ++i) {
						m_clients[i] = sl[i + 3].trim();
						// An "empty" first entry means no clients: one message is shown and the
						// loop stops.
						if(i == 0 && (m_clients[i].toLowerCase().equals("empty"))) {
							TextView tvg = new TextView(this);
							tvg.setText("无用户连接");
							tvg.setTextSize(24);
							tvg.setTextColor(Color.BLACK);
							clientList.addView(tvg);
							break;
						}
						// Splits on runs of spaces; only lines with exactly two fields, MAC and
						// AID, are shown, yet skipped lines still use up a number, since labels
						// come from i + 1.
						String[] ss = m_clients[i].split(" +");
						if(ss.length == 2){
							TextView tvg = new TextView(this);
							tvg.setText((i + 1) + ".  " + "MAC：" + ss[0] 
							        + "    " + "AID：" + ss[1]);
							tvg.setTextSize(24);
							tvg.setTextColor(Color.BLACK);
							clientList.addView(tvg);
						}
					}
				} else {
					TextView tvg = new TextView(this);
					tvg.setText("AP未启动");
					tvg.setTextSize(24);
					tvg.setTextColor(Color.BLACK);
					clientList.addView(tvg);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// 添加流量记录
		LinearLayout historyList = (LinearLayout)findViewById(R.id.history);
		LeApplication app = (LeApplication)getApplication();
		if(app.m_dataCountList.size() > 0) {
			for(int i = 0; i < app.m_dataCountList.size(); ++i) {
				TextView tvg = new TextView(this);
				LeApplication.DataCountEntry dcount = app.m_dataCountList.get(i);
				LeApplication.DataCount count = dcount.getDataCount();
				GregorianCalendar gc = dcount.getGregorianCalendar();
				// Calendar.MONTH is zero-based, hence the + 1: March shows as 3.
				tvg.setText((i + 1) + ".  " + gc.get(Calendar.YEAR) + "/"
				        + (gc.get(Calendar.MONTH) + 1) + "/" + gc.get(Calendar.DAY_OF_MONTH) + ":");
				TextView tvg1 = new TextView(this);
				tvg1.setText("      下载：" 
						+ MobileAp.formatCount(count.totalDownload, false)
						+ "    上传：" 
						+ MobileAp.formatCount(count.totalUpload, false));
				tvg.setTextSize(24);
				tvg1.setTextSize(24);
				// Even indexes use black and odd ones gray, so an entry's date and traffic lines
				// share a color and differ from their neighbours.
				if(i % 2 == 0) {
					tvg.setTextColor(Color.BLACK);
					tvg1.setTextColor(Color.BLACK);					
				} else {
					tvg.setTextColor(Color.GRAY);
					tvg1.setTextColor(Color.GRAY);					
				}
				
				historyList.addView(tvg);
				historyList.addView(tvg1);
			}
		} else {
			// An empty history list shows a single placeholder line instead.
			TextView tvg = new TextView(this);
			tvg.setText("无历史流量数据。");
			tvg.setTextSize(24);
			tvg.setTextColor(Color.BLACK);
			historyList.addView(tvg);
		}
	}
}
