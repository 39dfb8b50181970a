package com.sonyericsson.androidapp.callevio.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Preferences に JSON 配列の文字列として保存する文字列リスト。
 * kind はリストの種類 (1: ステージング URL, 2: 規約改定日, 3: ユーザーエージェント)。
 */
public final class PrefsStringList {
    public final int kind;
    public ArrayList<String> values;

    /**
     * 空のリスト
     */
    public PrefsStringList(int kind) {
        this.kind = kind;
        this.values = new ArrayList<>();
    }

    /**
     * 保存されていた JSON 配列の文字列から読む。読めない場合は空のリストになる。
     */
    public PrefsStringList(String json, int kind) {
        this(kind);
        try {
            // Empty or malformed text throws JSONException, which leaves the list empty.
            // Non-string entries, such as numbers, are kept as their text.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Preferences に保存する JSON 配列の文字列
     */
    @Override
    public String toString() {
        // The output can be passed back to the JSON constructor to rebuild the same list.
        return new JSONArray(values).toString();
    }
}
