/*
 * Lazily creates one NetworkClient per process and hands it out. getClient locks the singleton, so
 * concurrent first calls build only one client. Later calls return that same client, whatever
 * context they pass.
 */
package app.network.client;

import client.NetworkClient;

import android.content.Context;

public final class ClientHolder {
   public static final ClientHolder instance;
   public NetworkClient client = null;

   static {
      instance = new ClientHolder();
   }

   public static NetworkClient getClient(Context context) {
      NetworkClient result;
      synchronized (instance) {
         if (instance.client == null) {
            Context appContext;
            // The application context is used when there is one, so the long-lived client does not
            // keep a shorter-lived context such as an activity.
            if (context.getApplicationContext() != null) {
               appContext = context.getApplicationContext();
            } else {
               appContext = context;
            }

            instance.client = new NetworkClient(appContext, false);
         }
         result = instance.client;
      }
      return result;
   }
}
