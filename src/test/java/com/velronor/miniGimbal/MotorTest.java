/*
 * Tests SettingMotorActivity opened from SettingActivity: app.gimbal answers the motor request per
 * axis, and the tests check how values and coefficients are shown, what a bar, a coefficient
 * button or a held plus button writes, and what change result goes back to the settings screen.
 * The field dgs picks the framing for both the answers sent and the frames looked up, BB 66 or AA
 * 55. open() must run first: it stops earlier motor screens' polling, sets the static flags as a
 * DGS visit leaves them, and keeps the start request so the result can be fed back.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MotorTest {

	private AppStart app;
	/**
	 * When true, sent() finds the command byte at index 3 instead of 5.
	 */
	private boolean dgs;
	private SettingActivity settings;
	/**
	 * The intent that started the motor screen, kept for receiveResult.
	 */
	private Intent request;
	private ActivityController<SettingMotorActivity> controller;
	private SettingMotorActivity screen;

	@Test
	public void loadsSendsAChangeAndReportsItToTheSettings() throws Exception {
		open(true);
		assertTrue(SettingMotorActivity.dlgWait.isShowing());
		assertArrayEquals(new byte[] {(byte) 0xBB, 0x66, (byte) 0x80, (byte) 0x83}, frame(0x83, 0));
		// Value and coefficient per axis, pitch, roll, yaw: 50 with 1 checks the middle button, 70
		// with 2 the strong one.
		load(50, 1, 30, 0, 70, 2);
		assertEquals("50°/s", text(R.id.txtTosionPitch));
		assertEquals("70°/s", text(R.id.txtTosionYaw));
		assertTrue(((RadioButton) view(R.id.pitchMiddle)).isChecked());
		assertTrue(((RadioButton) view(R.id.YawStrong)).isChecked());
		assertEquals(View.VISIBLE, view(R.id.rLayout2_motor).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.motor_help).getVisibility());
		view(R.id.motor_help).performClick();
		assertEquals(View.GONE, view(R.id.motor_instructions).getVisibility());
		view(R.id.motor_help).performClick();
		assertEquals(View.VISIBLE, view(R.id.motor_instructions).getVisibility());

		((SeekBar) view(R.id.sbarTosionYaw)).setProgress(40);
		assertEquals("60°/s", text(R.id.txtTosionYaw));
		assertArrayEquals(dgsFrame(0x83, 0x81, 60, 2), frame(0x81, 0));
		// The echo of id and command marks the yaw row as saved.
		app.gimbal.send(dgsFrame(0x83, 0x81));
		assertEquals(R.drawable.state_succse, shadowOf(view(R.id.imgTosionYaw).getBackground()).getCreatedFromResId());

		// after a pause longer than a poll tick the values are read again, and a change is sent
		controller.pause();
		// Paused longer than a poll tick, so on resume the request must start again.
		Thread.sleep(1200);
		app.gimbal.clearWritten();
		controller.resume();
		frame(0x83, 0);
		load(50, 1, 30, 0, 70, 2);
		// Another tick passes after the load, and the pitch change is still written: 35 + 20 = 55
		// with pitch's coefficient 1.
		Thread.sleep(1100);
		GimbalStandIn.idle();
		((SeekBar) view(R.id.sbarTosionPitch)).setProgress(35);
		assertArrayEquals(dgsFrame(0x81, 0x81, 55, 1), frame(0x81, 0));

		screen.onBackPressed();
		// After writes, back reports RESULT_OK with change true; handed to the settings screen, it
		// makes that screen's own back ask for confirmation.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertTrue(result.getBooleanExtra("change", false));
		shadowOf(settings).receiveResult(request, Activity.RESULT_OK, result);
		settings.onBackPressed();
		assertTrue(SettingActivity.dialogSure.isShowing());

		// a new visit starts with no change
		settings.findViewById(R.id.tr_monitor).performClick();
		screen = AppStart.next(SettingMotorActivity.class);
		screen.onBackPressed();
		assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("change", true));
	}

	@Test
	public void coefficientChangeConvertsTheValueWithinItsClamps() throws Exception {
		open(true);
		load(60, 1, 30, 0, 70, 2);
		// button, motor id, value sent, coefficient sent
		int[][] steps = {{R.id.pitchWeak, 0x81, 100, 0}, {R.id.pitchStrong, 0x81, 25, 2},
				{R.id.pitchWeak, 0x81, 100, 0}, {R.id.pitchMiddle, 0x81, 50, 1},
				{R.id.rollStrong, 0x82, 20, 2}, {R.id.rollWeak, 0x82, 80, 0}};
		for (int i = 0; i < steps.length; i++) {
			view(steps[i][0]).performClick();
			assertArrayEquals(dgsFrame(steps[i][1], 0x81, steps[i][2], steps[i][3]), frame(0x81, i));
			int bar = steps[i][1] == 0x81 ? R.id.sbarTosionPitch : R.id.sbarTosionRoll;
			assertEquals(steps[i][2] - 20, ((SeekBar) view(bar)).getProgress());
		}
		// The logo leaves like back, with the same change result.
		view(R.id.imgLogo).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("change", false));
	}

	@Test
	public void heldPlusStepsItsOwnBarByOneAndStopsAtTheEnd() throws Exception {
		open(false);
		// Pitch 50, roll 98, yaw 50, all coefficient 0; although open set the DGS flags, this HGS
		// visit hides the coefficient row and help.
		load(50, 0, 98, 0, 50, 0);
		assertEquals(View.GONE, view(R.id.rLayout2_motor).getVisibility());
		assertEquals(View.GONE, view(R.id.motor_help).getVisibility());
		// Roll 98 is progress 78; holding steps it by one to 80, 100°/s, and no further.
		hold(R.id.imgTosionRollAdd, R.id.sbarTosionRoll);
		assertEquals(80, ((SeekBar) view(R.id.sbarTosionRoll)).getProgress());
		assertEquals("100°/s", text(R.id.txtTosionRoll));
		assertEquals(30, ((SeekBar) view(R.id.sbarTosionPitch)).getProgress());
		hold(R.id.imgTosionPitchAdd, R.id.sbarTosionPitch);
		assertTrue(((SeekBar) view(R.id.sbarTosionPitch)).getProgress() > 30);
		// Holding pitch's plus leaves roll's bar where it was.
		assertEquals(80, ((SeekBar) view(R.id.sbarTosionRoll)).getProgress());
	}

	/** Connects the gimbal, opens the settings screen, then its motor row. */
	private void open(boolean dgsProduct) throws Exception {
		dgs = dgsProduct;
		// as a visit with DGS leaves them
		SettingMotorActivity.hasCoeffients = true;
		SettingMotorActivity.hasHelp = true;
		// stops the poll threads that earlier tests' motor screens left running
		SettingTest.field(SettingMotorActivity.class, "theadFlag").set(null, false);
		Thread.sleep(1200);
		app = new AppStart(dgs ? Constants.MODE_DGS_BLE : Constants.MODE_HGS_BLE1);
		MainActivity main = app.connect(dgs ? R.id.btnDgs : R.id.btnHgs);
		// Cleared so AppStart.next below picks up SettingActivity and not an earlier start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppStart.tap(main.findViewById(R.id.gridViewMode), 2);
		settings = AppStart.next(SettingActivity.class);
		settings.findViewById(R.id.tr_monitor).performClick();
		// Peeked, not taken, so nextScreen can still start the motor screen from it.
		request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		app.gimbal.clearWritten();
		controller = AppStart.nextScreen(SettingMotorActivity.class);
		screen = controller.get();
	}

	/** The gimbal answers the motor request with value and coefficient per axis; waits for the dialog to close. */
	private void load(int... values) throws Exception {
		for (int axis = 1; axis <= 3; axis++) {
			// The id is 0x80 plus the axis number, 0x81 to 0x83.
			int value = values[2 * axis - 2], coefficient = values[2 * axis - 1];
			// HGS answers use packet's AA 55 framing, DGS answers the bare BB 66 form.
			app.gimbal.send(dgs ? dgsFrame(0x80 | axis, 0x83, value, coefficient)
					: FrameRulesTest.packet(0x80 | axis, 0x83, value, coefficient));
		}
		SettingTest.until(() -> !SettingMotorActivity.dlgWait.isShowing());
		// 200 ms of main-looper time lets work posted as the dialog closes finish before the
		// writes are cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		app.gimbal.clearWritten();
	}

	/** Holds the button about 0.7 s, running each task the main looper gets in turn; no task moves the bar by more than one. */
	private void hold(int button, int bar) throws Exception {
		SeekBar seekBar = (SeekBar) view(bar);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		view(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		try {
			long end = System.currentTimeMillis() + 700;
			while (System.currentTimeMillis() < end) {
				int before = seekBar.getProgress();
				// Waits briefly when nothing is queued instead of spinning.
				if (looper.isIdle()) {
					Thread.sleep(5);
					continue;
				}
				looper.runOneTask();
				// Robolectric's clock stands still otherwise, so 150 ms per task lets delayed
				// repeats become due.
				ShadowSystemClock.advanceBy(Duration.ofMillis(150));
				int step = seekBar.getProgress() - before;
				assertTrue("step " + step, step == 0 || step == 1);
			}
		} finally {
			// Released in finally so a failed step still lifts the button.
			view(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
			Thread.sleep(200);
			GimbalStandIn.idle();
		}
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The n-th frame (from 0) the app wrote with that command byte, waited for. */
	private byte[] frame(int cmd, int n) throws Exception {
		SettingTest.until(() -> sent(cmd).size() > n);
		return sent(cmd).get(n);
	}

	private List<byte[]> sent(int cmd) throws InterruptedException {
		List<byte[]> frames = new ArrayList<byte[]>();
		for (byte[] f : app.gimbal.written(0)) {
			// The command byte follows BB 66 and the id in DGS, and AA 55, two length bytes and
			// the id in HGS.
			int at = dgs ? 3 : 5;
			if (f.length > at && f[at] == (byte) cmd) {
				frames.add(f);
			}
		}
		return frames;
	}

	/** A DGS frame: BB 66 payload. */
	private static byte[] dgsFrame(int... payload) {
		// No length or checksum, unlike packet.
		byte[] b = new byte[payload.length + 2];
		b[0] = (byte) 0xBB;
		b[1] = 0x66;
		for (int i = 0; i < payload.length; i++) {
			b[2 + i] = (byte) payload[i];
		}
		return b;
	}
}
