/*
 * A ByteRequest for the config signature, with no behavior of its own beyond the constructor.
 */
package com.sonyericsson.androidapp.callevio.remote;

import com.android.volley.Response;

public final class SignatureRequest extends ByteRequest {
	public SignatureRequest(String url, Response.Listener<byte[]> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
