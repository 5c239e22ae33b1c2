/*
 * Static helpers that hold no state except lastClickTimes, the per-id click record that
 * isFastDoubleClick keeps and tests clear.
 */
package com.velronor.miniGimbal;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Static helpers shared by the screens. */
public class Utils {

	static final Map<Integer, Long> lastClickTimes = new HashMap<Integer, Long>();

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static boolean isBackground(Context context) {
		if (context == null) {
			return true;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.processName.equals(context.getPackageName())) {
					// The app's own process is found by package name, and only
					// IMPORTANCE_FOREGROUND counts as foreground. A null context or a missing
					// process counts as background.
					return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}

	public static boolean isFastDoubleClick(int id) {
		return isFastDoubleClick(id, 100);
	}

	public static synchronized boolean isFastDoubleClick(int id, long ms) {
		long now = SystemClock.uptimeMillis();
		Long last = lastClickTimes.get(id);
		// A rejected click leaves the stored time unchanged. With 100 ms, clicks at 0, 60 and 120
		// return false, true and false. uptimeMillis ignores wall-clock changes.
		if (last != null && now - last < ms) {
			return true;
		}
		lastClickTimes.put(id, now);
		return false;
	}

	public static double reDouble(int value, int digits) {
		// For example, reDouble(1234, 2) is 12.34.
		return value / Math.pow(10, digits);
	}

	public static String[] npStringMake() {
		// Index i holds i - 99, giving "-99" through "99", with "0" at index 99.
		String[] values = new String[199];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(i - 99);
		}
		return values;
	}

	public static void timeWaiting(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared, so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
