/*
 * Gathers several unrelated callback implementations in one immutable class, and the int mode
 * fixed at construction picks which branch each callback runs. parseKey turns a Tink
 * ProtoKeySerialization into a typed AEAD key (AES-EAX, AES-GCM, AES-GCM-SIV, ChaCha20Poly1305 or
 * XChaCha20Poly1305) after checking type URL, version, sizes and output prefix.
 * onApplyWindowInsets copies insets into a view's margins or padding, construct hands out empty
 * collections, and then converts a completed Task's Bundle into a token string or an IOException.
 * apply ignores mode and reads transport contexts out of a SQLite database. No state is shared
 * beyond the final mode field, so instances can be reused freely.
 */
package app.handler;

import com.google.crypto.tink.aead.AesEaxParameters;
import com.google.crypto.tink.aead.AesGcmParameters;
import com.google.crypto.tink.aead.AesGcmSivParameters;
import com.google.crypto.tink.aead.ChaCha20Poly1305Key;
import com.google.crypto.tink.aead.ChaCha20Poly1305Parameters;
import com.google.crypto.tink.aead.XChaCha20Poly1305Key;
import com.google.crypto.tink.aead.XChaCha20Poly1305Parameters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.datatransport.runtime.TransportContext;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.gson.internal.ObjectConstructor;

import androidx.core.graphics.Insets;

import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.proto.AesEaxKey;
import com.google.crypto.tink.proto.AesGcmKey;
import com.google.crypto.tink.proto.AesGcmSivKey;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.internal.ProtoKeySerialization;

import com.google.crypto.tink.Key;

import com.google.android.datatransport.runtime.util.PriorityMapping;

import com.google.crypto.tink.util.SecretBytes;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.RuntimeExecutionException;

import com.google.crypto.tink.SecretKeyAccess;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Each interface method switches on mode, and a mode it does not list takes its default branch.
 * For example, FIRST_MODE parses XChaCha20Poly1305 keys and
 * constructs an ArrayList.
 */
public final class InsetsListener implements Continuation, OnApplyWindowInsetsListener, KeyParser.KeyParsingFunction<ProtoKeySerialization>, ObjectConstructor {
    // Selects which of the implemented callbacks' behaviours this instance performs.
    public final int mode;

    /**
     * Any int is accepted; a value no switch lists makes every mode-based method run its default
     * branch.
     */
    public InsetsListener(int mode) {
        this.mode = mode;
    }

    /**
     * Fixes the mode at 11, which no switch lists, so parseKey reads XChaCha20Poly1305 keys,
     * construct returns an ArrayList and then runs the Bundle-to-token path.
     */
    public InsetsListener(ProtoKeySerialization serialization) {
        this.mode = 11;
    }

    public static final InsetsListener FIRST_MODE = new InsetsListener(0);
    /**
     * Modes 1 to 4, like mode 0, match no case in any switch, so these four shared instances
     * behave exactly like FIRST_MODE in every callback.
     */
    public static final InsetsListener SECOND_MODE = new InsetsListener(1);
    public static final InsetsListener THIRD_MODE = new InsetsListener(2);
    public static final InsetsListener FOURTH_MODE = new InsetsListener(3);
    public static final InsetsListener FIFTH_MODE = new InsetsListener(4);

    /**
     * Expects a SQLiteDatabase and returns a list of TransportContext built one per result row;
     * the cast throws ClassCastException for any other argument, whatever the mode.
     */
    public Object apply(Object rawDb) {
        // The join keeps only contexts referenced by at least one event, and DISTINCT collapses
        // the duplicates the join makes when a context has several events; a context with no
        // events is never returned.
        Cursor rawCursor = ((SQLiteDatabase) rawDb).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        ArrayList contexts;
        try {
            contexts = new ArrayList<>();
            while (rawCursor.moveToNext()) {
                TransportContext.Builder builder = TransportContext.builder();
                // Columns are read by index, so indexes 1, 2 and 3 must stay aligned with
                // backend_name, priority and extras in the SELECT list.
                builder.setBackendName(rawCursor.getString(1));
                builder.setPriority(PriorityMapping.valueOf(rawCursor.getInt(2)));
                String extras = rawCursor.getString(3);
                // A NULL extras column stays null; otherwise the stored text is Base64-decoded
                // with DEFAULT flags, and malformed text makes Base64.decode throw
                // IllegalArgumentException, which aborts the whole read.
                builder.setExtras(extras == null ? null : Base64.decode(extras, Base64.DEFAULT));
                contexts.add(builder.build());
            }
        } finally {
            // Closing in finally releases the cursor even when a row fails to decode or build.
            rawCursor.close();
        }
        // With no matching rows the loop never runs and an empty list is returned, not null.
        return contexts;
    }

    /**
     * Each branch checks the type URL first, then parses the proto, then requires version 0, then
     * validates sizes and maps the output prefix, so the first failing check decides which
     * exception the caller sees.
     */
    @Override
    public Key parseKey(ProtoKeySerialization keyMetadata, SecretKeyAccess access) throws GeneralSecurityException {
        switch (this.mode) {
            case 18 -> {
                String typeUrl = keyMetadata.getTypeUrl();
                // A mismatched URL throws the unchecked IllegalArgumentException, so callers
                // catching only GeneralSecurityException will not catch it.
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
                } else {
                    try {
                        // The empty extension registry means proto extensions are not recognised
                        // during parsing; any malformed bytes surface as the
                        // InvalidProtocolBufferException handled below.
                        AesEaxKey keyFormat = AesEaxKey.parseFrom(keyMetadata.getValue(), ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            AesEaxParameters.Variant variant = AesEaxParameters.Variant.NO_PREFIX;
                            int keySize = keyFormat.getKeyValue().size();
                            // InvalidAlgorithmParameterException is a GeneralSecurityException
                            // subclass, so size failures reach callers the same way as other parse
                            // failures.
                            if (keySize != 16 && keySize != 24 && keySize != 32) {
                                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                            } else {
                                int ivSize = keyFormat.getParams().getIvSize();
                                // The IV size comes from the stored params, unlike the fixed IV
                                // used by the GCM branch; 12 and 16 are the only values let
                                // through.
                                if (ivSize != 12 && ivSize != 16) {
                                    throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize));
                                } else {
                                    OutputPrefixType prefix = keyMetadata.getOutputPrefixType();
                                    // Switches on the enum ordinal, not the proto number: ordinal
                                    // 1 gives TINK, 2 and 4 give CRUNCHY, 3 keeps NO_PREFIX, and 0
                                    // or anything above 4 throws; reordering the enum constants
                                    // would change this mapping.
                                    switch (prefix.ordinal()) {
                                        case 1:
                                            variant = AesEaxParameters.Variant.TINK;
                                            break;
                                        case 2:
                                        case 4:
                                            variant = AesEaxParameters.Variant.CRUNCHY;
                                            break;
                                        case 3:
                                            break;
                                        default:
                                            // The message reports the proto number although the
                                            // decision above was made on the ordinal.
                                            throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                                    }

                                    // Tag size is always 16; for example a 32-byte key with a
                                    // 16-byte IV and prefix ordinal 1 yields parameters of key 32,
                                    // IV 16, tag 16, variant TINK.
                                    AesEaxParameters params = AesEaxParameters.builder().setKeySizeBytes(keySize).setIvSizeBytes(ivSize).setTagSizeBytes(16).setVariant(variant).build();
                                    com.google.crypto.tink.aead.AesEaxKey.Builder keyBuilder = com.google.crypto.tink.aead.AesEaxKey.builder();
                                    keyBuilder.setParameters(params);
                                    // Key bytes are copied into SecretBytes under the caller's
                                    // SecretKeyAccess.
                                    keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyFormat.getKeyValue().toByteArray(), access));
                                    // The serialization's ID requirement (null for keys without
                                    // one) is passed on unchanged for the key builder to check
                                    // against the chosen variant.
                                    keyBuilder.setIdRequirement(keyMetadata.getIdRequirementOrNull());
                                    return keyBuilder.build();
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                    }
                }
            }
            case 19 -> {
                String typeUrl = keyMetadata.getTypeUrl();
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                } else {
                    try {
                        AesGcmKey keyFormat = AesGcmKey.parseFrom(keyMetadata.getValue(), ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            // Same flow as the AES-EAX branch, but the proto carries no IV size to
                            // validate.
                            AesGcmParameters.Variant variant = AesGcmParameters.Variant.NO_PREFIX;
                            int keySize = keyFormat.getKeyValue().size();
                            if (keySize != 16 && keySize != 24 && keySize != 32) {
                                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                            } else {
                                OutputPrefixType prefix = keyMetadata.getOutputPrefixType();
                                switch (prefix.ordinal()) {
                                    case 1:
                                        variant = AesGcmParameters.Variant.TINK;
                                        break;
                                    case 2:
                                    case 4:
                                        variant = AesGcmParameters.Variant.CRUNCHY;
                                        break;
                                    case 3:
                                        break;
                                    default:
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                                }

                                // IV size is fixed at 12 bytes and tag size at 16, whatever the
                                // serialized key contains.
                                AesGcmParameters params = AesGcmParameters.builder().setKeySizeBytes(keySize).setIvSizeBytes(12).setTagSizeBytes(16).setVariant(variant).build();
                                com.google.crypto.tink.aead.AesGcmKey.Builder keyBuilder = com.google.crypto.tink.aead.AesGcmKey.builder();
                                keyBuilder.setParameters(params);
                                keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyFormat.getKeyValue().toByteArray(), access));
                                keyBuilder.setIdRequirement(keyMetadata.getIdRequirementOrNull());
                                return keyBuilder.build();
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing AesGcmKey failed");
                    }
                }
            }
            case 20 -> {
                String typeUrl = keyMetadata.getTypeUrl();
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                } else {
                    try {
                        AesGcmSivKey keyFormat = AesGcmSivKey.parseFrom(keyMetadata.getValue(), ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            AesGcmSivParameters.Variant variant = AesGcmSivParameters.Variant.NO_PREFIX;
                            int keySize = keyFormat.getKeyValue().size();
                            // AES-GCM-SIV accepts only 16- or 32-byte keys; a 24-byte key that the
                            // GCM branch would accept is rejected here.
                            if (keySize != 16 && keySize != 32) {
                                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize));
                            } else {
                                OutputPrefixType prefix = keyMetadata.getOutputPrefixType();
                                switch (prefix.ordinal()) {
                                    case 1:
                                        variant = AesGcmSivParameters.Variant.TINK;
                                        break;
                                    case 2:
                                    case 4:
                                        variant = AesGcmSivParameters.Variant.CRUNCHY;
                                        break;
                                    case 3:
                                        break;
                                    default:
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                                }

                                // Only key size and variant are set, since these parameters have
                                // no IV or tag size.
                                AesGcmSivParameters params = AesGcmSivParameters.builder().setKeySizeBytes(keySize).setVariant(variant).build();
                                com.google.crypto.tink.aead.AesGcmSivKey.Builder keyBuilder = com.google.crypto.tink.aead.AesGcmSivKey.builder();
                                keyBuilder.setParameters(params);
                                keyBuilder.setKeyBytes(SecretBytes.copyFrom(keyFormat.getKeyValue().toByteArray(), access));
                                keyBuilder.setIdRequirement(keyMetadata.getIdRequirementOrNull());
                                return keyBuilder.build();
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                    }
                }
            }
            case 21 -> {
                String typeUrl = keyMetadata.getTypeUrl();
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                } else {
                    try {
                        com.google.crypto.tink.proto.ChaCha20Poly1305Key keyFormat = com.google.crypto.tink.proto.ChaCha20Poly1305Key.parseFrom(keyMetadata.getValue(), ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            // No key-length check is done in this branch, and variant has no
                            // default, so every path through the switch either assigns it or
                            // throws.
                            OutputPrefixType prefix = keyMetadata.getOutputPrefixType();
                            ChaCha20Poly1305Parameters.Variant variant;
                            switch (prefix.ordinal()) {
                                case 1:
                                    variant = ChaCha20Poly1305Parameters.Variant.TINK;
                                    break;
                                case 2:
                                case 4:
                                    variant = ChaCha20Poly1305Parameters.Variant.CRUNCHY;
                                    break;
                                case 3:
                                    variant = ChaCha20Poly1305Parameters.Variant.NO_PREFIX;
                                    break;
                                default:
                                    throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                            }

                            // ChaCha20Poly1305Key.create receives the variant, copied key bytes
                            // and ID requirement in one call instead of through a builder.
                            return ChaCha20Poly1305Key.create(variant, SecretBytes.copyFrom(keyFormat.getKeyValue().toByteArray(), access), keyMetadata.getIdRequirementOrNull());
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                    }
                }
            }
            // Runs for every mode other than 18 to 21, including all of the predefined shared
            // instances and mode 11.
            default -> {
                String typeUrl = keyMetadata.getTypeUrl();
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                } else {
                    try {
                        com.google.crypto.tink.proto.XChaCha20Poly1305Key keyFormat = com.google.crypto.tink.proto.XChaCha20Poly1305Key.parseFrom(keyMetadata.getValue(), ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            OutputPrefixType prefix = keyMetadata.getOutputPrefixType();
                            XChaCha20Poly1305Parameters.Variant variant;
                            switch (prefix.ordinal()) {
                                case 1:
                                    variant = XChaCha20Poly1305Parameters.Variant.TINK;
                                    break;
                                case 2:
                                case 4:
                                    variant = XChaCha20Poly1305Parameters.Variant.CRUNCHY;
                                    break;
                                case 3:
                                    variant = XChaCha20Poly1305Parameters.Variant.NO_PREFIX;
                                    break;
                                default:
                                    throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                            }

                            // Built the same way as the ChaCha20Poly1305 branch, with its own
                            // XChaCha20Poly1305 key type.
                            return XChaCha20Poly1305Key.create(variant, SecretBytes.copyFrom(keyFormat.getKeyValue().toByteArray(), access), keyMetadata.getIdRequirementOrNull());
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                    }
                }
            }
        }
    }

    /**
     * Modes 14 and the default write the insets into the view's margins, while mode 15 writes them
     * into its padding; every branch returns CONSUMED.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        switch (this.mode) {
            case 14 -> {
                // Insets are read for the type mask 519; all four sides are then copied one to
                // one.
                Insets statusBarInsets = insets.getInsets(519);
                // The cast throws ClassCastException unless the view's layout params support
                // margins.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                layoutParams.topMargin = statusBarInsets.top;
                layoutParams.leftMargin = statusBarInsets.left;
                layoutParams.bottomMargin = statusBarInsets.bottom;
                layoutParams.rightMargin = statusBarInsets.right;
                // Setting the params again is what makes the view pick up the changed margins.
                v.setLayoutParams(layoutParams);
                // Returning CONSUMED means these insets are not dispatched further to the view's
                // children.
                return WindowInsetsCompat.CONSUMED;
            }
            case 15 -> {
                Insets statusBarInsets = insets.getInsets(519);
                // Padding is set in left, top, right, bottom order, so the fields are passed in
                // that order rather than the top-first order used for margins.
                v.setPadding(statusBarInsets.left, statusBarInsets.top, statusBarInsets.right, statusBarInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
            // Behaves the same as mode 14.
            default -> {
                Insets statusBarInsets = insets.getInsets(519);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                layoutParams.topMargin = statusBarInsets.top;
                layoutParams.leftMargin = statusBarInsets.left;
                layoutParams.bottomMargin = statusBarInsets.bottom;
                layoutParams.rightMargin = statusBarInsets.right;
                v.setLayoutParams(layoutParams);
                return WindowInsetsCompat.CONSUMED;
            }
        }
    }

    /**
     * Returns a new empty collection on each call, so callers never share instances.
     */
    @Override
    public Object construct() {
        switch (this.mode) {
            case 25 -> {
                return new LinkedHashMap();
            }
            case 26 -> {
                // TreeMap orders keys by their natural ordering, so keys must be mutually
                // comparable.
                return new TreeMap();
            }
            case 27 -> {
                // ConcurrentHashMap and the ConcurrentSkipListMap below reject null keys and
                // values, unlike the LinkedHashMap and TreeMap choices.
                return new ConcurrentHashMap();
            }
            case 28 -> {
                return new ConcurrentSkipListMap();
            }
            default -> {
                // Every mode other than 25 to 28 gets an ArrayList.
                return new ArrayList();
            }
        }
    }

    /**
     * Modes 8 and 9 return fixed Integer values without looking at the task; every other mode
     * unpacks the task's Bundle result into a token string or throws.
     */
    @Override
    public Object then(Task task) throws IOException {
        switch (this.mode) {
            case 8 -> {
                // The constant 403 is boxed and returned for any task, complete or not.
                return 403;
            }
            case 9 -> {
                // The constant -1 is boxed and returned for any task, complete or not.
                return -1;
            }
            default -> {
                Bundle bundle;
                // State checks run under the task's lock in this order: incomplete, canceled, then
                // failed. An IOException failure is rethrown unchanged, while any other failure is
                // wrapped in RuntimeExecutionException.
                synchronized (task) {
                    if (!task.isComplete()) {
                        throw new IllegalStateException("Task is not yet complete");
                    }

                    if (task.isCanceled()) {
                        throw new CancellationException("Task is already canceled.");
                    }

                    if (IOException.class.isInstance(task.getException())) {
                        throw IOException.class.cast(task.getException());
                    }

                    if (task.getException() != null) {
                        throw new RuntimeExecutionException(task.getException());
                    }

                    // The result is read inside the lock so it matches the state just checked; the
                    // cast requires the task's result to be a Bundle.
                    bundle = (Bundle)task.getResult();
                }

                // A successful task whose result is null is reported as SERVICE_NOT_AVAILABLE.
                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                } else {
                    // Keys are tried in order registration_id, then unregistered; the first
                    // non-null value is returned as the token and the error key is consulted only
                    // when both are absent.
                    String token = bundle.getString("registration_id");
                    if (token == null) {
                        token = bundle.getString("unregistered");
                        if (token == null) {
                            String error = bundle.getString("error");
                            // Comparing from the constant side keeps a missing error value from
                            // throwing; for example a Bundle holding only error "RST" produces
                            // IOException("INSTANCE_ID_RESET"), while error "TIMEOUT" would
                            // produce IOException("TIMEOUT").
                            if ("RST".equals(error)) {
                                throw new IOException("INSTANCE_ID_RESET");
                            } else if (error != null) {
                                throw new IOException(error);
                            } else {
                                // Reached only when none of the three keys is present; the new
                                // Throwable records the calling stack in the log before the
                                // generic SERVICE_NOT_AVAILABLE failure is thrown.
                                Log.w("FirebaseMessaging", "Unexpected response: " + bundle, new Throwable());
                                throw new IOException("SERVICE_NOT_AVAILABLE");
                            }
                        } else {
                            return token;
                        }
                    } else {
                        return token;
                    }
                }
            }
        }
    }
}
