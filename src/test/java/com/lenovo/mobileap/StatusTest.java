/*
 * Tests the status screen's lists of connected stations and traffic history. lines builds a fresh
 * ApStatus each call and collects the text of each child of the given list, so each result
 * reflects the app's state at that moment. Stations come from the stations file in the data
 * directory once the AP runs. History holds one DataCount per session that stopTether(true)
 * records, newest first.
 */
package com.lenovo.mobileap;

import static com.lenovo.mobileap.Phone.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

	@Before
	public void setUp() {
		Phone.reset();
	}

	@After
	public void tearDown() {
		Phone.stopAp();
	}

	private static List<String> lines(int listId) {
		// Every child is cast to TextView; any other view type would throw ClassCastException.
		LinearLayout list = (LinearLayout) Robolectric.setupActivity(ApStatus.class).findViewById(listId);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			lines.add(((TextView) list.getChildAt(i)).getText().toString());
		return lines;
	}

	@Test
	public void listsTheConnectedStations() throws Exception {
		// A stopped AP and a running AP with no stations file each give a single placeholder line.
		assertEquals(List.of("AP未启动"), lines(R.id.clients));

		assertEquals(0, app().startTether());
		assertEquals(List.of("无用户连接"), lines(R.id.clients));

		// Each "MAC AID" line of the file becomes one numbered entry, in file order.
		Phone.write(Phone.dataFile("stations"), "00:1a:2b:3c:4d:5e 1\n00:1a:2b:3c:4d:5f 2\n");
		assertEquals(List.of("1.  MAC：00:1a:2b:3c:4d:5e    AID：1", "2.  MAC：00:1a:2b:3c:4d:5f    AID：2"),
				lines(R.id.clients));
	}

	@Test
	public void listsTheTrafficHistory() {
		assertEquals(List.of("无历史流量数据。"), lines(R.id.history));

		// 1536 bytes shows as 1536/1024 = 1.5kB and 3145728 as 3145728/1048576 = 3.0MB; upload
		// 1024 shows as 1.0kB.
		for (long download : new long[] { 1536, 3145728 }) {
			assertEquals(0, app().startTether());
			app().m_dataCount = new LeApplication.DataCount();
			app().m_dataCount.totalDownload = download;
			app().m_dataCount.totalUpload = 1024;
			app().stopTether(true);
		}
		// Clearing the list and rerunning onCreate means the four lines below must be reloaded by
		// the app, not taken from the list filled above.
		app().m_dataCountList.clear();
		app().onCreate();
		List<String> history = lines(R.id.history);
		// Each session gives a numbered date line and a traffic line, newest first, so the 3MB
		// session sits at index 1.
		assertEquals(4, history.size());
		assertTrue(history.get(0).matches("1\\.  \\d{4}/\\d{1,2}/\\d{1,2}:"));
		assertEquals("      下载：3.0MB    上传：1.0kB", history.get(1));
		assertEquals("      下载：1.5kB    上传：1.0kB", history.get(3));
	}

	@Test
	public void historyKeepsTheTenNewest() {
		// Eleven sessions recorded without starting the AP: the list keeps ten, with session 11
		// first, and session 1 is dropped, so index 9 holds 2.
		for (int session = 1; session <= 11; session++) {
			app().m_dataCount = new LeApplication.DataCount();
			app().m_dataCount.totalDownload = session;
			app().stopTether(true);
		}
		assertEquals(10, app().m_dataCountList.size());
		assertEquals(11, app().m_dataCountList.get(0).getDataCount().totalDownload);
		assertEquals(2, app().m_dataCountList.get(9).getDataCount().totalDownload);
	}
}
