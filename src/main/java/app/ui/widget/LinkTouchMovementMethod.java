/*
 * Link movement method that keeps the latest touch event and a flag for whether the touch counted
 * as a link interaction.
 */
package app.ui.widget;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public final class LinkTouchMovementMethod extends LinkMovementMethod implements TouchHandler {
   public MotionEvent lastEvent;
   public boolean selectionStarted;

   @Override
   public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
      this.lastEvent = event;
      boolean handled = super.onTouchEvent(widget, buffer, event);
      // Action 0 is ACTION_DOWN. On a press, the flag records whether the buffer has a selection
      // after the superclass handled it; for any other action, it records whether the superclass
      // handled the event.
      if (event.getAction() == 0) {
         this.selectionStarted = Selection.getSelectionStart(buffer) != -1;
         return handled;
      } else {
         this.selectionStarted = handled;
         return handled;
      }
   }
}
