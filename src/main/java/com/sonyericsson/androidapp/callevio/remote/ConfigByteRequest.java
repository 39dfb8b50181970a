package com.sonyericsson.androidapp.callevio.remote;

import r1.m_2;
import r1.n_2;

/**
 * Distinct type for the config body request; it behaves exactly like ByteRequest.
 */
public final class ConfigByteRequest extends ByteRequest {
	public ConfigByteRequest(String url, n_2 listener,
			m_2 errorListener) {
		super(url, listener, errorListener);
	}
}
