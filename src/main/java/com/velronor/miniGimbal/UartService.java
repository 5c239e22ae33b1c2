/*
 * The link comes up in a fixed order. connect opens GATT, the connected callback broadcasts and
 * starts discovery, and ProductActivity answers the discovery broadcast by calling
 * enableTXNotification. mBluetoothGatt is the single link that connect, close and both UART
 * helpers share. The writer thread pairs each started write with one release of writeDone from
 * onCharacteristicWrite.
 */
package com.velronor.miniGimbal;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bound service that holds the GATT link to the gimbal's UART service. Frames queued with
 * addMessage are written by one thread, in order, one write at a time; what the gimbal notifies
 * on TX and every change of the link is broadcast to ProductActivity.
 */
public class UartService extends Service implements Constants {

	/** Address of the connected gimbal, null when none. */
	public static String bleAdss;

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	private final LinkedBlockingQueue<DataSendBase> messages = new LinkedBlockingQueue<DataSendBase>();
	/**
	 * Starts with no permits; each completed write adds one, and the writer thread consumes it.
	 */
	private final Semaphore writeDone = new Semaphore(0);
	private Thread looperThread;

	public class LocalBinder extends Binder {
		UartService getService() {
			return UartService.this;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// CONNECTED is broadcast before discovery starts, so DISCOVERED always arrives
				// after it.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
				Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_DATA, characteristic.getValue());
				sendBroadcast(intent);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The permit is released whatever the status, so a failed write still lets the next
			// frame go.
			writeDone.release();
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		if (mBluetoothGatt != null) {
			// The previous link is closed first so that only one GATT client and callback stay
			// active. autoConnect false asks for a direct connection.
			mBluetoothGatt.close();
		}
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return true;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			// The field is nulled so later writes and notification requests see no link and return
			// at once.
			mBluetoothGatt = null;
		}
		bleAdss = null;
	}

	/** The characteristic of the UART service, or null after telling that the gimbal lacks it. */
	private BluetoothGattCharacteristic uartCharacteristic(BluetoothGatt gatt, UUID uuid) {
		BluetoothGattService rxService = gatt.getService(RX_SERVICE_UUID);
		BluetoothGattCharacteristic characteristic = rxService == null ? null : rxService.getCharacteristic(uuid);
		if (characteristic == null) {
			// ProductActivity answers this broadcast with a toast and a disconnect. It is sent on
			// every failed lookup, including each failing write.
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
		}
		return characteristic;
	}

	public void enableTXNotification() {
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattCharacteristic txChar = gatt == null ? null : uartCharacteristic(gatt, TX_CHAR_UUID);
		if (txChar == null) {
			return;
		}
		// Both steps are needed: the local flag routes notifications to onCharacteristicChanged,
		// and the CCCD write asks the gimbal to send them.
		gatt.setCharacteristicNotification(txChar, true);
		BluetoothGattDescriptor descriptor = txChar.getDescriptor(CCCD);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	public boolean writeRXCharacteristic(byte[] value) {
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattCharacteristic rxChar = gatt == null ? null : uartCharacteristic(gatt, RX_CHAR_UUID);
		if (rxChar == null) {
			return false;
		}
		rxChar.setValue(value);
		// Returns false when no write was started, and in that case no callback will release
		// writeDone.
		return gatt.writeCharacteristic(rxChar);
	}

	public void addMessage(DataSendBase message) {
		messages.add(message);
	}

	/** Starts the writing thread unless it runs already; it waits for each write's callback. */
	public synchronized void startLooperThread() {
		// The check runs under the lock and the field is never reset, so only one writer ever
		// exists.
		if (looperThread != null) {
			return;
		}
		looperThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// take blocks while the queue is empty, and a frame whose write was not
						// started is dropped without waiting.
						if (writeRXCharacteristic(messages.take().getUpdateData())) {
							// The wait is at most one second, so a lost callback delays the queue
							// but does not stop it.
							writeDone.tryAcquire(1, TimeUnit.SECONDS);
						}
					}
				} catch (InterruptedException e) {
				}
			}
		});
		// The thread is a daemon, so it never keeps the process alive, and it ends only when
		// interrupted.
		looperThread.setDaemon(true);
		looperThread.start();
	}
}
