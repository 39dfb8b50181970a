package com.sonyericsson.androidapp.callevio.remote;

import java.util.Objects;

import r1.m_2;
import r1.p_2;

/**
 * Any network error on the signature request ends the fetch with onFailure.
 */
public final class SignatureErrorListener implements m_2 {
	public final RemoteConfig.RequestCallback callback;

	public SignatureErrorListener(RemoteConfig.RequestCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void c(p_2 error) {
		Objects.toString(error);
		error.getMessage();
		callback.onFailure();
	}
}
