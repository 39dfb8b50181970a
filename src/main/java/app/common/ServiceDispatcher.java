/*
 * One class implements several unrelated callback interfaces, and the kind given at construction
 * picks some of its behaviour. As an engine wrapper it creates KeyAgreement or MessageDigest
 * instances. As an insets listener it adds the system window insets to a view's relative padding.
 * As an Adobe callback it dispatches a configuration event through MobileCore. Its result callback
 * only reads the result's ordinal.
 */
package app.common;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.MobileCore;
import com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener;
import com.google.android.material.internal.ViewUtils.RelativePadding;
import com.google.crypto.tink.subtle.EngineWrapper;
import app.net.RegistrationResult;
import app.net.ResultCallback;
import androidx.core.view.WindowInsetsCompat;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.util.Log;
import android.view.View;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import javax.crypto.KeyAgreement;

public class ServiceDispatcher implements AdobeCallback, ResultCallback, EngineWrapper, OnApplyWindowInsetsListener {
    public static ServiceDispatcher instance;
    public final int kind;

    public ServiceDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * The view argument is not stored; this constructor only sets kind to 9.
     */
    public ServiceDispatcher(View view) {
        this.kind = 9;
    }

    @Override
    public Object getInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // Kind 15 returns a KeyAgreement, and every other kind, 9 included, returns a
        // MessageDigest; a null provider uses the platform's default provider lookup.
        switch (kind) {
            case 15:
                if (provider == null) {
                    return KeyAgreement.getInstance(algorithm);
                }
                return KeyAgreement.getInstance(algorithm, provider);
            default:
                if (provider == null) {
                    return MessageDigest.getInstance(algorithm);
                }
                return MessageDigest.getInstance(algorithm, provider);
        }
    }

    @Override
    public void onResult(RegistrationResult result) {
        result.ordinal();
    }

    @Override // InsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, RelativePadding padding) {
        // The bottom grows by the bottom system inset, while the top stays as it is.
        padding.bottom += insets.getSystemWindowInsetBottom();
        boolean isRtl = true;
        if (view.getLayoutDirection() != View.LAYOUT_DIRECTION_RTL) {
            isRtl = false;
        }
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        // Start and end are logical sides, so in RTL the start is on the right and takes the right
        // inset; for example, with left 10 and right 30 in RTL, start gains 30 and end gains 10.
        padding.start += isRtl ? right : left;
        int paddingEnd = padding.end;
        if (!isRtl) {
            // Here left is reused to hold the end-side inset: the left inset when RTL, the right
            // inset otherwise.
            left = right;
        }
        padding.end = paddingEnd + left;
        // The sums are written back into the passed padding object before being applied, so its
        // values reflect the insets added here.
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }

    @Override
    public void call(Object configuration) {
        // The configuration argument is never read; the event data is a fixed map holding only the
        // app id key.
        Map<String, Object> map = new HashMap<>();
        map.put("config.appId", "YOUR_APP_ID");
        Event.Builder builder = new Event.Builder("Configure with App ID", "com.adobe.eventType.configuration", "com.adobe.eventSource.requestContent", null);
        builder.setEventData(map);
        MobileCore.dispatchEvent(builder.build());
    }
}
