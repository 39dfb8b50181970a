/*
 * LayerDrawable around one drawable that recolors it from a ColorStateList on each state change.
 * wrap reuses an existing instance or wraps a mutated drawable. setState then picks the color for
 * the current state and applies it as an SRC_IN color filter.
 */
package app.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public final class TintedLayerDrawable extends LayerDrawable {
   public ColorStateList tintList;

   public TintedLayerDrawable(Drawable[] layers) {
      super(layers);
   }

   public static TintedLayerDrawable wrap(Drawable drawable) {
      if (drawable instanceof TintedLayerDrawable) {
         return (TintedLayerDrawable)drawable;
      } else {
         // mutate gives this layer its own state, so the color filter does not spread to other
         // drawables that share the same resource.
         TintedLayerDrawable wrapped = new TintedLayerDrawable(new Drawable[]{drawable.mutate()});
         wrapped.tintList = null;
         return wrapped;
      }
   }

   @Override
   public final boolean isStateful() {
      // It reports itself as stateful, so the view delivers the state changes that drive the tint.
      return true;
   }

   @Override
   public final boolean setState(int[] stateSet) {
      boolean changed = super.setState(stateSet);
      boolean tinted;
      if (this.tintList != null) {
         // A state not found in the list falls back to 0, which is fully transparent.
         int color = this.tintList.getColorForState(this.getState(), 0);
         this.setColorFilter(color, PorterDuff.Mode.SRC_IN);
         tinted = true;
      } else {
         tinted = false;
      }

      // Reports a change whenever tinting ran, so the view redraws even when the layers saw no
      // change.
      return changed || tinted;
   }
}
