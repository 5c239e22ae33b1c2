/*
 * Drives CalibAttActivity through the connected app, with a gimbal answering the frames the screen
 * sends. Each test waits with until for a frame code among the sent frames, replies with packet or
 * values, and checks the pager page or the text shown in dialogExit. open sets the screen's static
 * power-off fields, and enter reaches the screen from the main screen's grid.
 */
package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.FrameRulesTest.packet;
import static com.velronor.miniGimbal.FrameRulesTest.sent;
import static com.velronor.miniGimbal.FrameRulesTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {

	/**
	 * Each pose sets one axis to 1000 or -1000 and the other two to 0. Answered in this order,
	 * they take the pager from page 0 to page 5.
	 */
	private static final int[][] POSES = {{-1000, 0, 0}, {1000, 0, 0}, {0, -1000, 0}, {0, 1000, 0}, {0, 0, -1000},
			{0, 0, 1000}};

	private AppStart app;
	private ActivityController<CalibAttActivity> screen;

	@Test
	public void gyroSixPosesSaveAndPowerOff() throws Exception {
		CalibAttActivity calibration = open();
		ViewPager pages = (ViewPager) calibration.findViewById(R.id.viewPager);
		until(() -> sent(app.gimbal).contains("0140"));
		app.gimbal.send(values(0x40, 6, -6, 0));
		app.gimbal.send(values(0x41, POSES[0]));
		// The gyro answer and the first pose together leave the pager on page 1.
		assertEquals(1, pages.getCurrentItem());
		// a pause once the gyro stage has passed keeps it
		screen.pause().resume();
		// 014101 after the resume shows the screen continuing at the second pose instead of
		// starting over.
		until(() -> sent(app.gimbal).contains("014101"));
		for (int pose = 1; pose < 6; pose++) {
			app.gimbal.send(values(0x41, POSES[pose]));
		}
		assertEquals(5, pages.getCurrentItem());
		until(() -> sent(app.gimbal).contains("01F3"));
		app.gimbal.send(packet(0x01, 0xF3));
		until(() -> sent(app.gimbal).contains("8002"));
		app.gimbal.send(packet(0x80, 0x02));
		until(() -> result(R.string.calib_att_finished));
		assertEquals(View.GONE, CalibAttActivity.dialogExit.findViewById(R.id.btnDlgYes).getVisibility());
	}

	@Test
	public void unconfirmedPowerOffIsRetriedThenSucceeds() throws Exception {
		open();
		app.gimbal.send(values(0x40, 0, 0, 0));
		for (int[] pose : POSES) {
			app.gimbal.send(values(0x41, pose));
		}
		until(() -> sent(app.gimbal).contains("01F3"));
		app.gimbal.send(packet(0x01, 0xF3));
		// This test leaves 8002 unanswered, so the frame must go out at least twice before the
		// success text appears.
		until(() -> Collections.frequency(sent(app.gimbal), "8002") >= 2);
		until(() -> result(R.string.calib_att_sucess));
	}

	@Test
	public void poseBoundsLeavingAndALinkDrop() throws Exception {
		CalibAttActivity calibration = open();
		ViewPager pages = (ViewPager) calibration.findViewById(R.id.viewPager);
		// These answers pin the bounds: magnitude 1003 is refused and 1002 accepted, and an
		// off-axis 200 is accepted while 201 is refused. pageAfter holds the page expected after
		// each answer.
		int[][] answers = {{-1003, 0, 0}, {-1002, 200, -200}, {1003, 0, 0}, {1002, 201, 0}, {1002, 0, 0}};
		int[] pageAfter = {0, 1, 1, 1, 2};
		for (int i = 0; i < answers.length; i++) {
			app.gimbal.send(values(0x41, answers[i]));
			assertEquals(pageAfter[i], pages.getCurrentItem());
		}

		// back and the logo ask before leaving
		calibration.onBackPressed();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(calibration.getString(R.string.calib_att_exit), dialogText(ask));
		// No closes the dialog and keeps the screen; the logo reopens the same dialog, and yes
		// finishes the screen.
		ask.findViewById(R.id.btnDlgNo).performClick();
		assertFalse(ask.isShowing());
		assertFalse(calibration.isFinishing());
		calibration.findViewById(R.id.imgLogo).performClick();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.btnDlgYes).performClick();
		assertTrue(calibration.isFinishing());

		// a new visit starts again from the gyro and the first pose
		enter(AppStart.next(MainActivity.class));
		app.gimbal.send(values(0x40, 0, 0, 0));
		until(() -> sent(app.gimbal).contains("014100"));

		// a result that comes while the screen is paused is shown
		screen.pause();
		// The link drops while the screen is paused.
		app.gimbal.dropLink();
		until(() -> result(R.string.calib_att_failed));
	}

	@After
	public void stopPolling() {
		CalibAttActivity.isThread = false;
	}

	/** From the app's start through the main screen's prompt to the calibration screen. */
	private CalibAttActivity open() throws Exception {
		app = new AppStart(Constants.MODE_HGS_BLE1);
		MainActivity main = app.connect(R.id.btnHgs);
		// as earlier calibrations in this run leave them: one ended powered off, one after a miss
		CalibAttActivity.isPowerOff = true;
		Field powerOffTries = CalibAttActivity.class.getDeclaredField("PowerOfftime");
		powerOffTries.setAccessible(true);
		// The field is private static, so reflection sets it with a null target.
		powerOffTries.setInt(null, 1);
		return enter(main);
	}

	private CalibAttActivity enter(MainActivity main) throws Exception {
		AppStart.tap(main.findViewById(R.id.gridViewMode), 1);
		MainActivity.dialogSure.findViewById(R.id.btnDlgYes).performClick();
		// Waits for the main screen's 000101 frame before the answer and the title poll.
		until(() -> sent(app.gimbal).contains("000101"));
		MainScreenTest.answerAndPollTitle(app, main);
		screen = AppStart.nextScreen(CalibAttActivity.class);
		CalibAttActivity calibration = screen.get();
		// Frames sent on the way in are cleared, so each test sees only the calibration's own
		// frames.
		app.gimbal.clearWritten();
		return calibration;
	}

	/** The gimbal's answer with three signed 16-bit values. */
	private static byte[] values(int code, int... v) {
		// Each value goes low byte first: -1000 is passed as -1000 and -4, whose low 8 bits are
		// 0x18 and 0xFC.
		return packet(0x01, code, v[0], v[0] >> 8, v[1], v[1] >> 8, v[2], v[2] >> 8);
	}

	private static boolean result(int text) {
		Dialog shown = ShadowDialog.getLatestDialog();
		// True only when dialogExit is the latest dialog, is showing and carries that text; until
		// polls this.
		return shown == CalibAttActivity.dialogExit && shown.isShowing()
				&& shown.getContext().getString(text).equals(dialogText(shown));
	}

	private static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dlgMainTxt)).getText().toString();
	}
}
