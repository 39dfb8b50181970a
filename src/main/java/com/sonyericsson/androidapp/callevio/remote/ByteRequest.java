/*
 * A Volley GET request that hands the response body to its listener unchanged as a byte array,
 * with caching decided by the response headers. Subclasses only fix the constructor, so the config
 * and signature downloads share this parsing and delivery.
 */
package com.sonyericsson.androidapp.callevio.remote;

import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;

/**
 * Request whose response body is delivered as raw bytes.
 */
public class ByteRequest extends Request<byte[]> {
	public final Object lock = new Object();
	public final Listener<byte[]> listener;

	public ByteRequest(String url, Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(Request.Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	public final Response<byte[]> parseNetworkResponse(NetworkResponse response) {

		// The body is not decoded, and the listener receives response.data itself;
		// HttpHeaderParser turns the headers into the cache entry.
		byte[] parsed = response.data;
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public final void deliverResponse(byte[] response) {

		Listener<byte[]> listener;
		// Only the read of the listener happens inside the lock, so onResponse runs without
		// holding it. If the listener is null, the body is dropped.
		synchronized (lock) {
			listener = this.listener;
		}
		if (listener != null) {
			listener.onResponse(response);

		}
	}

	@Override
	public String getBodyContentType() {
		return "application/octet-stream";
	}
}
