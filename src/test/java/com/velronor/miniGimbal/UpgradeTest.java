/*
 * Drives the Upgrade screen from app start while playing the gimbal: answer feeds packets in
 * 20-byte pieces, ask requests a data frame from one motor, and sent joins the pieces the app
 * writes back. The firmware is either the asset copy the screen writes to COPY or bytes written
 * there first, whose trailer gives the section sizes and version; slice cuts expected data from
 * the same bytes. A run reads serial and version, repeats the upgrade request until the gimbal
 * accepts, then answers each frame request with a section frame until an empty one ends the
 * section. The static request timer and the card file are cleared after every test.
 */
package com.velronor.miniGimbal;

import static com.velronor.miniGimbal.FrameRulesTest.packet;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * Deleted before and after each test so no firmware carries over.
	 */
	private static final File COPY = new File("/mnt/sdcard/HGS_V1.003_t3_20180610.3vast");
	private AppStart app;
	private ActivityController<UpgradeActivity> controller;
	private UpgradeActivity screen;
	/**
	 * The firmware bytes the screen works from, used by slice.
	 */
	private byte[] file;

	@Test
	public void readsSerialAndVersionThenSendsTheFirmware() throws Exception {
		open(null);
		assertTrue(screen.findViewById(R.id.btnUpgrade).isEnabled());
		// Opening asks for 0x9C and 0x34; the serial comes back as a framed 16-character text and
		// version bytes 0, 0, 3, 1 show as 1.003.
		byte[] asks = cat(packet(0x80, 0x9C), packet(0x80, 0x34));
		assertArrayEquals(asks, sent(2));
		answer(frame(bytes(0x80, 0x9C), "HGS0123456789ABC".getBytes("US-ASCII")));
		answer(packet(0x80, 0x34, 0, 0, 3, 1));
		assertEquals("HGS0123456789ABC", text(screen.findViewById(R.id.img_code)));
		assertEquals("1.003", text(screen.findViewById(R.id.img_version)));
		app.gimbal.clearWritten();
		// Refresh repeats both asks.
		screen.findViewById(R.id.btnFresh).performClick();
		assertArrayEquals(asks, sent(2));

		startUpgrade();
		// After 0x93 and 0 the request carries the version 1, 0, 3 and the frame counts 2, 1, 1:
		// two 1056-byte frames for the first section's 1200 bytes, one each for the others.
		assertArrayEquals(packet(0x80, 0xE0, 0x93, 0, 1, 0, 3, 2, 1, 1), sent(1));
		// 0xFF accepts the request and stops its repeating timer.
		answer(packet(0x80, 0xE0, 0xFF));
		assertNull(UpgradeActivity.requestTimer);
		// Motor 0x81's frame 0 has the head 0x81 E3, frame number 0 and length 0x0420 = 1056 low
		// byte first, then bytes 0 to 1056; the 1067-byte frame comes back as 54 pieces.
		assertArrayEquals(frame(bytes(0x81, 0xE3, 0, 0x20, 4), slice(0, 1056)), ask(0x81, 0, 54));
		assertTrue(UpgradeActivity.sendFileDialog.isShowing());
		// Motor 0x83's section starts at byte 1500; its 200 bytes fit one frame, 211 bytes in 11
		// pieces.
		assertArrayEquals(frame(bytes(0x83, 0xE3, 0, 200, 0), slice(1500, 1700)), ask(0x83, 0, 11));
		assertEquals("75%", text(UpgradeActivity.sendFileDialog.findViewById(R.id.mProgressPercent)));
		// Asked for frame 1, motor 0x83 gets an empty frame, which ends the upgrade with
		// finishDialog.
		assertArrayEquals(packet(0x83, 0xE3, 1, 0, 0), ask(0x83, 1, 1));
		assertTrue(UpgradeActivity.finishDialog.isShowing());
		UpgradeActivity.finishDialog.findViewById(R.id.btnfinish).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void trailerGivesSectionSizesFrameCountsAndVersion() throws Exception {
		// Sections of 2200, 70000 and 5 bytes, filled with a varying pattern so a slice from the
		// wrong place would not match.
		byte[] sections = new byte[2200 + 70000 + 5];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = (byte) (i * 7 + i / 256);
		}
		// A 32-byte trailer: after its first eight bytes, the section sizes as 32-bit
		// little-endian numbers (0x0898 = 2200, 0x011170 = 70000, 5), nine zeros, then the version
		// 2, 1, 5.
		open(cat(sections, bytes(0x68, 0x6F, 0x68, 0x65, 0x6D, 0, 0, 0, 0x98, 0x08, 0, 0, 0x70, 0x11, 1, 0, 5, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 5)));
		startUpgrade();
		// Frame counts at up to 1056 bytes a frame: 2200 gives 3, 70000 gives 67 since 66 frames
		// hold only 69696, and 5 gives 1.
		assertArrayEquals(packet(0x80, 0xE0, 0x93, 0, 2, 1, 5, 3, 67, 1), sent(1));
		answer(packet(0x80, 0xE0, 0xFF));
		// The third section starts after 2200 + 70000 = 72200 bytes.
		assertArrayEquals(frame(bytes(0x83, 0xE3, 0, 5, 0), slice(72200, 72205)), ask(0x83, 0, 1));
	}

	@Test
	public void sectionEndsWithItsRestThenAnEmptyFrame() throws Exception {
		open(null);
		// Frame 1 carries the rest of motor 0x81's 1200-byte section, 144 bytes from 1056, as 155
		// bytes in 8 pieces.
		assertArrayEquals(frame(bytes(0x81, 0xE3, 1, 144, 0), slice(1056, 1200)), ask(0x81, 1, 8));
		assertArrayEquals(packet(0x81, 0xE3, 2, 0, 0), ask(0x81, 2, 1));
		assertEquals("50%", text(UpgradeActivity.sendFileDialog.findViewById(R.id.mProgressPercent)));
	}

	@Test
	public void requestRepeatsWhenRefusedAndStopsWhenAccepted() throws Exception {
		open(null);
		startUpgrade();
		byte[] request = packet(0x80, 0xE0, 0x93, 0, 1, 0, 3, 2, 1, 1);
		assertArrayEquals(request, sent(1));
		// A refusal, 0x01, brings the same request again.
		answer(packet(0x80, 0xE0, 0x01));
		assertArrayEquals(cat(request, request), sent(2));
		answer(packet(0x80, 0xE0, 0xFF));
		app.gimbal.clearWritten();
		// 2.5 s without a write shows the accepted request is not repeated.
		Thread.sleep(2500);
		assertEquals(0, app.gimbal.written(0).size());
		assertNull(UpgradeActivity.requestTimer);
	}

	@Test
	public void fileWithoutTheMarkerOpensWithUpgradeOff() throws Exception {
		UpgradeActivity.byteF1 = UpgradeActivity.byteF2 = UpgradeActivity.byteF3 = null; // none read yet
		open(new byte[64]);
		assertFalse(screen.findViewById(R.id.btnUpgrade).isEnabled());
		// back on the screen with a version in the trailer that holds a letter
		FileOutputStream out = new FileOutputStream(COPY);
		out.write(cat(new byte[63], bytes(0x0A)));
		out.close();
		controller.pause().resume();
		assertFalse(screen.findViewById(R.id.btnUpgrade).isEnabled());
	}

	@Test
	public void titleThreadEndsWithTheScreen() throws Exception {
		open(null);
		FrameRulesTest.pollsNoMore(controller.destroy().get(), app);
	}

	@After
	public void stopRequests() {
		// requestTimer is static, so a timer left running would keep writing into later tests.
		if (UpgradeActivity.requestTimer != null) {
			UpgradeActivity.requestTimer.cancel();
			UpgradeActivity.requestTimer = null;
		}
		COPY.delete();
	}

	/** From the app's start to the Upgrade screen, with this firmware on the card, or null: the asset's copy. */
	private void open(byte[] firmware) throws Exception {
		// With no firmware given, the deleted file makes the screen write its asset copy, read
		// back below.
		COPY.delete();
		if (firmware != null) {
			FileOutputStream out = new FileOutputStream(COPY);
			out.write(firmware);
			out.close();
		}
		app = new AppStart(Constants.MODE_HGS_BLE1);
		AppStart.tap(app.connect(R.id.btnHgs).findViewById(R.id.gridViewMode), 3);
		AppStart.tap(AppStart.next(MoreActivity.class).findViewById(R.id.listMore), 1);
		controller = AppStart.nextScreen(UpgradeActivity.class);
		screen = controller.get();
		file = firmware != null ? firmware : Files.readAllBytes(COPY.toPath());
		// Waits for the screen's two opening requests, 0x9C and 0x34.
		app.gimbal.written(2);
	}

	private void startUpgrade() {
		app.gimbal.clearWritten();
		screen.findViewById(R.id.btnUpgrade).performClick();
		assertTrue(UpgradeActivity.updateDialog.isShowing());
		UpgradeActivity.updateDialog.findViewById(R.id.btnSure).performClick();
	}

	/** The gimbal asks for frame n of the motor; returns the frame the app sent, joined from its pieces. */
	private byte[] ask(int motor, int n, int pieces) throws Exception {
		app.gimbal.clearWritten();
		// The request carries only the frame number n.
		answer(packet(motor, 0xE3, n));
		return sent(pieces);
	}

	/** The gimbal's packet, in pieces of 20 bytes as the link carries it. */
	private void answer(byte[] packet) {
		// A 24-byte packet goes as 20 bytes, then 4.
		for (int i = 0; i < packet.length; i += 20) {
			app.gimbal.send(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20)));
		}
	}

	private byte[] sent(int pieces) throws Exception {
		for (int i = 0; i < 3 && app.gimbal.written(pieces).size() < pieces; i++) {
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (byte[] piece : app.gimbal.written(pieces)) {
			all.write(piece);
		}
		return all.toByteArray();
	}

	private byte[] slice(int from, int to) {
		return Arrays.copyOfRange(file, from, to);
	}

	private static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low eight bits, so 0xAA or 200 becomes the signed byte with that
			// bit pattern.
			b[i] = (byte) values[i];
		}
		return b;
	}

	private static byte[] cat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** AA 55 L 00 payload C FF, the payload being head then data. */
	private static byte[] frame(byte[] head, byte[] data) {
		byte[] payload = cat(head, data);
		// L is the payload length plus 4, low byte then high, and the frame is six bytes longer
		// than its payload: a 1061-byte payload gives L = 1065, bytes 0x29 0x04, and a 1067-byte
		// frame.
		byte[] b = cat(bytes(0xAA, 0x55, payload.length + 4, (payload.length + 4) >> 8), cat(payload, new byte[2]));
		// C sums every byte from L to the end of the payload, kept to its low eight bits by byte
		// overflow, starting from the zero new byte[2] leaves.
		for (int i = 2; i < b.length - 2; i++) {
			b[b.length - 2] += b[i];
		}
		b[b.length - 1] = (byte) 0xFF;
		return b;
	}
}
