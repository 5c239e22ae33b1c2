// Stand-in for the gimbal, a Bluetooth LE device that is not rebuilt, and for the phone's SD card,
// under Robolectric. It advertises a name and address to the app's scan, accepts the app's GATT
// link with the UART service, records every frame the app writes, in order, hands the app the
// packets its caller gives it as TX notifications, and drops the link when told. It has no
// protocol of its own and no replies of its own.
package com.velronor.miniGimbal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GimbalStandIn implements Constants {

	public final String name;
	public final String address;
	private final BluetoothAdapter adapter;
	private final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
	private BluetoothGatt gatt;
	private BluetoothGattCallback appCallback;
	private BluetoothGattCharacteristic tx;

	/** Gives the phone Bluetooth LE and switches it on, lets the app bind its UartService and makes the SD card folder. */
	public GimbalStandIn(String name, String address) {
		this.name = name;
		this.address = address;
		Application app = RuntimeEnvironment.getApplication();
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter).setEnabled(true);
		Intent bind = new Intent(app, UartService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
				Robolectric.setupService(UartService.class).onBind(bind));
		new File("/mnt/sdcard").mkdirs();
	}

	/** Answers every scan the app runs with this gimbal's advertisement. */
	public void advertise() {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			// The RSSI is fixed at -50 and the scan record is empty, while a real advertisement
			// reports the measured signal and carries the advertised data.
			callback.onLeScan(device, -50, new byte[0]);
		}
		idle();
	}

	/** Accepts the link the app opened, with the UART service or, if not, only another one. */
	public void acceptConnection(boolean withUart) {
		List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
		gatt = gatts.get(gatts.size() - 1);
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		BluetoothGattService service;
		if (withUart) {
			service = new BluetoothGattService(RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX_CHAR_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
			tx = new BluetoothGattCharacteristic(TX_CHAR_UUID,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(rx);
			service.addCharacteristic(tx);
			shadowGatt.allowCharacteristicNotification(tx);
		} else {
			service = new BluetoothGattService(DIS_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		}
		shadowGatt.addDiscoverableService(service);
		appCallback = shadowGatt.getGattCallback();
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				appCallback.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				appCallback.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				written.add(c.getValue().clone());
				appCallback.onCharacteristicWrite(g, c, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				appCallback.onDescriptorWrite(g, d, status);
			}
		});
		shadowGatt.notifyConnection(address);
		idle();
	}

	/** Hands the app one packet, as a notification of the TX characteristic. */
	public void send(byte[] packet) {
		tx.setValue(packet);
		// The app gets this on the caller's thread, even if it never enabled notifications through
		// the CCCD; Android calls GATT callbacks on a binder thread, and a device notifies only
		// once the CCCD allows it.
		appCallback.onCharacteristicChanged(gatt, tx);
		idle();
	}

	public void dropLink() {
		shadowOf(gatt).notifyDisconnection(address);
		idle();
	}

	/** Every frame the app has written so far, in order, after waiting until there are count. */
	public List<byte[]> written(int count) throws InterruptedException {
		// This waits at most 200 times 10 ms, about two seconds, then returns what has arrived,
		// which may be fewer than count frames, without failing.
		for (int i = 0; i < 200 && written.size() < count; i++) {
			Thread.sleep(10);
		}
		synchronized (written) {
			return new ArrayList<byte[]>(written);
		}
	}

	public void clearWritten() {
		written.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
