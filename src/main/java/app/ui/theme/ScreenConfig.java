/*
 * Immutable bundle of seven Setting values and a span count. Each is assigned once in the
 * constructor, with no null or range checks.
 */
package app.ui.theme;

public final class ScreenConfig {
   public final settings.Setting first;
   public final settings.Setting second;
   public final settings.Setting third;
   public final settings.Setting fourth;
   public final settings.Setting fifth;
   public final settings.Setting sixth;
   public final settings.Setting seventh;
   public final int spanCount;

   public ScreenConfig(settings.Setting first, settings.Setting second, settings.Setting third, settings.Setting fourth, settings.Setting fifth, settings.Setting sixth, settings.Setting seventh, int spanCount) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
      this.sixth = sixth;
      this.seventh = seventh;
      this.spanCount = spanCount;
   }
}
