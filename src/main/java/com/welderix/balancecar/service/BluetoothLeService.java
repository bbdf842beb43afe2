/*
 * Wraps one BLE GATT connection inside a bound service. A client gets the service through
 * LocalBinder, calls initialize to obtain the adapter, then calls connect with a device address.
 * GATT callbacks arrive off the main thread and are turned into broadcasts with plain action
 * strings: connected, disconnected, services discovered and data available. The data-available
 * broadcast carries the characteristic bytes under EXTRA_DATA. Writes and notification changes all
 * go through the single mBluetoothGatt, which is replaced on each connect.
 */
package com.welderix.balancecar.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * 蓝牙BLE连接服务: 连接, 发现服务, 写入与通知; 结果以广播发出
 */
public class BluetoothLeService extends Service {
	private final static String TAG = "BluetoothLeService";
	public final static String EXTRA_DATA = "EXTRA_DATA";
	/**
	 * Standard Client Characteristic Configuration descriptor (0x2902). Writing it tells the
	 * remote device to start or stop sending notifications.
	 */
	private final static UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Only the latest connection is kept; connect closes the previous one before replacing it.
	 */
	private BluetoothGatt mBluetoothGatt;
	private final IBinder mBinder = new LocalBinder();
	// 回调来自蓝牙线程, 广播在主线程发出(EventBus的POSTING订阅者因此也在主线程)
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "已连接, 开始发现服务");
				broadcastUpdate("ACTION_GATT_CONNECTED", null);
				// Service discovery starts right after the connected broadcast. Clients should
				// wait for ACTION_GATT_SERVICES_DISCOVERED before calling getSupportedGattServices
				// or using characteristics.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "连接断开");
				broadcastUpdate("ACTION_GATT_DISCONNECTED", null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends no broadcast at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate("ACTION_GATT_SERVICES_DISCOVERED", null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Only notifications and indications reach this method. Read and write results are not
			// broadcast, because those callbacks are not overridden.
			broadcastUpdate("ACTION_DATA_AVAILABLE", characteristic.getValue());
		}
	};

	private void broadcastUpdate(final String action, final byte[] data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(action);
				// Status broadcasts pass null, so they carry no extra.
				if (data != null) {
					intent.putExtra(EXTRA_DATA, data);
				}
				sendBroadcast(intent);
			}
		});
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		// Returns false when the device has no Bluetooth support. connect keeps returning false
		// until this call succeeds.
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		// Requires a successful initialize. A true result only means the connection attempt
		// started; the outcome arrives later as a broadcast.
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// autoConnect is false, so this makes a direct connection attempt to the given address.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		return true;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			// Only disconnects. The GATT object is kept and is closed on the next connect.
			mBluetoothGatt.disconnect();
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			// Sends whatever value the caller has already set on the characteristic.
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null) {
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
		// A characteristic without this descriptor is enabled only locally, and no descriptor
		// write is made.
		if (descriptor != null) {
			descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) {
			// Returns null before the first connect. After that it returns the list from the last
			// discovery.
			return null;
		}
		return mBluetoothGatt.getServices();
	}
}
