/*
 * Scan results, filtered by the chosen product's advertised names, fill two parallel lists. The
 * tapped entry's address goes to the bound UartService. The service's broadcasts come back through
 * one receiver, which stores the link state in DataUtils, opens MainActivity on connect and passes
 * received bytes to DataCheckBase. The chosen product and the service reference are static fields
 * that other screens read. onCreate either sets up everything or finishes early, and onDestroy
 * mirrors that choice.
 */
package com.velronor.miniGimbal;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velronor.GimbalSetting.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launcher: pick the product, scan for its gimbals and connect to one. It binds UartService and
 * turns the service's broadcasts into the connection state and the received packets; it stays
 * under the other screens, which come back to it with REORDER_TO_FRONT.
 */
public class ProductActivity extends Activity implements Constants {

	/**
	 * These are static so other screens can reach them. mService is null until the binding
	 * completes and again after onDestroy.
	 */
	public static String product;
	public static UartService mService;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Holds the names a scanned device must advertise to be listed. It is empty until a product is
	 * chosen and is replaced by a fixed-size list on each choice.
	 */
	private List<String> advertisedNames = new ArrayList<String>();
	/**
	 * This list runs parallel to deviceAdapter: entry i of both is the same gimbal, so a list
	 * position indexes this list directly.
	 */
	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private ArrayAdapter<String> deviceAdapter;
	/**
	 * The tapped device is kept so the receiver can read its name and address when the connection
	 * broadcast arrives.
	 */
	private BluetoothDevice connectingDevice;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mService = ((UartService.LocalBinder) rawBinder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The work is moved to the main thread, where the lists and the adapter are changed
			// everywhere else.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A gimbal is listed once however many advertisements it sends, because
					// BluetoothDevice equality compares addresses.
					if (advertisedNames.contains(device.getName()) && !devices.contains(device)) {
						devices.add(device);
						deviceAdapter.add(device.getName() + "\n" + device.getAddress());
					}
				}
			});
		}
	};

	private final BroadcastReceiver uartStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Link state, name and address are stored before MainActivity starts, so the new
			// screen sees the connected gimbal. The name mode goes back to 0 on every connect.
			if (ACTION_GATT_CONNECTED.equals(action)) {
				DataUtils.setmState(UART_PROFILE_CONNECTED);
				DataUtils.setDevName(connectingDevice.getName());
				DataUtils.setConnectDev(connectingDevice.getAddress());
				DataUtils.setDevNameMode(0);
				UartService.bleAdss = connectingDevice.getAddress();
				startActivity(new Intent(ProductActivity.this, MainActivity.class));
			} else if (ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
				// The services are known only at this point, so notifications on TX are enabled
				// here and not on connect.
				mService.enableTXNotification();
			} else if (ACTION_DATA_AVAILABLE.equals(action)) {
				DataCheckBase.updateReceivedDataHG(intent.getByteArrayExtra(EXTRA_DATA));
			} else if (ACTION_GATT_DISCONNECTED.equals(action)) {
				DataUtils.setmState(UART_PROFILE_DISCONNECTED);
				mService.close();
			} else if (DEVICE_DOES_NOT_SUPPORT_UART.equals(action)) {
				Toast.makeText(ProductActivity.this, "The device does not support UART", Toast.LENGTH_SHORT).show();
				// Disconnecting later brings the DISCONNECTED broadcast, and that branch closes
				// the link.
				mService.disconnect();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		// Without BLE support or an adapter, the screen finishes before binding or registering
		// anything.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || mBluetoothAdapter == null) {
			Toast.makeText(this, "Bluetooth LE is not supported", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		bindService(new Intent(this, UartService.class), mServiceConnection, BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED);
		filter.addAction(ACTION_GATT_DISCONNECTED);
		filter.addAction(ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ACTION_DATA_AVAILABLE);
		filter.addAction(DEVICE_DOES_NOT_SUPPORT_UART);
		registerReceiver(uartStatusChangeReceiver, filter);

		deviceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lvDevices = (ListView) findViewById(R.id.lvDevices);
		lvDevices.setAdapter(deviceAdapter);
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Scanning stops before the connect call. The position is valid in devices because
				// that list is parallel to the adapter.
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				connectingDevice = devices.get(position);
				mService.connect(connectingDevice.getAddress());
			}
		});

		findViewById(R.id.btnHgs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseProduct(MODE_HGS, MODE_HGS_BLE1, MODE_HGS_BLE2);
			}
		});
		findViewById(R.id.btnDgs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseProduct(MODE_DGS, MODE_DGS_BLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	/** Sets the product and lists, from a new scan, the gimbals advertising one of its names. */
	private void chooseProduct(String mode, String... names) {
		product = mode;
		DataUtils.setProduct(mode);
		advertisedNames = Arrays.asList(names);
		// The scan restarts with the new filter on emptied lists. For example, after btnHgs only
		// gimbals advertising MODE_HGS_BLE1 or MODE_HGS_BLE2 are added.
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		devices.clear();
		deviceAdapter.clear();
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the early return in onCreate, where nothing was registered or bound;
		// unregistering a receiver that was never registered would throw.
		if (mBluetoothAdapter == null) {
			return;
		}
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		unregisterReceiver(uartStatusChangeReceiver);
		unbindService(mServiceConnection);
		mService = null;
	}
}
