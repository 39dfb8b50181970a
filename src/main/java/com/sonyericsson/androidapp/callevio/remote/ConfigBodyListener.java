/*
 * Second step of the config fetch: once the config body arrives, stores it on the shared
 * RemoteConfigImplVolley and queues a request for its signature. A successful signature result
 * goes to SignatureVerifyListener, and failures go to the callback.
 */
package com.sonyericsson.androidapp.callevio.remote;

import com.sonyericsson.androidapp.callevio.util.AssetsUtil;


import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

public final class ConfigBodyListener implements Response.Listener<byte[]> {
	public final RemoteConfigImplVolley remoteConfig;
	public final RemoteConfig.RequestCallback callback;

	public ConfigBodyListener(RemoteConfigImplVolley remoteConfig,
			RemoteConfig.RequestCallback callback) {
		this.remoteConfig = remoteConfig;
		this.callback = callback;
	}

	@Override
	public final void onResponse(byte[] response) {
		// A null body ends the fetch with onFailure, and no signature request is made.
		if (response == null) {
			callback.onFailure();
			return;
		}

		// Keep the body so the signature listener can verify it.
		remoteConfig.configBytes = response;

		AssetsUtil.DomainInfo domainInfo = AssetsUtil.getDomainInfo(remoteConfig.context);

		String url = domainInfo.getConfigDomainUrl() +
				domainInfo.getSignaturePath();

		SignatureRequest request = new SignatureRequest(url,
				new SignatureVerifyListener(remoteConfig, callback),
				new SignatureErrorListener(callback));
		// Sets a 3000 ms initial timeout, up to 5 retries and a backoff multiplier of 0, the same
		// as the config request.
		request.setRetryPolicy(new DefaultRetryPolicy(3000, 5, 0.0f));

		// The request is queued only after configBytes has been set above, because the verifier
		// reads that field when the signature arrives.
		remoteConfig.requestQueue.add(request);
	}
}
