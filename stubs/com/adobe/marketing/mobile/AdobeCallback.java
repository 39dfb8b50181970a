// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no registry serves.
// It sends nothing: it keeps what it is given (MobileCore.calls) so that a run can show what the app tracked.
package com.adobe.marketing.mobile;

public interface AdobeCallback<T> {
    void call(T value);
}
