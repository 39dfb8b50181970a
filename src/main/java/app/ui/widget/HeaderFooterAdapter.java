/*
 * Wraps another adapter and can put one header view at position 0. When a header is set, each
 * position-based call subtracts one, so wrapped items keep their own indices. The header gets its
 * own view type and id, and a FrameLayout holder that the header view is moved into at bind time.
 * The wrapper copies the wrapped adapter's stable-ids flag and registers an observer on it.
 */
package app.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import recyclerview.Adapter;
import recyclerview.ViewHolder;

public final class HeaderFooterAdapter extends Adapter {
   public View header;
   public final Adapter wrappedAdapter;

   public HeaderFooterAdapter(Adapter adapter) {
      ReflectionHelper observer = new ReflectionHelper(this);
      this.wrappedAdapter = adapter;
      // The stable-ids flag can only be copied while this adapter has no observers; otherwise the
      // constructor throws.
      adapter.observable.registerObserver(observer);
      boolean hasStableIds = adapter.hasStableIds;
      if (this.observable.hasObservers()) {
         throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
      } else {
         this.hasStableIds = hasStableIds;
      }
   }

   @Override
   public final int getItemCount() {
      int count = this.wrappedAdapter.getItemCount();
      if (this.header != null) {
         count++;
      }

      return count;
   }

   @Override
   public final long getItemId(int position) {
      if (this.header != null) {
         // With a header, position 0 becomes -1 and gets id Long.MAX_VALUE, and position 3 maps to
         // wrapped item 2.
         position--;
      }

      return position < 0 ? Long.MAX_VALUE : this.wrappedAdapter.getItemId(position);
   }

   // The header uses Integer.MAX_VALUE as its view type.
   @Override
   public final int getItemViewType(int position) {
      if (this.header != null) {
         position--;
      }

      return position < 0 ? Integer.MAX_VALUE : this.wrappedAdapter.getItemViewType(position);
   }

   @Override
   public final void onBindViewHolder(ViewHolder holder, int position) {
      View header = this.header;
      if (header != null) {
         position--;
      }

      if (holder instanceof HeaderViewHolder) {
         if (header != null) {
            // A view can have only one parent, so the header is detached from any earlier holder
            // before being added here.
            if (header.getParent() != null) {
               ((ViewGroup)this.header.getParent()).removeView(this.header);
            }

            ((FrameLayout)holder.itemView).addView(this.header);
         } else {
            throw new IllegalStateException("HeaderViewHolder cannot find mHeader");
         }
      } else {
         this.wrappedAdapter.onBindViewHolder(holder, position);
      }
   }

   @Override
   public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == Integer.MAX_VALUE) {
         FrameLayout container = new FrameLayout(parent.getContext());
         // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the holder takes the full width, and its
         // height comes from the header.
         container.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
         return new HeaderViewHolder(container);
      } else {
         return this.wrappedAdapter.onCreateViewHolder(parent, viewType);
      }
   }
}
