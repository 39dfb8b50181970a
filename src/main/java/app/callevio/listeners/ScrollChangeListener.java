/*
 * Hides the setup wizard's scroll hint once the user scrolls to the end of the content. The
 * constructor registers this listener on the given scroll view, so constructing it is enough to
 * attach it.
 */
package app.callevio.listeners;

import android.view.View;
import android.widget.ScrollView;

import com.sonyericsson.androidapp.callevio.SetupWizardActivity;

public final class ScrollChangeListener implements View.OnScrollChangeListener {

    public final SetupWizardActivity activity;

    public ScrollChangeListener(SetupWizardActivity activity, ScrollView scrollView) {
        this.activity = activity;
        // A view holds a single scroll-change listener, so this replaces any listener set before.
        scrollView.setOnScrollChangeListener(this);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        ScrollView scrollView = (ScrollView) v;
        int childHeight = scrollView.getChildAt(0).getHeight();
        int scrollViewHeight = scrollView.getHeight();
        int visibleBottom = scrollViewHeight + scrollY;

        boolean canScrollMore = childHeight > visibleBottom;

        // Example: child 1500 px, view 800 px and scrollY 700 give bottom 1500, which is not
        // greater, so the hint is hidden. This method never shows the hint; GlobalLayoutHandler
        // mode 0 is what sets it visible.
        if (!canScrollMore) {
            int unused = SetupWizardActivity.DEFAULT_INT;
            activity.setScrollHintVisible(false);
        }
    }
}
