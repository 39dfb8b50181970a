/*
 * Static key tables: pushKeyMap renames two incoming keys, and deeplinkKeys lists three keys in a
 * shared, mutable list.
 */
package app.push.config;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;

public abstract class PushConfig {
   /**
    * Declared as Object, so callers must cast it to Map; Kotlin's mapOf returns a read-only map.
    */
   public static final Object pushKeyMap = MapsKt.mapOf(new Pair("adb_m_id", "pushmessageid"), new Pair("NOTIFICATION_IDENTIFIER", "notificationid"));
   public static final ArrayList deeplinkKeys;

   static {
      deeplinkKeys = CollectionsKt.arrayListOf(new String[]{"a.deeplink.id", "at_preview_token", "at_preview_endpoint"});
   }
}
