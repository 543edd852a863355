/*
 * Stand-in for the phone maker's framework Activity, which stock Android lacks: an Activity with a
 * custom title icon. Here the title icon is the action bar's home icon, and its click calls the
 * listener given to customTitleIcon.
 */
package vendor.app;

import android.app.ActionBar;
import android.view.MenuItem;

public class Activity extends android.app.Activity {

	public interface OnTitleIconClickListener {
		void onTitleIconClick();
	}

	private OnTitleIconClickListener titleIconListener;

	/**
	 * Shows the title icon, the application's, and hands its clicks to the listener. The three
	 * numbers choose the maker's own icon and its place, which stock Android has no room for.
	 */
	public void customTitleIcon(int icon, int left, int top, OnTitleIconClickListener listener) {
		titleIconListener = listener;
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(true);
			bar.setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home && titleIconListener != null) {
			titleIconListener.onTitleIconClick();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
