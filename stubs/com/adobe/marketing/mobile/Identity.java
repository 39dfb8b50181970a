// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no registry serves.
// It sends nothing: it keeps what it is given (MobileCore.calls) so that a run can show what the app tracked.
package com.adobe.marketing.mobile;

public final class Identity {
    private Identity() {
    }

    /** The Experience Cloud ID comes from Adobe's servers, which the stand-in does not reach: it answers null. */
    public static void getExperienceCloudId(AdobeCallback<String> callback) {
        MobileCore.calls.add(new MobileCore.Call("getExperienceCloudId", null, null));
        if (callback != null) {
            callback.call(null);
        }
    }
}
