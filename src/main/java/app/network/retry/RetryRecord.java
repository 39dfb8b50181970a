/*
 * Mutable data holder; fields start as null or 0 and nothing validates them.
 */
package app.network.retry;

import java.util.ArrayList;

public final class RetryRecord {
   public String title;
   public String subtitle;
   public String summary;
   public String footer;
   public ArrayList entries;
   public long timestamp;
}
