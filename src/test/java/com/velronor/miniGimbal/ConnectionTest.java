/*
 * Runs the connection path end to end through AppStart. It covers scan filtering by product, the
 * UART check, the link state kept in DataUtils and UartService, and the main screen's model query
 * and its answer. It also covers reconnection and how a long command is split into written pieces.
 */
package com.velronor.miniGimbal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.velronor.GimbalSetting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Test
	public void connectsSendsReceivesAndDrops() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE1);
		MainActivity main = app.open(R.id.btnHgs);

		assertEquals(Constants.UART_PROFILE_CONNECTED, DataUtils.getmState());
		// The stored name is the one the tapped gimbal advertised.
		assertEquals(Constants.MODE_HGS_BLE1, DataUtils.getDevName());
		assertEquals(AppStart.ADDRESS, UartService.bleAdss);
		main.titleRunnable();
		assertEquals(Constants.MODE_HGS_BLE1, ((TextView) main.findViewById(R.id.devName)).getText().toString());

		// the main screen's model query reaches the gimbal, and its answer reaches the screen
		List<byte[]> frames = app.gimbal.written(1);
		assertArrayEquals(new byte[] {(byte) 0xAA, 0x55, 6, 0, 1, 0x44, 0x4B, (byte) 0xFF}, frames.get(0));
		app.gimbal.send(new byte[] {(byte) 0xAA, 0x55, 7, 0, 1, 0x44, 1, 0x4D, (byte) 0xFF});
		// The receiver set the name mode to 0 on connect, and the answer sets it to 1.
		assertEquals(1, DataUtils.getDevNameMode());

		app.gimbal.dropLink();
		// Dropping the link runs the DISCONNECTED branch, which sets the state and closes the
		// service, clearing bleAdss.
		assertEquals(Constants.UART_PROFILE_DISCONNECTED, DataUtils.getmState());
		assertNull(UartService.bleAdss);
		main.titleRunnable();
		assertEquals("disconnect", ((TextView) main.findViewById(R.id.devName)).getText().toString());

		// connecting again, the main screen asks the model again
		app.gimbal.clearWritten();
		app.open(R.id.btnHgs);
		// A second connect sends the same query frame, byte for byte.
		assertArrayEquals(frames.get(0), app.gimbal.written(1).get(0));
	}

	@Test
	public void otherModelIsNotListed() {
		AppStart app = new AppStart(Constants.MODE_DGS_BLE);
		ListView list = app.scan(R.id.btnHgs);
		// A gimbal advertising MODE_DGS_BLE does not pass the btnHgs filter.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void gimbalWithoutUartIsNotSupported() {
		AppStart app = new AppStart(Constants.MODE_DGS_BLE);
		ListView list = app.scan(R.id.btnDgs);
		assertEquals(1, list.getAdapter().getCount());
		AppStart.tap(list, 0);
		app.gimbal.acceptConnection(false);
		// After discovery, enableTXNotification finds no UART characteristic, so the service
		// broadcasts DEVICE_DOES_NOT_SUPPORT_UART and ProductActivity shows this toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("does not support UART"));
	}

	@Test
	public void longCommandArrivesAsItsPiecesInOrder() throws Exception {
		AppStart app = new AppStart(Constants.MODE_HGS_BLE2);
		app.connect(R.id.btnHgs);
		app.gimbal.clearWritten();
		byte[] payload = new byte[20];
		payload[0] = (byte) 0x80;
		payload[1] = (byte) 0xE3;
		for (int i = 2; i < payload.length; i++) {
			payload[i] = (byte) i;
		}
		DataSendBase.dataHGS_Command(payload);
		// The frame goes out as pieces of 20 and 6 bytes. Payload byte 2 sitting at index 6 of the
		// first piece puts four bytes ahead of the payload. The second piece therefore starts at
		// payload byte 16 and ends with 0xFF.
		List<byte[]> frames = app.gimbal.written(2);
		assertEquals(2, frames.size());
		assertEquals(20, frames.get(0).length);
		assertEquals(6, frames.get(1).length);
		assertEquals((byte) 0xAA, frames.get(0)[0]);
		assertEquals(2, frames.get(0)[6]);
		assertEquals(16, frames.get(1)[0]);
		assertEquals((byte) 0xFF, frames.get(1)[5]);
	}
}
