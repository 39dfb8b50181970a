// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no registry serves.
// It sends nothing: it keeps what it is given (MobileCore.calls) so that a run can show what the app tracked.
package com.adobe.marketing.mobile;

public final class Analytics {
    private Analytics() {
    }

    /** No visitor identifier was ever set in the stand-in, so it answers null, as the SDK does then. */
    public static void getVisitorIdentifier(AdobeCallback<String> callback) {
        MobileCore.calls.add(new MobileCore.Call("getVisitorIdentifier", null, null));
        if (callback != null) {
            callback.call(null);
        }
    }
}
