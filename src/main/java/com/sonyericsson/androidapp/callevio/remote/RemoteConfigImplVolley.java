/*
 * Fetches a remote config and checks its RSA signature before handing it over, using the app's
 * shared Volley queue. fetchConfig queues the config download. ConfigBodyListener then saves the
 * body in configBytes and queues the signature download. SignatureVerifyListener verifies the
 * signature with loadPublicKey and parses the body. Every step reports to the same RequestCallback
 * that was passed to fetchConfig.
 */
package com.sonyericsson.androidapp.callevio.remote;

import android.content.Context;
import android.util.Base64;

import com.sonyericsson.androidapp.callevio.helper.VolleyHelper;
import com.sonyericsson.androidapp.callevio.util.AssetsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

public class RemoteConfigImplVolley implements RemoteConfig {
	public final RequestQueue requestQueue;
	public final Context context;
	/**
	 * Written by ConfigBodyListener and read by SignatureVerifyListener. It holds the most recent
	 * config body and stays null until one arrives.
	 */
	public byte[] configBytes;

	public RemoteConfigImplVolley(Context context) {
		this.context = context;

		requestQueue = VolleyHelper.getInstance(context).getRequestQueue();
	}

	/**
	 * Downloads the config; its signature is fetched and checked afterwards.
	 */
	public final void fetchConfig(RequestCallback callback) {
		AssetsUtil.DomainInfo domainInfo = AssetsUtil.getDomainInfo(context);

        // The URL is the config domain plus the config path, both taken from
        // AssetsUtil.DomainInfo.
        String url = domainInfo.getConfigDomainUrl() + domainInfo.getConfigPath();
        ByteRequest request = new ConfigByteRequest(url,
                new ConfigBodyListener(this, callback),
                new ConfigErrorListener(callback));
		// Uses the same retry policy as the signature request: a 3000 ms timeout, 5 retries and no
		// backoff growth.
		request.setRetryPolicy(new DefaultRetryPolicy(3000, 5, 0.0f));
		requestQueue.add(request);
	}

	public final PublicKey loadPublicKey() {

		try {
			InputStream inputStream = context.getAssets().open("xlSettings_public.pem");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			String publicKeyPem = new String(buffer, Charset.defaultCharset());

			// Strips the PEM header, the line separators and the footer so that only the Base64
			// body remains; this body decodes to the X.509 key bytes for the RSA KeyFactory.
			publicKeyPem = publicKeyPem.replace("-----BEGIN PUBLIC KEY-----", "");
			publicKeyPem = publicKeyPem.replaceAll(System.lineSeparator(), "");
			publicKeyPem = publicKeyPem.replace("-----END PUBLIC KEY-----", "");

			byte[] encodedKey = Base64.decode(publicKeyPem, Base64.DEFAULT);

			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encodedKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(x509KeySpec);

		} catch (IOException | NoSuchAlgorithmException | InvalidKeySpecException ignored) {
		}

		// Reached on any read, algorithm or key-spec failure, so callers get null instead of an
		// exception.
		return null;
	}
}
