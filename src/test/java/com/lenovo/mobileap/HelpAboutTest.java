/*
 * Checks that the Help and About screens load their HTML with the asset folder as base URL, so a
 * relative background image and in-page anchors resolve. The page helper sets up the activity and
 * returns the last loadDataWithBaseURL call that Robolectric's WebView shadow recorded.
 */
package com.lenovo.mobileap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

	private static ShadowWebView.LoadDataWithBaseURL page(Class<? extends Activity> screen, int webView) {
		Activity activity = Robolectric.setupActivity(screen);
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadDataWithBaseURL();
	}

	@Test
	public void helpShowsItsPageWithInPageLinks() throws Exception {
		ShadowWebView.LoadDataWithBaseURL help = page(HelpActivity.class, R.id.wvHelp);
		assertEquals("file:///android_asset/", help.baseUrl);
		// Each anchor link must have a matching named target on the same page.
		assertTrue(help.data.contains("<a href=\"#hints\">") && help.data.contains("<a name=\"hints\">"));
		assertTrue(help.data.contains("<a href=\"#functions\">") && help.data.contains("<a name=\"functions\">"));
		assertTrue(help.data.contains("background=\"lenovo.png\""));
		// Opening the named image from the assets throws if it is not packaged, so this proves the
		// page's background exists.
		Phone.app().getAssets().open("lenovo.png").close();
	}

	@Test
	public void aboutShowsVersionAndMaker() {
		ShadowWebView.LoadDataWithBaseURL about = page(AboutActivity.class, R.id.wvAbout);
		assertEquals("file:///android_asset/", about.baseUrl);
		assertTrue(about.data.contains("2.38") && about.data.contains("开发者"));
		assertTrue(about.data.contains("background=\"lenovo.png\""));
	}
}
