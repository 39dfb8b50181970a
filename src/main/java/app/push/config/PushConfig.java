package app.push.config;

import tuples.Pair;

import collections.ListUtils;
import collections.MapUtils;

import java.util.ArrayList;

public abstract class PushConfig {
   /**
    * Each pair maps its first key to its second, e.g. adb_m_id to pushmessageid.
    */
   public static final Object pushKeyMap = MapUtils.mapOf(new Pair("adb_m_id", "pushmessageid"), new Pair("NOTIFICATION_IDENTIFIER", "notificationid"));
   public static final ArrayList deeplinkKeys;

   static {
      deeplinkKeys = ListUtils.arrayListOf(new String[]{"a.deeplink.id", "at_preview_token", "at_preview_endpoint"});
   }
}
