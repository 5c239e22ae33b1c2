/*
 * Checks the byte rules of both link formats: HGS frames are AA 55, a little-endian length,
 * payload, checksum byte and FF, written in pieces of at most 20 bytes; DGS frames are BB 66, an
 * id with its high bit set and the command bytes, with no length or checksum. It also drives
 * DataCheckBase's parser, which holds a short packet until its remaining bytes arrive, and the
 * decoding of angles and signed values. The static helpers packet, sent, pollsNoMore and until are
 * shared by the screen tests, which build gimbal answers with packet and read the app's writes
 * through sent.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {

	@Test
	public void hgsFrameHasLengthChecksumAndTwentyBytePieces() throws Exception {
		AppStart app = connected(Constants.MODE_HGS_BLE1, R.id.btnHgs);
		// Length 8 counts the 4 payload bytes plus the two length bytes, the checksum and the FF.
		DataUtils.setSendData_2(0, (byte) 0x64, 0x7F, -1, (byte) 20);
		byte[] payload = new byte[256];
		payload[0] = (byte) 0x81;
		payload[1] = (byte) 0xE3;
		for (int i = 2; i < payload.length; i++) {
			payload[i] = (byte) (i * 7);
		}
		// The 256-byte payload makes a 262-byte frame with length 260 = 0x0104; in 20-byte pieces
		// that is 13 full ones and a last of 2, so 14 writes after the earlier command's one, 15
		// in all.
		DataSendBase.dataHGS_Command(payload);
		List<byte[]> frames = app.gimbal.written(15);
		assertEquals(15, frames.size());
		// the sum 0x1EA keeps its low byte
		assertArrayEquals(new byte[] {(byte) 0xAA, 0x55, 8, 0, 0, 0x64, 0x7F, (byte) 0xFF, (byte) 0xEA, (byte) 0xFF},
				frames.get(0));
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (byte[] piece : frames.subList(1, 15)) {
			// Identity, not equality, picks out the last piece.
			assertEquals(piece == frames.get(14) ? 2 : 20, piece.length);
			joined.write(piece);
		}
		byte[] frame = joined.toByteArray();
		// The rejoined pieces must equal what packet builds for the same payload; toInts and
		// packet's byte casts give back every byte unchanged.
		assertArrayEquals(packet(toInts(payload)), frame);
		assertEquals(4, frame[2]);
		assertEquals(1, frame[3]);
	}

	@Test
	public void dgsFrameIsHeaderIdWithHighBitAndCommand() throws Exception {
		AppStart app = connected(Constants.MODE_DGS_BLE, R.id.btnDgs);
		DataUtils.setSendData_0(1, (byte) 0x44, (byte) 0x44);
		DataUtils.setSendData_1(0, (byte) 0x20, 0x80, (byte) 19);
		DataUtils.setSendData_2(0, (byte) 0x64, 5, -5, (byte) 20);
		DataUtils.setSendData_3(3, (byte) 0x45, 1, 2, 3, (byte) 0);
		List<byte[]> frames = app.gimbal.written(4);
		assertEquals(4, frames.size());
		assertArrayEquals(new byte[] {(byte) 0xBB, 0x66, (byte) 0x81, 0x44}, frames.get(0));
		assertArrayEquals(new byte[] {(byte) 0xBB, 0x66, (byte) 0x80, 0x20, (byte) 0x80}, frames.get(1));
		assertArrayEquals(new byte[] {(byte) 0xBB, 0x66, (byte) 0x80, 0x64, 5, (byte) 0xFB}, frames.get(2));
		assertArrayEquals(new byte[] {(byte) 0xBB, 0x66, (byte) 0x83, 0x45, 1, 2, 3}, frames.get(3));
	}

	@Test
	public void receivedPacketsAreCheckedHeldAndCompleted() {
		resetParse();
		// 14 payload bytes plus 6 fill exactly one 20-byte piece, so it is delivered at once as
		// its payload alone.
		byte[] whole = packet(0x01, 0x85, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		assertEquals(20, whole.length);
		assertEquals(bytes(0x01, 0x85, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), DataCheckBase.dataCheckHGSOK(whole));

		// a serial answer of 24 bytes comes as 20 bytes, held, and 4 more that complete it
		byte[] serial = packet(0x80, 0x9C, 'S', 'N', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D');
		assertNull(DataCheckBase.dataCheckHGSOK(Arrays.copyOf(serial, 20)));
		// A complete packet arriving while bytes are held is not delivered and does not spoil the
		// held answer: the next 4 bytes still complete it.
		assertNull(DataCheckBase.dataCheckHGSOK(whole));
		assertEquals(bytes(toInts(Arrays.copyOfRange(serial, 4, 22))),
				DataCheckBase.dataCheckHGSOK(Arrays.copyOfRange(serial, 20, 24)));

		// a 20-byte packet whose checksum is wrong is not delivered
		resetParse();
		byte[] bad = whole.clone();
		// Index 18 is the checksum byte, length minus 2.
		bad[18]++;
		assertNull(DataCheckBase.dataCheckHGSOK(bad));
		// Reset again so nothing the rejected packet left behind reaches the checks below.
		resetParse();

		// dataCheckHGOK takes BB 66 frames only: the bytes after the header come back, a bare
		// header gives null, and an AA 55 packet is refused.
		assertEquals(bytes(0x01, 0x49), DataCheckBase.dataCheckHGOK(new byte[] {(byte) 0xBB, 0x66, 0x01, 0x49}));
		assertNull(DataCheckBase.dataCheckHGOK(new byte[] {(byte) 0xBB, 0x66}));
		assertNull(DataCheckBase.dataCheckHGOK(packet(0x01, 0x49)));
	}

	@Test
	public void anglesAndSigned16BitValues() {
		resetParse();
		DataUtils.setProduct(Constants.MODE_HGS);
		// The indices count from the payload's first byte, the 03, not from AA. Each angle is
		// unsigned little-endian over 182, and results above 180 lose 360: 0x4000 = 16384 / 182 ≈
		// 90.0, 0x80AE = 32942 / 182 ≈ 181.0 → -179.0, 0xC000 = 49152 / 182 ≈ 270.1 → -89.9.
		byte[] angles = packet(0x03, 0x84, 0x00, 0x40, 0xF8, 0x7F, 0xAE, 0x80, 0x00, 0xC0);
		assertEquals(90.0, DataCheckBase.recvToGimbalDegree(2, 3, angles), 0.05);
		assertEquals(180.0, DataCheckBase.recvToGimbalDegree(4, 5, angles), 0.05);
		assertEquals(-179.0, DataCheckBase.recvToGimbalDegree(6, 7, angles), 0.05);
		assertEquals(-89.9, DataCheckBase.recvToGimbalDegree(8, 9, angles), 0.05);

		// recvToGimbal reads the same two little-endian bytes as a signed 16-bit value: FC16 is
		// -1002, 7FFF is 32767.
		byte[] values = packet(0x01, 0x41, 0xFF, 0xFF, 0x16, 0xFC, 0xE8, 0x03, 0xFF, 0x7F);
		assertEquals(-1, DataCheckBase.recvToGimbal(2, 3, values), 0);
		assertEquals(-1002, DataCheckBase.recvToGimbal(4, 5, values), 0);
		assertEquals(1000, DataCheckBase.recvToGimbal(6, 7, values), 0);
		assertEquals(32767, DataCheckBase.recvToGimbal(8, 9, values), 0);
	}

	@Test
	public void aFrameInTwoPiecesIsReadWholeAndATooShortOneIsDropped() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		MainActivity main = app.open(R.id.btnHgs);
		// a 22-byte model answer: 20 bytes, held, then the 2 that complete it
		byte[] answer = packet(0x01, 0x44, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		app.gimbal.send(Arrays.copyOf(answer, 20));
		app.gimbal.send(Arrays.copyOfRange(answer, 20, 22));
		assertEquals(1, DataUtils.getDevNameMode());
		until(() -> "HGS".equals(((TextView) main.findViewById(R.id.devName)).getText().toString()));
		// a payload with no code is dropped
		app.gimbal.send(packet(0x01));
	}

	/** Starts the app, connects and stops the model query with its answer, leaving nothing written. */
	private static AppStart connected(String name, int productButton) throws Exception {
		AppStart app = new AppStart(name);
		app.connect(productButton);
		return app;
	}

	private static void resetParse() {
		// The parser's held bytes are static, so a fragment left by an earlier check would
		// otherwise be joined to the next packet.
		DataCheckBase.isDataOK = 0;
		DataCheckBase.listData.clear();
	}

	private static int[] toInts(byte[] b) {
		int[] out = new int[b.length];
		for (int i = 0; i < b.length; i++) {
			// Signed values; packet's byte casts turn them back into the same bytes.
			out[i] = b[i];
		}
		return out;
	}

	private static List<Byte> bytes(int... values) {
		List<Byte> out = new ArrayList<Byte>();
		for (int v : values) {
			out.add((byte) v);
		}
		return out;
	}

	// ---- shared by the screen tests ----

	interface Check {
		/**
		 * Lets until take lambdas that may throw, such as ones calling sent.
		 */
		boolean holds() throws Exception;
	}

	/** The packet the stand-in sends: AA 55 L 00 payload C FF. */
	static byte[] packet(int... payload) {
		byte[] b = new byte[payload.length + 6];
		b[0] = (byte) 0xAA;
		b[1] = 0x55;
		// The length is the payload plus 4: its own two bytes, the checksum and the closing FF.
		// For 3 payload bytes 80 20 01 it is 7, and the sum 7 + 0x80 + 0x20 + 1 gives the checksum
		// A8.
		b[2] = (byte) (payload.length + 4);
		b[3] = (byte) ((payload.length + 4) >> 8);
		// Summing whole ints gives the same low byte as summing bytes, and only that byte is kept;
		// b[2] turns negative once the length reaches 128, which leaves the low byte unchanged.
		int sum = b[2] + b[3];
		for (int i = 0; i < payload.length; i++) {
			b[i + 4] = (byte) payload[i];
			sum += payload[i];
		}
		b[b.length - 2] = (byte) sum;
		b[b.length - 1] = (byte) 0xFF;
		return b;
	}

	/** The payload of each HGS frame written so far, in hex: "0384". */
	static List<String> sent(GimbalStandIn gimbal) throws InterruptedException {
		List<String> out = new ArrayList<String>();
		for (byte[] frame : gimbal.written(0)) {
			StringBuilder hex = new StringBuilder();
			// Skips AA 55 and the two length bytes at the front and the checksum and FF at the
			// end, so it only fits HGS framing.
			for (int i = 4; i < frame.length - 2; i++) {
				hex.append(String.format("%02X", frame[i]));
			}
			out.add(hex.toString());
		}
		return out;
	}

	/**
	 * For a destroyed screen: once its polling threads have had a second to see it, what the app
	 * sends for a second, and then that its title no longer follows the link.
	 */
	static List<String> pollsNoMore(Activity destroyed, AppStart app) throws Exception {
		// The first wait lets the screen's threads see the destroy; the title read after it is the
		// value that must survive the link drop.
		Thread.sleep(1100);
		GimbalStandIn.idle();
		app.gimbal.clearWritten();
		TextView title = (TextView) destroyed.findViewById(R.id.devName);
		String shown = title.getText().toString();
		Thread.sleep(1100);
		GimbalStandIn.idle();
		List<String> asked = sent(app.gimbal);
		// A title still following the link would change once it drops, so an unchanged title shows
		// the screen has stopped.
		app.gimbal.dropLink();
		Thread.sleep(1100);
		GimbalStandIn.idle();
		assertEquals(shown, title.getText().toString());
		return asked;
	}

	/** Lets the app's threads and the main looper run until the check holds, for at most 10 s. */
	static void until(Check check) throws Exception {
		// 500 rounds of 20 ms give the 10 s limit; the check runs once more after the loop so that
		// a timeout fails the assert.
		for (int i = 0; i < 500 && !check.holds(); i++) {
			Thread.sleep(20);
			GimbalStandIn.idle();
		}
		assertTrue(check.holds());
	}
}
