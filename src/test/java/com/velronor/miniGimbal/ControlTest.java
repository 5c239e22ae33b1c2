/*
 * Drives ControlActivity from a connected HGS start. open() resets the screen's static fields and
 * taps grid position 0; each test then sends state packets built by state() through app.gimbal,
 * checks what is drawn, and reads back the app's writes as hex payloads through
 * FrameRulesTest.sent. The screen keeps its views and flags in static fields, so the helpers read
 * ControlActivity directly and stopPolling clears its flags after each test. Order matters
 * throughout: the state poll must be seen before answering, and each clearWritten marks where the
 * next expected writes begin.
 */
package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.FrameRulesTest.packet;
import static com.velronor.miniGimbal.FrameRulesTest.sent;
import static com.velronor.miniGimbal.FrameRulesTest.until;
import static com.velronor.miniGimbal.MainScreenTest.resourceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	private AppStart app;
	private ActivityController<ControlActivity> screen;
	private ControlActivity control;

	@Test
	public void showsStateSendsModesJoystickAndTrim() throws Exception {
		open();
		// state() packets carry the same 03 84 code, so the answer goes out only once the screen
		// has asked for it.
		until(() -> sent(app.gimbal).contains("0384"));
		// pitch 2239 / 182, roll 57346 / 182 - 360, yaw 16380 / 182, battery 70, all lock
		app.gimbal.send(state(2239, 57346, 16380, 70, 0x81));
		assertEquals("12.3°", text(R.id.txtPitch));
		assertEquals("-44.9°", text(R.id.txtRoll));
		assertEquals("90.0°", text(R.id.txtYaw));
		assertEquals(R.drawable.battery_04, resourceOf(ControlActivity.imgBattery.getBackground()));
		assertEquals(ControlActivity.btnAllLock, highlighted());
		// the level is smoothed: 70 then 10 gives 66
		app.gimbal.send(state(0, 0, 0, 10, 0x81));
		assertEquals(R.drawable.battery_04, resourceOf(ControlActivity.imgBattery.getBackground()));

		// Cleared so the checks below only see frames caused by the taps that follow.
		app.gimbal.clearWritten();
		ShadowView.clickOn(ControlActivity.btnYawFollow);
		assertEquals(ControlActivity.btnYawFollow, highlighted());
		// the older states that follow the tap are passed over without holding up the screen
		long start = System.currentTimeMillis();
		for (int n = 0; n < 4; n++) {
			app.gimbal.send(state(0, 0, 0, 70, 0x81));
		}
		assertTrue(System.currentTimeMillis() - start < 1000);
		// The four states still report 0x81, yet the yaw-follow choice made by the tap is the one
		// drawn.
		assertEquals(ControlActivity.btnYawFollow, highlighted());
		ShadowView.clickOn(ControlActivity.btnReverse);
		ShadowView.clickOn(ControlActivity.btnInRetrun);
		// containsAll ignores order, so the three taps' frames may arrive in any sequence.
		until(() -> sent(app.gimbal).containsAll(Arrays.asList("002080", "004E", "0047")));

		View knob = ControlActivity.rockerView;
		// x at half the rocker's width is the knob's rest point, and x 0 below is its far left
		// edge.
		int centre = ControlActivity.rLayoutRocker.getLayoutParams().width / 2;
		touch(knob, MotionEvent.ACTION_DOWN, centre);
		touch(knob, MotionEvent.ACTION_MOVE, 0);
		until(() -> joystick().size() >= 2);
		// A held full-left position is sent again and again, so the first two joystick frames
		// carry the same 00DF tail.
		assertEquals(Arrays.asList("006400DF", "006400DF"), joystick().subList(0, 2));
		// a button tapped during the drag is disabled until the release
		ControlActivity.btnAllFollow.performClick();
		assertFalse(ControlActivity.btnAllFollow.isEnabled());
		touch(knob, MotionEvent.ACTION_UP, 0);
		// The newest joystick frame is checked, so any number of drag frames may come before the
		// rest value 0000.
		until(() -> joystick().get(joystick().size() - 1).equals("00640000"));
		assertTrue(ControlActivity.btnAllFollow.isEnabled());
		// a drag that Android cancels stops as a lift does
		touch(knob, MotionEvent.ACTION_DOWN, centre);
		touch(knob, MotionEvent.ACTION_MOVE, 0);
		touch(knob, MotionEvent.ACTION_CANCEL, 0);
		assertFalse(ControlActivity.rockerFlag);
		until(() -> joystick().get(joystick().size() - 1).equals("00640000"));

		ShadowView.clickOn(ControlActivity.btnTrim);
		assertEquals(View.INVISIBLE, ControlActivity.rLayoutRocker.getVisibility());
		assertEquals(View.VISIBLE, ControlActivity.rLayoutReset.getVisibility());
		until(() -> sent(app.gimbal).contains("8191"));
		// 25 and -12 are tenths of a degree, 2.5° and -1.2°; -12 goes in as the byte F4, and
		// packet's int sum keeps the same low byte as a byte sum.
		app.gimbal.send(packet(0x81, 0x91, 25, -12, 0));
		assertEquals("Pitch 2.5°", text(R.id.btnPitchTrim));
		assertEquals("Roll -1.2°", text(R.id.btnRollTrim));
		NumberPicker picker = (NumberPicker) control.findViewById(R.id.npTrim);
		// The picker holds tenths plus 99: 25 + 99 = 124.
		assertEquals(124, picker.getValue());

		turn(picker, 130);
		assertEquals("Pitch 3.1°", text(R.id.btnPitchTrim));
		assertTrue(control.findViewById(R.id.btnTrimCancel).isEnabled());
		ShadowView.clickOn(control.findViewById(R.id.btnTrimSave));
		// 130 - 99 = 31 tenths, written after 01 92 as 1F.
		until(() -> sent(app.gimbal).contains("01921F"));
		assertFalse(control.findViewById(R.id.btnTrimSave).isEnabled());
		turn(picker, 120);
		assertEquals("Pitch 2.1°", text(R.id.btnPitchTrim));
		// Cancel returns to the last saved 3.1° and picker value 130, not to 2.5° answered by the
		// gimbal.
		ShadowView.clickOn(control.findViewById(R.id.btnTrimCancel));
		assertEquals("Pitch 3.1°", text(R.id.btnPitchTrim));
		assertEquals(130, picker.getValue());
		// taps on one button within 500 ms count once, and Robolectric's clock stands still
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		ShadowView.clickOn(control.findViewById(R.id.btnRollTrim));
		// The picker switches to roll: -12 + 99 = 87.
		assertEquals(87, picker.getValue());
		turn(picker, 92);
		assertEquals("Roll -0.7°", text(R.id.btnRollTrim));
		ShadowView.clickOn(control.findViewById(R.id.btnTrimSave));
		// 92 - 99 = -7, written as the single byte F9 after 02 92.
		until(() -> sent(app.gimbal).contains("0292F9"));
	}

	@Test
	public void reportedModeHighlightsItsButton() throws Exception {
		open();
		// Modes with and without the 0x80 bit give the same button (80 and 00 yaw follow, 82 and
		// 02 pitch follow), and the closing 00 shows pitch follow enabled again once a mode other
		// than 84 or 85 arrives.
		int[] modes = {0x80, 0x81, 0x82, 0x83, 0x02, 0x84, 0x85, 0x00};
		View[] buttons = {ControlActivity.btnYawFollow, ControlActivity.btnAllLock, ControlActivity.btnPitchFollow,
				ControlActivity.btnAllFollow, ControlActivity.btnPitchFollow, ControlActivity.btnAllFollow,
				ControlActivity.btnAllFollow, ControlActivity.btnYawFollow};
		for (int i = 0; i < modes.length; i++) {
			app.gimbal.send(state(0, 0, 0, 50, modes[i]));
			assertEquals("mode " + modes[i], buttons[i], highlighted());
			// the sony mode (84, and the unknown 85 after it) leaves pitch follow disabled
			assertEquals(modes[i] != 0x84 && modes[i] != 0x85, ControlActivity.btnPitchFollow.isEnabled());
		}
		// Checks that the destroyed screen stops following the link; the returned payload list is
		// not used here.
		FrameRulesTest.pollsNoMore(screen.destroy().get(), app);
	}

	/**
	 * These flags are static and outlive the activity, so they are reset after each test instead
	 * of being left set for the next test's screen.
	 */
	@After
	public void stopPolling() {
		ControlActivity.theadFlag = false;
		ControlActivity.theadFlagReadState = false;
		ControlActivity.needSleep = false;
	}

	/** From the app's start to the control screen, with the screen's static state as on a first visit. */
	private void open() throws Exception {
		app = new AppStart(Constants.MODE_HGS_BLE1);
		MainActivity main = app.connect(R.id.btnHgs);
		// -1 and the zeroed fields are the state this test expects on arrival, so a battery level
		// or joystick value from an earlier test does not carry over.
		ControlActivity.batteryPercentNew = -1;
		ControlActivity.rockerXSend = 0;
		ControlActivity.rockerYSend = 0;
		// Keeps pitch follow enabled at the start, as the mode table below expects until 84
		// arrives.
		ControlActivity.sonyStatus = false;
		// Grid position 0 opens ControlActivity, as MainScreenTest also checks.
		AppStart.tap(main.findViewById(R.id.gridViewMode), 0);
		screen = AppStart.nextScreen(ControlActivity.class);
		control = screen.get();
	}

	/** Turns the picker as the user does: NumberPicker tells its listener the old and new value. */
	private void turn(NumberPicker picker, int value) {
		// NumberPicker.setValue does not call the value-change listener, so onValueChange is
		// called by hand with the old value read first.
		int old = picker.getValue();
		picker.setValue(value);
		control.onValueChange(picker, old, value);
	}

	private static byte[] state(int pitch, int roll, int yaw, int battery, int mode) {
		// Each 16-bit value goes low byte first; packet keeps only the low byte of each int, so
		// 57346 becomes 02 E0.
		return packet(0x03, 0x84, pitch, pitch >> 8, roll, roll >> 8, yaw, yaw >> 8, battery, mode);
	}

	private String text(int id) {
		return ((TextView) control.findViewById(id)).getText().toString();
	}

	/** The one mode button drawn as chosen. */
	private static View highlighted() {
		// Returns null when no mode button is drawn chosen; a second chosen button fails the test
		// at once.
		View chosen = null;
		for (View b : new View[] {ControlActivity.btnYawFollow, ControlActivity.btnAllLock,
				ControlActivity.btnPitchFollow, ControlActivity.btnAllFollow}) {
			if (resourceOf(b.getBackground()) == R.drawable.btn_bg_100_click) {
				assertTrue(chosen == null);
				chosen = b;
			}
		}
		return chosen;
	}

	private static void touch(View knob, int action, int x) {
		// y is always half the rocker's width, so every touch lies on the knob's horizontal centre
		// line and only x changes; event times come from the test's SystemClock.
		int y = ControlActivity.rLayoutRocker.getLayoutParams().width / 2;
		long now = SystemClock.uptimeMillis();
		knob.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private List<String> joystick() throws InterruptedException {
		// Keeps, in order, the written payloads that begin 0064, the joystick frames.
		List<String> out = new ArrayList<String>();
		for (String frame : sent(app.gimbal)) {
			if (frame.startsWith("0064")) {
				out.add(frame);
			}
		}
		return out;
	}
}
