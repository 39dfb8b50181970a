/*
 * Builds two process-wide defaults once, when the class loads: a DefaultStore constructed with
 * argument 2 and a new RadioSelectionHolder.
 */
package app.core;

import app.radio.RadioSelectionHolder;
import app.store.DefaultStore;

import java.util.HashMap;
import java.util.LinkedHashSet;

public abstract class SharedDefaults {
    public static final DefaultStore primary;
    public static final RadioSelectionHolder secondary;

    static {
        DefaultStore primariesCanvas = new DefaultStore(2);
        new HashMap(0, 0.75f);
        new LinkedHashSet();

        primary = primariesCanvas;
        secondary = new RadioSelectionHolder();
    }
}
