/*
 * Turns any Volley error on the config download into callback.onFailure and ignores the error's
 * details, so no signature request is made.
 */
package com.sonyericsson.androidapp.callevio.remote;


import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ConfigErrorListener implements Response.ErrorListener {
	public final RemoteConfig.RequestCallback callback;

	public ConfigErrorListener(RemoteConfig.RequestCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onErrorResponse(VolleyError error) {
		callback.onFailure();
	}
}
