/*
 * Volley HTTP stack that adds a User-agent header to every request, built from the JVM http.agent
 * property with a fixed suffix appended.
 */
package app.webview.ui;

import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;

import com.android.volley.toolbox.HttpResponse;

import com.android.volley.AuthFailureError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;

public final class UserAgentStack extends HurlStack {

    @Override
    public final HttpResponse executeRequest(Request request, Map additionalHeaders) throws IOException, AuthFailureError {
        String userAgent;
        String agent = System.getProperty("http.agent");
        // With no http.agent value, the header is only the suffix, leading space included.
        userAgent = TextUtils.isEmpty(agent) ? " XLJ/7.28.00" : agent + " XLJ/7.28.00";
        // Copying into a new map leaves the caller's map untouched and lets this value replace an
        // existing key of the same spelling.
        HashMap<String, String> headers = new HashMap<String, String>(additionalHeaders);
        headers.put("User-agent", userAgent);
        return super.executeRequest(request, headers);
    }

}
