/*
 * Marks the header's holder, so the adapter's bind step can tell it apart from wrapped holders.
 */
package app.ui.widget;

import android.view.View;

import recyclerview.ViewHolder;

public final class HeaderViewHolder extends ViewHolder {
   public HeaderViewHolder(View view) {
      super(view);
   }
}
