/*
 * Runs SendFileThread.SendVastThread directly on the test thread after the Upgrade screen has put
 * the firmware copy on the card, and compares every frame written to the gimbal with the file. The
 * thread sends the file in six-byte frames behind a BB 66 80 4F head and then an end frame, once
 * reading the card copy and once from a stream set in UpgradeActivity.fileIns. The static
 * short-frame builders are then checked under both values of DataSendBase.ID.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendFileThreadTest {

	@Test
	public void streamsTheFirmwareThenTheEndFrameAndSendsShortFramesById() throws Exception {
		// Deleted first, so the file read below is the copy the Upgrade screen writes when it
		// opens.
		File copy = new File("/mnt/sdcard/HGS_V1.003_t3_20180610.3vast");
		copy.delete();
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		AppStart.tap(app.connect(R.id.btnHgs).findViewById(R.id.gridViewMode), 3);
		AppStart.tap(AppStart.next(MoreActivity.class).findViewById(R.id.listMore), 1);
		AppStart.next(UpgradeActivity.class);
		// The screen's two opening requests are waited for and dropped, leaving only the thread's
		// frames.
		app.gimbal.written(2);
		app.gimbal.clearWritten();
		byte[] file = Files.readAllBytes(copy.toPath());

		// Set to 0 before each run so both runs start from nothing sent.
		SendFileThread.hasSendCapacityKB = 0;
		new SendFileThread.SendVastThread().run();
		List<byte[]> frames = app.gimbal.written(290);
		assertEquals(290, frames.size());
		byte[] header = {(byte) 0xBB, 0x66, (byte) 0x80, 0x4F};
		// Frame i carries file bytes i*6 up to i*6+6 after its head; frame 10 carries bytes 60 to
		// 65, and the last data frame may be shorter.
		for (int i = 0; i < 289; i++) {
			int end = Math.min(file.length, i * 6 + 6);
			assertArrayEquals(header, Arrays.copyOf(frames.get(i), 4));
			assertArrayEquals(Arrays.copyOfRange(file, i * 6, end), Arrays.copyOfRange(frames.get(i), 4, 4 + end - i * 6));
		}
		assertArrayEquals(new byte[] {(byte) 0xB5, 0x62, (byte) 0x99, 0x14}, frames.get(289));
		// Once queued work has run, the progress text stands at 100%.
		GimbalStandIn.idle();
		assertEquals("100%", ((TextView) UpgradeActivity.sendFileDialog.findViewById(R.id.mProgressPercent)).getText().toString());

		// from a given stream, read once, the same frames and the end frame
		app.gimbal.clearWritten();
		SendFileThread.hasSendCapacityKB = 0;
		// Handed an open stream on the same file, the thread must write the same frames; fileIns
		// is static, so it is reset after the run.
		UpgradeActivity.fileIns = new FileInputStream(copy);
		new SendFileThread.SendVastThread().run();
		UpgradeActivity.fileIns = null;
		frames = app.gimbal.written(290);
		assertEquals(290, frames.size());
		assertArrayEquals(Arrays.copyOf(file, 6), Arrays.copyOfRange(frames.get(0), 4, 10));
		assertArrayEquals(new byte[] {(byte) 0xB5, 0x62, (byte) 0x99, 0x14}, frames.get(289));

		app.gimbal.clearWritten();
		// Under ID 0 the builders write four-byte BB 66 frames: 0x80 plus the motor number, then
		// the command byte, with no room for the third argument; under ID 1 they write six-byte
		// frames with one shared four-byte head, a fifth byte that differs between the calls and a
		// final 0.
		DataSendBase.ID = 0;
		SendFileThread.SendVastThread.setSendData_0(1, (byte) 0x44, (byte) 5);
		SendFileThread.SendVastThread.setSendData_Upgrade_Request(2, (byte) 0x10, (byte) 5);
		DataSendBase.ID = 1;
		SendFileThread.SendVastThread.setSendData_0(1, (byte) 0x44, (byte) 5);
		SendFileThread.SendVastThread.setSendData_Upgrade_Request(2, (byte) 0x10, (byte) 6);
		frames = app.gimbal.written(4);
		assertArrayEquals(new byte[] {(byte) 0xBB, 0x66, (byte) 0x81, 0x44}, frames.get(0));
		assertArrayEquals(new byte[] {(byte) 0xBB, 0x66, (byte) 0x82, 0x10}, frames.get(1));
		assertArrayEquals(new byte[] {0x47, 0x57, 0x31, 0x45, 0x14, 0}, frames.get(2));
		assertArrayEquals(new byte[] {0x47, 0x57, 0x31, 0x45, 0x18, 0}, frames.get(3));
	}
}
