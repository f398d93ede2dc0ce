// Stand-in for the APICloud engine's call context.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
	private final JSONObject params;
	public JSONObject result;

	public UZModuleContext(JSONObject params) {
		this.params = params;
	}

	public String optString(String name) {
		return params.optString(name);
	}

	/**
	 * Only stores the result for tests and ignores delete, unlike the APICloud engine, which
	 * passes the result to the page's script callback.
	 */
	public void success(JSONObject ret, boolean delete) {
		result = ret;
	}
}
