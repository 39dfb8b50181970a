// Stand-in for the Adobe Experience Platform Mobile SDK (com.adobe.marketing.mobile), which no registry serves.
// It sends nothing: it keeps what it is given (MobileCore.calls) so that a run can show what the app tracked.
package com.adobe.marketing.mobile.signal.internal;

import com.adobe.marketing.mobile.Extension;

/** Named in MobileCore.registerExtensions; the stand-in registers nothing behind it. */
public class SignalExtension extends Extension {
}
