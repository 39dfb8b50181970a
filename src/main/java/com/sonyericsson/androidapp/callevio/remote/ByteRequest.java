package com.sonyericsson.androidapp.callevio.remote;

import G0.u_2;

import r1.h;
import r1.k_2;
import r1.m_2;
import r1.n_2;

/**
 * Request whose response body is delivered as raw bytes.
 */
public class ByteRequest extends k_2 {
	public final Object lock = new Object();
	public final n_2 listener;

	public ByteRequest(String url, n_2 listener, m_2 errorListener) {
		super(0, url, errorListener);
		this.listener = listener;
	}

	@Override
	public final G3.n_2 i(h response) {

		byte[] parsed = response.b;
		return new G3.n_2(parsed,
				u_2.T(response));
	}

	@Override
	public final void c(Object data) {
		byte[] response = (byte[]) data;

		n_2 listener;
		// The listener is read under the lock and then called outside it, so the callback never
		// runs while the lock is held.
		synchronized (lock) {
			listener = this.listener;
		}
		if (listener != null) {
			listener.c(response);

		}
	}

	@Override
	public String getBodyContentType() {
		return "application/octet-stream";
	}
}
