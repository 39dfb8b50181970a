/*
 * Fills the URL field with the path of the bundled debug_test.html asset when clicked, replacing
 * any text already typed.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.view.View;
import android.widget.EditText;

public final class DebugAssetUrlListener implements View.OnClickListener {
    public final EditText urlInput;

    public DebugAssetUrlListener(EditText urlInput) {
        this.urlInput = urlInput;
    }

    @Override
    public void onClick(View v) {
        urlInput.setText("file:///android_asset/debug_test.html");
    }
}
