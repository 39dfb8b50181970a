/*
 * Declares an empty final class with no members or behavior.
 */
package com.sonyericsson.androidapp.callevio.util;

public final class LogUtil {
}
