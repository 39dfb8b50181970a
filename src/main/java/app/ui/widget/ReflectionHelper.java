/*
 * Observer base subclass whose constructor ignores its argument.
 */
package app.ui.widget;

import observer.HelperBase;

public final class ReflectionHelper extends HelperBase {
   public ReflectionHelper(Object adapter) {
   }
}
