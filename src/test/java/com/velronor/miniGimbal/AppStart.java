/*
 * Each scenario builds one AppStart. The constructor resets the static state the app keeps between
 * screens. scan, open and connect then take the launcher step by step to a connected MainActivity,
 * and next and nextScreen build whichever activity the app last asked Android to start.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velronor.GimbalSetting.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: starts the app at its launcher with the stand-in gimbal nearby, and follows it. */
public class AppStart {

	public static final String ADDRESS = "00:11:22:33:44:55";

	public final GimbalStandIn gimbal;
	public final ProductActivity productScreen;

	public AppStart(String advertisedName) {
		// Static fields outlive a test, so each scenario starts disconnected, with no received
		// data and no remembered clicks.
		DataUtils.setmState(Constants.UART_PROFILE_DISCONNECTED);
		DataUtils.setDevNameMode(0);
		DataCheckBase.isDataOK = 0;
		DataCheckBase.listData.clear();
		Utils.lastClickTimes.clear();
		gimbal = new GimbalStandIn(advertisedName, ADDRESS);
		// setup runs create, start and resume, so the service is bound and the receiver registered
		// before any scan.
		productScreen = Robolectric.buildActivity(ProductActivity.class).setup().get();
		GimbalStandIn.idle();
	}

	/** Taps a product button and lets the gimbal answer the scan. */
	public ListView scan(int productButton) {
		productScreen.findViewById(productButton).performClick();
		// The click starts the filtered scan, so the gimbal advertises afterwards in order to be
		// seen.
		gimbal.advertise();
		return (ListView) productScreen.findViewById(R.id.lvDevices);
	}

	/** Chooses the product, taps the gimbal in the list and opens the screen the app starts. */
	public MainActivity open(int productButton) {
		return openScreen(productButton).get();
	}

	/** As open, keeping the main screen's controller. */
	public ActivityController<MainActivity> openScreen(int productButton) {
		ListView list = scan(productButton);
		tap(list, 0);
		// Accepting the connection leads to the CONNECTED broadcast, and its receiver starts
		// MainActivity.
		gimbal.acceptConnection(true);
		return nextScreen(MainActivity.class);
	}

	/** As open, then the gimbal answers the main screen's model query (01 44), which ends it. */
	public MainActivity connect(int productButton) throws InterruptedException {
		MainActivity main = open(productButton);
		gimbal.send(productButton == R.id.btnHgs ? FrameRulesTest.packet(0x01, 0x44, 0x01)
				: new byte[] {(byte) 0xBB, 0x66, (byte) 0x81, 0x44, 0x01});
		Thread.sleep(600);
		GimbalStandIn.idle();
		Thread.sleep(100);
		// Clearing the written frames after the waits means later checks see only frames sent from
		// here on.
		gimbal.clearWritten();
		return main;
	}

	/** Taps the item at that position of a grid or list, as the user does. */
	public static void tap(View items, int position) {
		AdapterView<?> view = (AdapterView<?>) items;
		// The item view is built from the adapter and clicked with an id equal to its position,
		// reaching the same listener a real tap does.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}

	/** Builds the activity the app asked Android to start last, checking that it is of that class. */
	public static <T extends Activity> T next(Class<T> activityClass) {
		return nextScreen(activityClass).get();
	}

	/** As next, keeping the controller that pauses, resumes and destroys the activity. */
	public static <T extends Activity> ActivityController<T> nextScreen(Class<T> activityClass) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		// The activity is built from the started intent, so that intent's extras reach it.
		ActivityController<T> screen = Robolectric.buildActivity(activityClass, intent).setup();
		GimbalStandIn.idle();
		return screen;
	}
}
