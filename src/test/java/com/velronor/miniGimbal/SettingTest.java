/*
 * Tests the settings screen against the gimbal link: on opening it asks for the settings with
 * command 0x85 under a wait dialog, load answers for the three motors, and bars, toggles and
 * buttons are then checked through the frames the app writes and the dialogs it shows. open
 * connects an HGS gimbal once per test and reopens settings from the main screen's grid each time,
 * so later visits share the app, the main screen and the static dialogs. Timing rests on until,
 * which both runs the main looper and sleeps real time, so the screen's handlers and its timer
 * threads advance; sent picks written frames by their command byte.
 */
package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.FrameRulesTest.packet;
import static com.velronor.miniGimbal.MainScreenTest.resourceOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Made on a test's first open and reused by its later opens, so several visits share one
	 * connection.
	 */
	private AppStart app;
	private MainActivity main;
	/**
	 * Controller of the latest settings screen, used to pause, resume and destroy it.
	 */
	private ActivityController<SettingActivity> controller;
	private SettingActivity screen;

	@Test
	public void loadsSendsAChangeAndSavesOnLeaving() throws Exception {
		open(true);
		// Timer threads alive before any bar moves; the send timers the changes start must be gone
		// after destroy.
		List<Thread> timers = timerThreads();
		assertTrue(SettingActivity.dlgWait.isShowing());
		assertArrayEquals(packet(0, 0x85), frame(0x85, 0));
		load(0x16, 0);
		// Motor 1's 30 and 15 show as 30°/s and 1.5°; direction 0x16 turns the pitch rocker on and
		// yaw off.
		assertEquals("30°/s", text(R.id.txtFollowPitch));
		assertEquals("1.5°", text(R.id.txtDeadPitch));
		assertEquals(R.drawable.btn_on, resourceOf(((ImageView) view(R.id.btnRockerpitch)).getDrawable()));
		assertEquals(R.drawable.btn_off, resourceOf(((ImageView) view(R.id.btnRockerYaw)).getDrawable()));

		((SeekBar) view(R.id.sbarFollowRoll)).setProgress(30);
		assertEquals("40°/s", text(R.id.txtFollowRoll));
		assertArrayEquals(packet(2, 0x30, 40), frame(0x30, 0));
		// The gimbal echoing the command marks that row's icon with state_succse.
		app.gimbal.send(packet(2, 0x30));
		assertEquals(R.drawable.state_succse, resourceOf(view(R.id.imgFollowRoll).getBackground()));
		((SeekBar) view(R.id.sbarLockPitch)).setProgress(20);
		assertArrayEquals(packet(1, 0x49, 30), frame(0x49, 0));
		assertEquals(0, sent(0x80).size());
		app.gimbal.send(packet(1, 0x49));
		assertEquals(R.drawable.state_succse, resourceOf(view(R.id.imgLockPitch).getBackground()));

		// after a visit to the motor screen, leaving still asks to save the change
		view(R.id.tr_monitor).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Pause and resume run the screen's return from the motor screen before Back is pressed.
		controller.pause().resume();
		screen.onBackPressed();
		assertTrue(SettingActivity.dialogSure.isShowing());
		// Nothing starts while the dialog is up; Yes writes F1 and only then returns to the main
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		click(SettingActivity.dialogSure, R.id.btnDlgYes);
		assertArrayEquals(packet(0, 0xF1), frame(0xF1, 0));
		backAtMain();
		// the send timers end with the screen
		controller.destroy();
		// Every timer thread alive now was already alive before the bars moved.
		until(() -> timers.containsAll(timerThreads()));
	}

	@Test
	public void aBarSendsOnceWithItsLastValueAboutTwoSecondsAfterItStops() throws Exception {
		open(false);
		load(0x15, 0);
		SeekBar dead = (SeekBar) view(R.id.sbarDeadYaw);
		// Three changes half a second apart in real time, with the looper advanced too so the
		// bar's handlers run.
		for (int value : new int[] {30, 31, 33}) {
			dead.setProgress(value);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(500);
		}
		// 1.5 s of real time after the last change nothing has gone; frame then waits up to 5 s
		// for the one frame carrying the last progress, 33, sent without an offset.
		Thread.sleep(1000);
		assertEquals(0, sent(0x82).size());
		assertArrayEquals(packet(3, 0x82, 33), frame(0x82, 0));
		// 600 ms more adds nothing: one frame per pause, not one per change.
		Thread.sleep(600);
		assertEquals(1, sent(0x82).size());
	}

	@Test
	public void leavingAsksOnlyWhenSomethingIsUnsaved() throws Exception {
		open(true);
		// With hasCharging set and the gimbal reporting charging 1 the row shows; with nothing
		// changed Back leaves at once.
		load(0x15, 1);
		assertEquals(View.VISIBLE, view(R.id.tr_charging).getVisibility());
		screen.onBackPressed();
		backAtMain();

		// charging turned off goes at once; turning it on again asks first; both differ from the gimbal's
		open(true);
		load(0x15, 1);
		view(R.id.btn_charging_function).performClick();
		assertArrayEquals(packet(0x81, 0x96, 0), frame(0x96, 0));
		// The logo asks before leaving, as Back does, while the off state is unsaved.
		view(R.id.imgLogo).performClick();
		assertTrue(SettingActivity.dialogSure.isShowing());
		SettingActivity.dialogSure.dismiss();
		// Switching charging on waits for dialogCharging's Yes, so there is still one 0x96 frame
		// until then.
		view(R.id.btn_charging_function).performClick();
		assertTrue(SettingActivity.dialogCharging.isShowing());
		assertEquals(1, sent(0x96).size());
		click(SettingActivity.dialogCharging, R.id.btnDlgYes);
		assertArrayEquals(packet(0x81, 0x96, 1), frame(0x96, 1));
		// After the second change the logo leaves with no dialog.
		view(R.id.imgLogo).performClick();
		backAtMain();
		Thread.sleep(1200); // the screens' poll threads end, so only the next screen's one ticks

		// acknowledged but unsaved: the logo's Save sends F1 and leaves when the gimbal answers it
		open(true);
		load(0x15, 1);
		// Motor 3's 0x80 packet leaves the settings still counted as unsaved, so the logo asks.
		app.gimbal.send(packet(3, 0x80));
		view(R.id.imgLogo).performClick();
		click(SettingActivity.dialogSure, R.id.btnDlgYes);
		assertArrayEquals(packet(0, 0xF1), frame(0xF1, 0));
		Thread.sleep(1200); // the answer comes after the next poll tick
		GimbalStandIn.idle();
		// Leaving waits for the F1 answer: 1.2 s after F1 the screen is still open, and it
		// finishes only once the gimbal answers.
		assertFalse(screen.isFinishing());
		app.gimbal.send(packet(0, 0xF1));
		until(screen::isFinishing);
		backAtMain();

		// the motor screen reports a change; Exit leaves without F1
		open(true);
		load(0x15, 1);
		view(R.id.tr_monitor).performClick();
		Intent motor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingMotorActivity.class.getName(), motor.getComponent().getClassName());
		// The motor screen's result with change true marks the settings unsaved, so Back asks; No
		// leaves without F1.
		shadowOf(screen).receiveResult(motor, Activity.RESULT_OK, new Intent().putExtra("change", true));
		screen.onBackPressed();
		click(SettingActivity.dialogSure, R.id.btnDlgNo);
		assertEquals(0, sent(0xF1).size());
		backAtMain();

		// after Exit the settings are asked for again until answered
		// restore asks, then sends 4C; after it leaving asks; the 4C answer reloads the settings
		open(true);
		// The new screen writes 0x85 a second time before any answer, and until waits for that
		// repeat.
		until(() -> sent(0x85).size() > 1);
		load(0x15, 1);
		view(R.id.btnSettingRestore).performClick();
		assertTrue(SettingActivity.dialogSure.isShowing());
		assertEquals(0, sent(0x4C).size());
		// Restore writes 0x4C only after Yes; Back then still asks, the restore counting as a
		// change.
		click(SettingActivity.dialogSure, R.id.btnDlgYes);
		assertArrayEquals(packet(0, 0x4C), frame(0x4C, 0));
		screen.onBackPressed();
		assertTrue(SettingActivity.dialogSure.isShowing());
		app.gimbal.clearWritten();
		// Written frames are cleared first, so frame finds the 0x85 the 0x4C answer triggers while
		// the wait dialog is back and dialogSure stays up for No.
		app.gimbal.send(packet(0, 0x4C));
		assertTrue(SettingActivity.dlgWait.isShowing());
		assertArrayEquals(packet(0, 0x85), frame(0x85, 0));
		click(SettingActivity.dialogSure, R.id.btnDlgNo);
		backAtMain();

		// the next visit leaves without asking: the restore was the last visit's
		open(true);
		load(0x15, 1);
		screen.onBackPressed();
		backAtMain();
	}

	@Test
	public void directionCodesShowAndGoOutAsTheFourCombinations() throws Exception {
		open(false);
		load(0x15, 0);
		// With hasCharging false and charging byte 0 the charging row stays hidden.
		assertEquals(View.GONE, view(R.id.tr_charging).getVisibility());
		// A low nibble of 5 or 6 turns the pitch rocker off or on, a high nibble of 1 or 2 the yaw
		// rocker.
		int[][] shown = {{0x15, R.drawable.btn_off, R.drawable.btn_off}, {0x16, R.drawable.btn_on, R.drawable.btn_off},
				{0x25, R.drawable.btn_off, R.drawable.btn_on}, {0x26, R.drawable.btn_on, R.drawable.btn_on}};
		for (int[] s : shown) {
			app.gimbal.send(packet(3, 0x85, 50, 60, 25, s[0], 0));
			assertEquals(s[1], resourceOf(((ImageView) view(R.id.btnRockerpitch)).getDrawable()));
			assertEquals(s[2], resourceOf(((ImageView) view(R.id.btnRockerYaw)).getDrawable()));
		}
		// From 0x26, the last code shown, each tap flips one rocker and sends the new code with
		// 0x45: pitch off 0x25, yaw off 0x15, pitch on 0x16, yaw on 0x26.
		int[] taps = {R.id.btnRockerpitch, R.id.btnRockerYaw, R.id.btnRockerpitch, R.id.btnRockerYaw};
		int[] codes = {0x25, 0x15, 0x16, 0x26};
		for (int i = 0; i < taps.length; i++) {
			view(taps[i]).performClick();
			assertArrayEquals(packet(0x80, 0x45, codes[i]), frame(0x45, i));
		}
	}

	/** Connects an HGS gimbal once, then opens the settings screen from the main screen's grid. */
	private void open(boolean hasCharging) throws Exception {
		SettingActivity.hasCharging = hasCharging;
		if (app == null) {
			field(SettingActivity.class, "isInSetting").set(null, false); // left true by a screen left open
			app = new AppStart(Constants.MODE_HGS_BLE1);
			main = app.connect(R.id.btnHgs);
		}
		// Started activities and written frames are cleared so nextScreen and sent see only this
		// visit's.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		app.gimbal.clearWritten();
		AppStart.tap(main.findViewById(R.id.gridViewMode), 2);
		controller = AppStart.nextScreen(SettingActivity.class);
		screen = controller.get();
		// The screen counts as open once its first 0x85 request is written.
		until(() -> sent(0x85).size() > 0);
	}

	/** The gimbal answers the settings request for the three axes; waits for the loading dialog to close. */
	private void load(int direction, int charging) throws Exception {
		// Motors 1 and 2 send three values each; motor 3 adds the direction code and the charging
		// byte.
		app.gimbal.send(packet(1, 0x85, 30, 40, 15));
		app.gimbal.send(packet(2, 0x85, 35, 45, 20));
		app.gimbal.send(packet(3, 0x85, 50, 60, 25, direction, charging));
		until(() -> !SettingActivity.dlgWait.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Clearing here leaves only frames caused by the test's own actions for sent.
		app.gimbal.clearWritten();
	}

	private void backAtMain() {
		assertTrue(screen.isFinishing());
		// getNextStartedActivity removes the intent, so a later check sees only later starts.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	private View view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static void click(android.app.Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// GimbalStandIn.idle then lets the work the button queued run.
		GimbalStandIn.idle();
	}

	/** The n-th HGS frame (from 0) the app wrote with that command byte, waited for. */
	private byte[] frame(int cmd, int n) throws Exception {
		// Waits, up to 5 s, for at least n + 1 matching frames, then returns the n-th.
		until(() -> sent(cmd).size() > n);
		return sent(cmd).get(n);
	}

	/** The HGS frames the app wrote with that command byte. */
	private List<byte[]> sent(int cmd) throws InterruptedException {
		List<byte[]> frames = new ArrayList<byte[]>();
		for (byte[] f : app.gimbal.written(0)) {
			// Frames of five bytes or fewer are skipped so f[5] is in range.
			if (f.length > 5 && f[5] == (byte) cmd) {
				frames.add(f);
			}
		}
		return frames;
	}

	/** The timer threads that run now. */
	private static List<Thread> timerThreads() {
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer-0, Timer-1 and so on.
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	/** A static field of the app, which keeps its value from earlier tests. */
	static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		// setAccessible lets a non-public field be used; a static one is read or set with null as
		// the instance.
		field.setAccessible(true);
		return field;
	}

	/** Lets the screens' threads and handlers run, up to 5 s, until done holds. */
	static void until(Callable<Boolean> done) throws Exception {
		// 250 rounds of 20 ms looper time plus 20 ms real sleep give about 5 s; the final assert
		// fails the test if done still does not hold.
		for (int i = 0; i < 250 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}
}
