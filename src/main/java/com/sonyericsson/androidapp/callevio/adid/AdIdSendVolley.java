/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.sonyericsson.androidapp.callevio.adid;

public class AdIdSendVolley {

}
