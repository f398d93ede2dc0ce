/*
 * Scans for Bluetooth LE iBeacons for a fixed time and returns the ones found to the JavaScript
 * caller. jsmethod_open must run first, because it creates the Handler and gets the adapter that
 * scan and close both use. jsmethod_scan starts a scan. mLeScanCallback adds each matching beacon
 * to deviceList. A delayed task sends the whole list through the saved module context in one
 * success call, then stops the scan.
 */
package com.pelleto.bluetooth.le;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XYBeaconBuleTooth extends UZModule {
	private BluetoothAdapter mBluetoothAdapter;
	String uuid = "";
	int timeSeconed = 0;
	private boolean mScanning;
	private Handler mHandler;
	/**
	 * Filled by the scan callback and read by the delayed report. It is emptied whenever a scan
	 * starts or stops.
	 */
	public List<JSONObject> deviceList = new ArrayList<JSONObject>();
	private UZModuleContext mJsCallback;

	public void jsmethod_scan(final UZModuleContext moduleContext) {
		// The value is seconds as a string. "5" gives a delay of 5000 ms. Text that is not a
		// number makes parseInt throw before any scan starts.
		timeSeconed = Integer.parseInt(moduleContext.optString("timeSeconed"));
		this.mJsCallback = moduleContext;
		scanLeDevice(true);
	}

	private void scanLeDevice(final boolean enable) {
		// Cancels any report still pending from an earlier scan, so only one report per scan
		// reaches the caller.
		mHandler.removeCallbacksAndMessages(null);
		deviceList.clear();
		if (enable) {
			// Report the collected beacons and stop scanning after timeSeconed
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject ret = new JSONObject();
						// The list goes in as a single string, such as "[{...},{...}]", not as a
						// JSON array.
						ret.put("deviceList", deviceList.toString());
						mJsCallback.success(ret, true);
					} catch (Exception e) {

					}
					mScanning = false;
					// The scan is stopped only after the result has been sent.
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, timeSeconed * 1000);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	public void jsmethod_open(UZModuleContext moduleContext) {
		// The Handler is bound to the thread that calls open, so the delayed report runs on that
		// thread.
		mHandler = new Handler();
		final BluetoothManager bluetoothManager = (BluetoothManager) this.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.enable();// 打开蓝牙设备
		}
	}

	public void jsmethod_close(UZModuleContext moduleContext) {
		// Stops scanning and drops the pending report. The beacons collected so far are discarded
		// without being sent.
		scanLeDevice(false);
	}

	public XYBeaconBuleTooth(UZWebView webView) {
		super(webView);

	}

	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// A null result means the scan record was not parsed as an iBeacon, and it is ignored.
			iBeaconClass.iBeacon ibeacon = iBeaconClass.fromScanData(device, rssi, scanRecord);

			if (ibeacon != null) {

				// Only beacons with this exact proximity UUID are kept. Repeated sightings of one
				// beacon are each added again.
				if (ibeacon.proximityUuid.equals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825")) {

					JSONObject ret = new JSONObject();
					try {
						ret.put("uuid", ibeacon.proximityUuid);
						// Major and minor are stored as strings, so 10 becomes "10".
						ret.put("major", "" + ibeacon.major);
						ret.put("minor", "" + ibeacon.minor);
						ret.put("yqq_id", "" + ibeacon.name);
						System.out.println(ibeacon.name);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					deviceList.add(ret);
				}

			}
		}
	};

}
