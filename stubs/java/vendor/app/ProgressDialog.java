/*
 * Stand-in for the phone maker's framework ProgressDialog, which stock Android lacks: a
 * ProgressDialog that can be told whether it has a default button. Stock progress dialogs have
 * none, so the call changes nothing here.
 */
package vendor.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
	}

	public void setDefaultButton(boolean hasDefaultButton) {
	}
}
