/*
 * A ByteRequest for the config body, with no behavior of its own beyond the constructor.
 */
package com.sonyericsson.androidapp.callevio.remote;

import com.android.volley.Response;

public final class ConfigByteRequest extends ByteRequest {
	public ConfigByteRequest(String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
