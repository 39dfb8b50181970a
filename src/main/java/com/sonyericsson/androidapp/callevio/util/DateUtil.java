package com.sonyericsson.androidapp.callevio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日時ユーティリティ。解析の送信データ (c10) に付ける日時を作る。
 */
public final class DateUtil {

    /**
     * 現在日時を取得
     *
     * @return 現在日時
     */
    public static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * 日時を "yyyy/MM/dd HH:mm:ss" の文字列にする
     *
     * @param date 日時
     * @return 日時の文字列
     */
    public static String format(Date date) {
        // A new SimpleDateFormat is made for each call, because the class is not thread-safe. It
        // uses the default locale and time zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
