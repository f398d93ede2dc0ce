/*
 * Manual runs configured by system properties: scan prints the module's report for comma-separated
 * name=hex beacons; weixin feeds a login response built from wx.* properties to the entry activity
 * and prints the outcome.
 */
package com.pelleto;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;

public class Example extends ModuleTest {
	@Test
	public void scan() throws Exception {
		var module = open();
		System.out.println(report(scan(module, System.getProperty("timeSeconed"), System.getProperty("beacons").split(","))));
		module.jsmethod_close(null);
	}

	@Test
	public void weixin() {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = Integer.getInteger("wx.errCode");
		resp.errStr = System.getProperty("wx.errStr");
		resp.code = System.getProperty("wx.code");
		System.out.println("finished: " + start(fromWeixin(resp)).get().isFinishing() + ", " + broadcast());
	}
}
