/*
 * Handles taps on links in a TextView and lets the app replace a link's normal action with its own
 * callback, keyed by URL. registerClickEvent stores callbacks in a static map shared by all users.
 * onTouchEvent checks that map when a URLSpan is released. Taps on other clickable spans, or on
 * URLs with no entry, run the span's own onClick. One instance is created lazily through
 * getInstance.
 */
package com.sonyericsson.androidapp.callevio.helper;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.HashMap;

public final class MovementMethod extends LinkMovementMethod
{
    public static MovementMethod instance;
    public static final HashMap clickEvents;

    /**
     * A later registration for the same URL replaces the earlier one, and the key must equal
     * URLSpan.getURL() exactly.
     */
    public static void registerClickEvent(final String url, final ClickEvent clickEvent) {
        MovementMethod.clickEvents.put(url, clickEvent);
    }

    public static synchronized MovementMethod getInstance() {
        if (MovementMethod.instance == null) {
            MovementMethod.instance = new MovementMethod();
        }
        return MovementMethod.instance;
    }

    @Override
    public final boolean onTouchEvent(final TextView textView, final Spannable spannable, final MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch to text coordinates. For example, a touch at x 120 with 20 pixels
            // of left padding and no scroll gives 100. With the line found from y, this picks the
            // character offset under the finger.
            final int x = (int)motionEvent.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
            final int y = (int)motionEvent.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
            final Layout layout = textView.getLayout();
            final int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            final ClickableSpan[] spans = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
            if (spans.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    ClickEvent clickEvent = null;
                    // When several spans cover the offset, only the first is used.
                    final ClickableSpan clickableSpan = spans[0];
                    // A registered event for the link's URL replaces the default click.
                    if (clickableSpan instanceof URLSpan) {
                        final String url = ((URLSpan)clickableSpan).getURL();
                        if (MovementMethod.clickEvents.containsKey(url)) {
                            clickEvent = (ClickEvent)MovementMethod.clickEvents.get(url);
                        }
                    }
                    if (clickEvent != null) {
                        clickEvent.onClick();
                    }
                    else {
                        spans[0].onClick(textView);
                    }
                    return true;
                }
                // ACTION_DOWN only highlights the span's range; the click itself waits for
                // ACTION_UP.
                Selection.setSelection(spannable, spannable.getSpanStart(spans[0]), spannable.getSpanEnd(spans[0]));
                return true;
            }
            else {
                // A down or up outside any link clears the highlight and falls through to the
                // default handling; other actions, such as moves, skip this block entirely.
                Selection.removeSelection(spannable);
            }
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }

    static {
        clickEvents = new HashMap();
    }

    public interface ClickEvent
    {
        void onClick();
    }
}
