/*
 * Last step of the config fetch: verifies the downloaded signature against the saved config bytes.
 * Only if verification succeeds does it parse those bytes as JSON into a ConfigModel and pass it
 * to onSuccess. Every other outcome calls onFailure, including a null signature, a caught
 * verification exception or malformed JSON.
 */
package com.sonyericsson.androidapp.callevio.remote;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sonyericsson.androidapp.callevio.model.ConfigModel;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import com.android.volley.Response;

public final class SignatureVerifyListener implements Response.Listener<byte[]> {
	public final RemoteConfigImplVolley remoteConfig;
	public final RemoteConfig.RequestCallback callback;

	public SignatureVerifyListener(RemoteConfigImplVolley remoteConfig,
			RemoteConfig.RequestCallback callback) {
		this.remoteConfig = remoteConfig;
		this.callback = callback;
	}

	@Override
	public final void onResponse(byte[] response) {
		if (response == null) {
			callback.onFailure();
			return;
		}


		// The config is only accepted when its signature matches the bundled public key.
		boolean verify = false;
		try {
			// Uses RSA-PSS with SHA-256 over the whole body in configBytes, and the response bytes
			// are the signature itself. Any of the caught exceptions leaves verify false.
			Signature signature = Signature.getInstance("SHA256withRSA/PSS");
			PublicKey publicKey = remoteConfig.loadPublicKey();
			signature.initVerify(publicKey);
			signature.update(remoteConfig.configBytes);
			verify = signature.verify(response);
		} catch (NoSuchAlgorithmException | InvalidKeyException
				| SignatureException ignored) {
		}

		if (verify) {
			try {
				Gson gson = new Gson();
				// The body is decoded as UTF-8 whatever the response headers say, then mapped onto
				// ConfigModel by Gson.
				ConfigModel model = gson.fromJson(new String(remoteConfig.configBytes, StandardCharsets.UTF_8), ConfigModel.class);
				callback.onSuccess(model);

			} catch (JsonSyntaxException e) {
				callback.onFailure();
			}
		} else {
			callback.onFailure();
		}
	}
}
