/*
 * Holds one shared public static byte-array constant.
 */
package com.sonyericsson.androidapp.callevio.util;

public final class Constants {
  public static final byte[] defaultBytes = new byte[] {51, 52, 53, 54, 55};
}
