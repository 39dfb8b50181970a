/*
 * Callback contract for a config fetch: onSuccess receives the parsed model, and onFailure reports
 * a failed step.
 */
package com.sonyericsson.androidapp.callevio.remote;

import com.sonyericsson.androidapp.callevio.model.ConfigModel;

public interface RemoteConfig {
	interface RequestCallback {
		void onSuccess(ConfigModel configModel);

		void onFailure();
	}
}
