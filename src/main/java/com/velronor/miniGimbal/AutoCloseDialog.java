/*
 * Shows an AlertDialog and dismisses it on the main thread after a delay, and each call to show
 * restarts the countdown.
 */
package com.velronor.miniGimbal;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

/** Shows an AlertDialog and dismisses it after a given time. */
public class AutoCloseDialog {

	private final AlertDialog dialog;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable dismiss = new Runnable() {
		@Override
		public void run() {
			dialog.dismiss();
		}
	};

	public AutoCloseDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void show(long ms) {
		dialog.show();
		// Any pending dismissal is dropped first, so show(3000) followed by show(3000) two seconds
		// later closes the dialog at five seconds, not at three.
		handler.removeCallbacks(dismiss);
		handler.postDelayed(dismiss, ms);
	}
}
