/*
 * Replaces the URL field's contents with the Google home page address on each click.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.view.View;
import android.widget.EditText;

public final class GoogleUrlFillListener implements View.OnClickListener {
    public final EditText urlInput;

    public GoogleUrlFillListener(EditText urlInput) {
        this.urlInput = urlInput;
    }

    @Override
    public void onClick(View v) {
        urlInput.setText("https://www.google.com/");
    }
}
