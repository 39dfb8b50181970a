package com.sonyericsson.androidapp.callevio.remote;

import r1.m_2;
import r1.n_2;

/**
 * Distinct type for the signature request; it behaves exactly like ByteRequest.
 */
public final class SignatureRequest extends ByteRequest {
	public SignatureRequest(String url, n_2 listener,
			m_2 errorListener) {
		super(url, listener, errorListener);
	}
}
