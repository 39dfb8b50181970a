/*
 * Volley HTTP stack that adds JSON Accept and Content-Type headers, a user agent with an app
 * suffix and a decrypted API key to each request, then hands the request to HurlStack. The
 * caller's header map is copied, so the caller's map is not changed.
 */
package app.http.headers;

import com.android.volley.AuthFailureError;

import com.android.volley.toolbox.HurlStack;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.androidapp.callevio.R;
import com.sonyericsson.androidapp.callevio.helper.EncryptionHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;

public final class HeaderInterceptor extends HurlStack {
   public Context context;

   @Override
   public final HttpResponse executeRequest(Request request, Map headers) throws IOException, AuthFailureError {
      // The context field must be set before the first request, because it is used to read and
      // decrypt the key resource.
      Context context = this.context;
      // Copies the caller's headers; the puts below then replace any entries with exactly the same
      // keys.
      HashMap requestHeaders = new HashMap(headers);
      requestHeaders.put("Accept", "application/json");
      requestHeaders.put("Content-Type", "application/json");

      String userAgent = System.getProperty("http.agent");
      // With no system agent, the header is only the suffix, leading space included.
      if (!TextUtils.isEmpty(userAgent)) {
         userAgent = userAgent + " XLJ/7.28.00";
      } else {
         userAgent = " XLJ/7.28.00";
      }

      requestHeaders.put("User-agent", userAgent);
      // The API key resource is stored encrypted and decrypted per request.
      requestHeaders.put("x-api-key", EncryptionHelper.getInstance().decrypt(context, context.getString(R.string.x_api_key)));
      return super.executeRequest(request, requestHeaders);
   }
}
