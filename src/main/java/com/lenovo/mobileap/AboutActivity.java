/*
 * Shows a fixed about page by building its HTML in code and rendering it in the layout's WebView,
 * with the app's assets as base.
 */
package com.lenovo.mobileap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutview);
		setTitle("关于");
		
		
		WebView wv = (WebView)findViewById(R.id.wvAbout);
		String html = "<html><body background=\"lenovo.png\"><h1 align=\"center\">移动AP—网络分享,线再不烦！</h1>" +
				"<font size=\"5\">版本：</font><p><font size=\"4\">" +
				"2.38 " +
				"；适用于乐Phone。</font></p>" +
				"<font size=\"5\">开发者：</font>" +
				"<p><font size=\"4\">示例开发团队</font></p>" + 
				"<p><font size=\"4\"><a href=\"http://www.vendor.example\">www.vendor.example</a></font></p>" + 
				"</body></html>";
		// The asset base URL lets the relative background image load from the app's assets, and
		// utf-8 decoding keeps the Chinese text intact.
		wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}
}
