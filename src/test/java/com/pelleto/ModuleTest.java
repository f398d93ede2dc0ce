/*
 * Robolectric tests for the beacon module and the WeChat entry activity, with helpers that Example
 * reuses. scan starts a scan call and feeds each name=hex record to every registered LE scan
 * callback. report then advances the main looper so delayed work runs, and returns what the call
 * received. fromWeixin packs a response as the WeChat SDK sends it and returns the activity intent
 * this produces, which start launches; broadcast shows the first broadcast the app sent.
 */
package com.pelleto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.*;
import android.content.Intent;
import android.os.*;

import com.pelleto.bluetooth.le.XYBeaconBuleTooth;
import com.pelleto.yunxiang.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.HexFormat;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ModuleTest {
	/**
	 * Record bytes up to the end of the 16-byte UUID (25 bytes); tests append major, minor and one
	 * more byte, which the parser needs present.
	 */
	static final String BEACON = "0201061AFF4C000215FDA50693A4E24FB1AFCFC6EB07647825";
	/**
	 * Format arguments are major, minor and the device name, which the module reports as yqq_id.
	 */
	static final String REPORTED = "{\"uuid\":\"FDA50693-A4E2-4FB1-AFCF-C6EB07647825\",\"major\":\"%s\",\"minor\":\"%s\",\"yqq_id\":\"%s\"}";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static BluetoothAdapter adapter() {
		return app().getSystemService(BluetoothManager.class).getAdapter();
	}

	static XYBeaconBuleTooth open() {
		var module = new XYBeaconBuleTooth(new UZWebView(app()));
		module.jsmethod_open(null);
		return module;
	}

	static UZModuleContext scan(XYBeaconBuleTooth module, String timeSeconed, String... beacons) throws Exception {
		UZModuleContext call = new UZModuleContext(new JSONObject().put("timeSeconed", timeSeconed));
		module.jsmethod_scan(call);
		// One device is reused and only its name changes, so report entries differ by name.
		var device = adapter().getRemoteDevice("AA:BB:CC:DD:EE:01");
		for (String beacon : beacons) {
			shadowOf(device).setName(beacon.split("=")[0]);
			for (var callback : shadowOf(adapter()).getLeScanCallbacks())
				callback.onLeScan(device, -60, HexFormat.of().parseHex(beacon.split("=")[1]));
		}
		return call;
	}

	static JSONObject report(UZModuleContext call) {
		// A full day is idled so the module's delayed completion fires whatever timeSeconed was
		// given.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
		return call.result;
	}

	static Intent fromWeixin(BaseResp resp) {
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app().getPackageName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(app(), args);
		// Robolectric records the started activity instead of launching it; this returns that
		// recorded intent.
		return shadowOf(app()).getNextStartedActivity();
	}

	static ActivityController<WXEntryActivity> start(Intent intent) {
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
	}

	static String broadcast() {
		// Throws if nothing was broadcast.
		Intent sent = shadowOf(app()).getBroadcastIntents().get(0);
		return sent + " " + sent.getExtras();
	}

	@Test
	public void openTurnsBluetoothOn() {
		open();
		assertTrue(adapter().isEnabled());
	}

	@Test
	public void scanReportsBeaconsWithTheUuidAfterTimeSeconedAndStops() throws Exception {
		// Only One and Two should be reported: Other has a different UUID, Eddystone has no
		// matching structure, and Cut ends before major and minor.
		UZModuleContext call = scan(open(), "5", "One=" + BEACON + "00010002C5", "Two=" + BEACON + "8001FFFEC5",
				"Other=" + BEACON.replace("FDA5", "0DA5") + "00010002C5", "Eddystone=0201060303AAFE", "Cut=" + BEACON);
		// Nothing is reported 1 ms before the 5 seconds pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
		assertNull(call.result);
		assertEquals(String.format("[" + REPORTED + ", " + REPORTED + "]", 1, 2, "One", 32769, 65534, "Two"), report(call).getString("deviceList"));
		assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void closeStopsTheScan() throws Exception {
		var module = open();
		scan(module, "5");
		module.jsmethod_close(null);
		assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void loginResponseIsBroadcastInTheAppWithItsCodeAndTheActivityFinishes() {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errStr = "ok";
		resp.code = "CODE";
		assertTrue(start(fromWeixin(resp)).get().isFinishing());
		// errCode defaults to 0; type is 1 for a login response and 2 for a share response.
		assertEquals("Intent { act=com.pelleto.yunxiang.weixinshare pkg=com.pelleto.yunxiang (has extras) } Bundle[{errCode=0, msg=ok, code=CODE, type=1}]", broadcast());
	}

	@Test
	public void cancelledShareArrivingOnTopIsBroadcastWithoutCode() {
		// The activity is already running, so newIntent hands it the response as a later intent.
		var onTop = start(new Intent());
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = -2;
		onTop.newIntent(fromWeixin(resp));
		assertTrue(broadcast().endsWith(" Bundle[{errCode=-2, msg=null, type=2}]"));
	}
}
