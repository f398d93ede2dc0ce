/*
 * Turns a Bluetooth LE advertisement into an iBeacon by walking its length-prefixed structures
 * until one has type 0xFF, the prefix 4C 00 02 15 and at least 26 bytes.
 */
package com.pelleto.bluetooth.le;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.util.UUID;

public class iBeaconClass {
	public static class iBeacon {
		public String name;
		public String proximityUuid;
		public int major;
		public int minor;
	}

	public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Each structure's first byte counts the bytes after it, so in 02 01 06 1A FF… i goes 0,
		// then 3.
		for (int i = 0; i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xff) + 1) {
			if ((scanRecord[i] & 0xff) >= 26 && i + 26 < scanRecord.length && scanRecord[i + 1] == (byte) 0xff
					&& scanRecord[i + 2] == 0x4c && scanRecord[i + 3] == 0 && scanRecord[i + 4] == 2 && scanRecord[i + 5] == 0x15) {
				ByteBuffer data = ByteBuffer.wrap(scanRecord, i + 6, 20);
				iBeacon beacon = new iBeacon();
				beacon.proximityUuid = new UUID(data.getLong(), data.getLong()).toString().toUpperCase();
				// Masking keeps values unsigned: 0x8001 gives 32769.
				beacon.major = data.getShort() & 0xffff;
				beacon.minor = data.getShort() & 0xffff;
				beacon.name = device.getName();
				return beacon;
			}
		}
		// Null when no structure matches.
		return null;
	}
}
