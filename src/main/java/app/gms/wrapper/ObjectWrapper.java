/*
 * Holds any object in a binder wrapper built with a fixed interface descriptor.
 */
package app.gms.wrapper;

import binder.BaseWrapper;

public final class ObjectWrapper extends BaseWrapper {
   public final Object e;

   public ObjectWrapper(Object e) {
      super("com.google.android.gms.dynamic.IObjectWrapper");
      this.e = e;
   }
}
