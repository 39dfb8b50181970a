package app.common;

import app.beacon.BeaconCallback;
import app.concurrent.TaggedExecutor;
import app.core.EventHub;
import app.crypto.EngineFactory;
import app.extensions.EventBuilder;
import app.extensions.ExtensionCallback;
import app.extensions.ExtensionError;
import app.inject.InstanceProvider;
import app.internal.ArraySequence;
import app.internal.ImmutableSequence;
import app.internal.SequenceIterator;
import app.layout.InsetsListener;
import app.layout.RelativePadding;
import app.net.RegistrationResult;
import app.net.ResultCallback;
import app.scheduling.ScheduleEntry;
import app.scheduling.ScheduleFlag;
import app.scheduling.UploadSchedule;
import app.transport.DeliveryPriority;
import app.view.InsetsCompat;
import app.view.ViewCompatTags;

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
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import javax.crypto.KeyAgreement;

public class ServiceDispatcher implements InstanceProvider, ExtensionCallback, ResultCallback, EngineFactory, InsetsListener {
    public static ServiceDispatcher instance;
    public final int kind;

    /**
     * Returns true when any certificate in the package's signing history, or else its single
     * legacy signature, matches a known certificate. Returns false for a null package.
     */
    public static final boolean isGoogleSigned(PackageInfo info) {
        int checkAllCertificates;
        ArraySequence history;
        if (info == null) {
            return false;
        }
        PackageCertificate[] availableCertificates = null;
        // The Play Store and services packages are checked against the full set only when
        // installed as system apps. Otherwise they are limited to the restricted set, and their
        // legacy fallback uses only the first known certificate.
        if ("com.android.vending".equals(info.packageName) || "com.google.android.gms".equals(info.packageName)) {
            ApplicationInfo applicationInfo = info.applicationInfo;
            // 129 combines ApplicationInfo.FLAG_SYSTEM (1) and FLAG_UPDATED_SYSTEM_APP (128).
            // Either flag being set counts as a system install.
            if (applicationInfo == null || (applicationInfo.flags & 129) == 0) {
                checkAllCertificates = 0;
            } else {
                checkAllCertificates = 1;
            }
        } else {
            checkAllCertificates = 1;
        }
        try {
            ImmutableSequence byteCertificateSet = (checkAllCertificates != 0)
                    ? KnownCertificates.allCertificateBytes
                    : KnownCertificates.restrictedCertificateBytes;
            SigningInfo signingInfo = info.signingInfo;
            // Rotation history is only used with a single signer. Multiple signers or a missing
            // history leave history empty, which throws below and drops into the legacy signatures
            // check.
            if (signingInfo != null && !signingInfo.hasMultipleSigners() && signingInfo.getSigningCertificateHistory() != null) {
                SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                // Collect the signing history into a growable array.
                Object[] collected = new Object[4];
                int count = 0;
                for (Signature signature : signingInfo.getSigningCertificateHistory()) {
                    byte[] certificate = signature.toByteArray();
                    Objects.requireNonNull(certificate);
                    int capacity = collected.length;
                    int needed = count + 1;
                    // needed goes negative only if count has wrapped past Integer.MAX_VALUE.
                    if (needed < 0) {
                        throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
                    }
                    int newCapacity;
                    if (needed <= capacity) {
                        newCapacity = capacity;
                    } else {
                        // The array grows by about 1.5x plus one: 4 becomes 7, and 7 becomes 11.
                        newCapacity = (capacity >> 1) + capacity + 1;
                        if (newCapacity < needed) {
                            // This only applies when 1.5x growth is not enough. The result is
                            // twice the highest power of two in count, for example count 5 gives
                            // 8.
                            int highestOneBit = Integer.highestOneBit(count);
                            newCapacity = highestOneBit + highestOneBit;
                        }
                        // Doubling can overflow to a negative value, so the capacity is clamped to
                        // Integer.MAX_VALUE.
                        if (newCapacity < 0) {
                            newCapacity = Integer.MAX_VALUE;
                        }
                    }
                    if (newCapacity > capacity) {
                        collected = Arrays.copyOf(collected, newCapacity);
                    }
                    collected[count] = certificate;
                    count = needed;
                }
                history = count == 0 ? ArraySequence.EMPTY : new ArraySequence(collected, count);
            } else {
                SequenceIterator emptyIterator = ImmutableSequence.EMPTY_ITERATOR;
                history = ArraySequence.EMPTY;
            }
            if (history.isEmpty()) {
                throw new IllegalArgumentException("Unable to obtain package certificate history.");
            }
            List certificates = history.asList();
            int size = certificates.size();
            // Every historical certificate is compared, not just the current one. A match on any
            // older signing key is accepted.
            for (int index = 0; index < size; index++) {
                byte[] certificate = (byte[]) certificates.get(index);
                SequenceIterator iterator = byteCertificateSet.listIterator(0);
                while (iterator.hasNext()) {
                    if (Arrays.equals(certificate, (byte[]) iterator.next())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IllegalArgumentException ignored) {
            Log.i("GoogleSignatureVerifier", "package info is not set correctly");
            if (checkAllCertificates != 0) {
                availableCertificates = KnownCertificates.certificates;
            } else {
                availableCertificates = new PackageCertificate[]{KnownCertificates.certificates[0]};
            }
            PackageCertificate certificate = findMatchingCertificate(info, availableCertificates);
            if (certificate == null) {
                return false;
            }
            return true;
        }
    }

    /**
     * Exactly one legacy signature is required. None, or several, yields null. The first match in
     * candidate order is returned.
     */
    public static PackageCertificate findMatchingCertificate(PackageInfo info, PackageCertificate... candidates) {
        if (info.signatures == null) {
            return null;
        } else if (info.signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        } else {
            ByteCertificate byteCertificate = new ByteCertificate(info.signatures[0].toByteArray());
            for (int i = 0; i < candidates.length; i++) {
                if (candidates[i].equals(byteCertificate)) {
                    return candidates[i];
                }
            }
            return null;
        }
    }

    public ServiceDispatcher(int i) {
        this.kind = i;
    }

    public ServiceDispatcher(View view) {
        this.kind = 9;
    }

    @Override
    public Object getInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException {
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
        Objects.toString(result);
        result.ordinal();
    }

    @Override // InsetsListener
    public InsetsCompat onApplyWindowInsets(View view, InsetsCompat insets, RelativePadding padding) {
        // Bottom inset is added to the stored padding, so repeated calls keep accumulating onto
        // the same RelativePadding.
        padding.bottom += insets.getBottom();
        WeakHashMap weakHashMap = ViewCompatTags.tags;
        boolean isRtl = true;
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL. In RTL the right inset goes to start
        // and the left inset to end, and LTR is the mirror image.
        if (view.getLayoutDirection() != 1) {
            isRtl = false;
        }
        int left = insets.getLeft();
        int right = insets.getRight();
        padding.start += isRtl ? right : left;
        int paddingEnd = padding.end;
        // In LTR the end side takes the right inset, so left is reused to hold it.
        if (!isRtl) {
            left = right;
        }
        padding.end = paddingEnd + left;
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }

    @Override
    public void sendConfiguration(Object configuration) {
        Map<String, Object> map = new HashMap<>();
        map.put("config.appId", "YOUR_APP_ID");
        EventBuilder create = new EventBuilder("Configure with App ID", "com.adobe.eventType.configuration", "com.adobe.eventSource.requestContent", null);
        create.setEventData(map);
        EventHub.dispatch(create.build());
    }

    @Override // ExtensionCallback
    public void onEventReceived(ExtensionError error) {
    }

    @Override
    public Object get() {
        // Kind 2 builds an upload schedule, and every other kind builds a single-thread executor.
        switch (kind) {
            case 2:
                BeaconCallback callback = new BeaconCallback();
                Map<DeliveryPriority, ScheduleEntry> constructors = new HashMap<>();
                Set flags = Collections.EMPTY_SET;
                if (flags != null) {
                    // Delays are in milliseconds, and 1440 * 60 * 1000 is one day (86,400,000).
                    ScheduleEntry config = new ScheduleEntry(30000, 1440 * 60 * 1000, flags);
                    constructors.put(DeliveryPriority.DEFAULT, config);
                    if (flags != null) {
                        ScheduleEntry config2 = new ScheduleEntry(1000, 1440 * 60 * 1000, flags);
                        constructors.put(DeliveryPriority.HIGHEST, config2);
                        if (flags != null) {
                            Set idleFlags = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ScheduleFlag.DEVICE_IDLE)));
                            if (idleFlags != null) {
                                ScheduleEntry config3 = new ScheduleEntry(1440 * 60 * 1000, 1440 * 60 * 1000, idleFlags);
                                constructors.put(DeliveryPriority.VERY_LOW, config3);
                                // Every DeliveryPriority value needs an entry. Adding a new enum
                                // constant without configuring it here makes this throw.
                                if (constructors.keySet().size() < DeliveryPriority.values().length) {
                                    throw new IllegalStateException("Not all priorities have been configured");
                                }
                                Map<DeliveryPriority, ScheduleEntry> map = new HashMap<>();
                                return new UploadSchedule(callback, constructors);
                            }
                            throw new NullPointerException("Null flags");
                        }
                        throw new NullPointerException("Null flags");
                    }
                    throw new NullPointerException("Null flags");
                }
                throw new NullPointerException("Null flags");
            default:
                return new TaggedExecutor(2, Executors.newSingleThreadExecutor());
        }
    }
}
