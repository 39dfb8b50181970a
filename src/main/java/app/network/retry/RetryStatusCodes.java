/*
 * Lists three HTTP statuses, 408, 504 and 503, stored as boxed Integers.
 */
package app.network.retry;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class RetryStatusCodes {
   public static final ArrayList retryableStatusCodes = new ArrayList(Arrays.asList(408, 504, 503));
}
