/*
 * Shows or hides two panels together on each click, driven by the static flag
 * CustomDebugHelper.assetsDebugShown rather than by the panels' own visibility. When the flag is
 * set, both panels go GONE and the label shows ▼; otherwise both become VISIBLE with ▲. The flag
 * is then inverted, so the next click does the opposite, and every instance shares that one flag.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.view.View;
import android.widget.TextView;

public final class BookmarkToggleListener implements View.OnClickListener {
    public final TextView firstPanel;
    public final TextView secondPanel;
    public final TextView toggleLabel;

    public BookmarkToggleListener(TextView firstPanel, TextView secondPanel, TextView toggleLabel) {
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
        this.toggleLabel = toggleLabel;
    }

    @Override
    public void onClick(View v) {
        if (CustomDebugHelper.assetsDebugShown) {
            firstPanel.setVisibility(View.GONE);
            secondPanel.setVisibility(View.GONE);

            toggleLabel.setText("Bookmark ▼");
        } else {
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.setVisibility(View.VISIBLE);

            toggleLabel.setText("Bookmark ▲");
        }
        // flip
        CustomDebugHelper.assetsDebugShown = !CustomDebugHelper.assetsDebugShown;
    }
}
