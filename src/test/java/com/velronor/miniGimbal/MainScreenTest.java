/*
 * Tests MainActivity after a product choice: naming the gimbal from its model answer, which grid
 * position opens which screen, the calibration prompt, leaving by back or logo, and what the
 * screen shows and allows once the link drops. The helper tap returns the activity started by a
 * grid tap, or null, and answerAndPollTitle sends the calibration answer and runs one title poll
 * with no other thread posting to the main looper in between.
 */
package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.FrameRulesTest.packet;
import static com.velronor.miniGimbal.FrameRulesTest.sent;
import static com.velronor.miniGimbal.FrameRulesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void namesTheGimbalOpensScreensAndCalibration() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		MainActivity main = app.open(R.id.btnHgs);
		assertEquals(R.drawable.hgs, resourceOf(((ImageView) main.findViewById(R.id.imgMainProduct)).getDrawable()));

		// the model is asked every 500 ms until the 44 answer names the device
		until(() -> count(sent(app.gimbal), "0144") >= 2);
		app.gimbal.send(packet(0x01, 0x44, 0x01));
		TextView title = (TextView) main.findViewById(R.id.devName);
		until(() -> "HGS".contentEquals(title.getText()));
		assertEquals(main.getResources().getColor(R.color.logoColor), title.getCurrentTextColor());
		assertEquals(R.drawable.ble_connect, resourceOf(main.findViewById(R.id.imgState).getBackground()));
		app.gimbal.clearWritten();
		// 700 ms is longer than the 500 ms query period, so a query would have appeared had it not
		// stopped.
		Thread.sleep(700);
		GimbalStandIn.idle();
		assertFalse(sent(app.gimbal).contains("0144"));

		assertEquals(ControlActivity.class.getName(), tap(main, 0).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), tap(main, 2).getComponent().getClassName());
		assertEquals(MoreActivity.class.getName(), tap(main, 3).getComponent().getClassName());

		// Position 1 starts nothing at once; it shows a confirmation first.
		assertNull(tap(main, 1));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(main.getString(R.string.calib_in_att),
				((TextView) prompt.findViewById(R.id.dlgMainTxt)).getText().toString());
		prompt.findViewById(R.id.btnDlgYes).performClick();
		// Yes writes 000101, but the prompt stays open until the gimbal answers.
		until(() -> sent(app.gimbal).contains("000101"));
		assertTrue(prompt.isShowing());
		answerAndPollTitle(app, main);
		assertFalse(prompt.isShowing());
		assertEquals(CalibAttActivity.class.getName(), startedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceReturnsToProductsAndClosesTheLink() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE2);
		MainActivity main = app.connect(R.id.btnHgs);
		// The first back only warns with a toast.
		main.onBackPressed();
		assertEquals(main.getString(R.string.double_quit), ShadowToast.getTextOfLatestToast());
		assertNull(startedActivity());
		main.onBackPressed();
		Intent intent = startedActivity();
		assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
		// REORDER_TO_FRONT brings an existing product screen forward rather than stacking a new
		// one.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(main.isFinishing());
		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppStart.ADDRESS))
				.getBluetoothGatts();
		// The newest GATT made for the address is the one this link used, and it must be closed.
		assertTrue(shadowOf(gatts.get(gatts.size() - 1)).isClosed());
		assertNull(UartService.bleAdss);
	}

	@Test
	public void notConnectedGridOnlyWarnsAndLogoReturns() throws Exception {
		AppStart app = new AppStart(Constants.MODE_DGS_BLE);
		MainActivity main = app.connect(R.id.btnDgs);
		assertEquals(R.drawable.dgs, resourceOf(((ImageView) main.findViewById(R.id.imgMainProduct)).getDrawable()));
		app.gimbal.dropLink();
		TextView title = (TextView) main.findViewById(R.id.devName);
		until(() -> main.getString(R.string.disconnect).contentEquals(title.getText()));
		assertEquals(main.getResources().getColor(R.color.redColor), title.getCurrentTextColor());
		assertEquals(R.drawable.ble_noconnect, resourceOf(main.findViewById(R.id.imgState).getBackground()));

		// While disconnected, every grid position only toasts, one toast per tap, and the
		// calibration prompt never shows.
		for (int position = 0; position < 4; position++) {
			assertNull(tap(main, position));
			assertEquals(position + 1, ShadowToast.shownToastCount());
			assertEquals(main.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(MainActivity.dialogSure.isShowing());

		main.findViewById(R.id.imgLogo).performClick();
		assertEquals(ProductActivity.class.getName(), startedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aDestroyedScreenStopsAskingForTheModelAndRefreshingItsTitle() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		// Destroyed right after opening, before any model answer, so the query must stop even
		// though it was never answered.
		MainActivity main = app.openScreen(R.id.btnHgs).destroy().get();
		assertFalse(FrameRulesTest.pollsNoMore(main, app).contains("0144"));
	}

	/**
	 * The gimbal's 01 answer, then the title poll that Thread_Title runs every 500 ms. The main
	 * screens of earlier tests, never destroyed, keep their Thread_Title and would read the shared
	 * flag first (their activity starts go to their own, finished test), so no other thread may
	 * queue a message on the main looper meanwhile.
	 */
	static void answerAndPollTitle(AppStart app, MainActivity main) {
		// Android's MessageQueue holds its own monitor while queuing a message, so holding it here
		// makes other threads' posts wait until both the answer and the title poll have run.
		synchronized (Looper.getMainLooper().getQueue()) {
			app.gimbal.send(packet(0x00, 0x01));
			main.titleRunnable();
		}
	}

	private static Intent tap(Activity main, int position) {
		AppStart.tap(main.findViewById(R.id.gridViewMode), position);
		// Idling runs what the tap posted, so any start or toast has happened before the next
		// started activity is read; null means nothing started.
		GimbalStandIn.idle();
		return startedActivity();
	}

	private static Intent startedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static int resourceOf(android.graphics.drawable.Drawable drawable) {
		// Robolectric records the resource a drawable was created from, which lets tests compare
		// backgrounds and images by id.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Counts exact payload matches, so every repeat of a query adds one.
	 */
	private static int count(List<String> frames, String payload) {
		int n = 0;
		for (String frame : frames) {
			n += frame.equals(payload) ? 1 : 0;
		}
		return n;
	}
}
