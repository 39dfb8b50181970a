// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no registry serves.
// It sends nothing: it keeps what it is given (MobileCore.calls) so that a run can show what the app tracked.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileCore {

    /** One call the app made, with what it passed. */
    public static final class Call {
        public final String method;
        public final String name;
        public final Map<String, ?> data;

        Call(String method, String name, Map<String, ?> data) {
            this.method = method;
            this.name = name;
            this.data = data == null ? null : Collections.unmodifiableMap(new HashMap<>(data));
        }

        @Override
        public String toString() {
            return method + "(" + name + ", " + data + ")";
        }
    }

    /** Every call kept so far, oldest first. */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    private MobileCore() {
    }

    private static void keep(String method, String name, Map<String, ?> data) {
        calls.add(new Call(method, name, data));
    }

    public static void setApplication(Application app) {
        keep("setApplication", app == null ? null : app.getClass().getName(), null);
    }

    public static void setLogLevel(LoggingMode mode) {
        keep("setLogLevel", String.valueOf(mode), null);
    }

    /** Keeps the extension classes, then reports completion to the callback. */
    public static void registerExtensions(List<Class<? extends Extension>> extensions, AdobeCallback<?> completionCallback) {
        List<String> names = new ArrayList<>();
        if (extensions != null) {
            for (Class<? extends Extension> extension : extensions) {
                names.add(extension.getName());
            }
        }
        keep("registerExtensions", String.valueOf(names), null);
        // This calls back at once on the caller's thread, unlike the SDK, which calls back after
        // its asynchronous registration.
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    public static void configureWithAppID(String appId) {
        keep("configureWithAppID", appId, null);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        keep("trackAction", action, contextData);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        keep("trackState", state, contextData);
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        keep("lifecycleStart", null, additionalContextData);
    }

    public static void lifecyclePause() {
        keep("lifecyclePause", null, null);
    }

    public static void dispatchEvent(Event event) {
        keep("dispatchEvent", event.getName(), event.getEventData());
    }
}
