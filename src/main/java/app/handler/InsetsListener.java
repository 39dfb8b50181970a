package app.handler;

import aead.ChaChaKey;
import aead.EaxParameters;
import aead.GcmParameters;
import aead.GcmSivParameters;
import aead.KeyVariant;
import aead.XChaChaKey;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import builders.ContextBuilder;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.gson.internal.ObjectConstructor;

import components.InstanceFactory;
import components.QualifiedType;

import functions.ValueFunction;

import graphics.InsetValues;

import inject.DependencyContainer;

import keyfactory.KeyBuilder;

import keyproto.ChaChaKeyProto;
import keyproto.EaxKeyProto;
import keyproto.GcmKeyProto;
import keyproto.GcmSivKeyProto;
import keyproto.OutputPrefix;
import keyproto.XChaChaKeyProto;

import keys.CryptoKey;

import logging.ExtensionLog;

import network.ConnectionCallback;

import persistence.StoreFunction;

import scheduling.PriorityMapping;

import secret.KeyMaterial;

import tasks.CompletableTask;
import tasks.TaskContinuation;
import tasks.TaskExecutionException;

import transport.TransportInfo;

import useragent.LibraryVersion;
import useragent.UserAgentPublisher;
import useragent.VersionRegistrar;

import viewinsets.InsetsSnapshot;
import viewinsets.OnInsetsListener;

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
 * For example, FIRST_MODE builds a UserAgentPublisher, parses XChaCha20Poly1305 keys and
 * constructs an ArrayList.
 */
public final class InsetsListener implements InstanceFactory, StoreFunction, ConnectionCallback, TaskContinuation, OnInsetsListener, ValueFunction, com.google.crypto.tink.internal.d_2, ObjectConstructor {
    // Selects which of the implemented callbacks' behaviours this instance performs.
    public final int mode;

    public InsetsListener(int mode) {
        this.mode = mode;
    }

    /**
     * This always uses mode 11, which takes the default branch in every switch.
     */
    public InsetsListener(com.google.crypto.tink.internal.r serialization) {
        this.mode = 11;
    }

    public static final InsetsListener FIRST_MODE = new InsetsListener(0);
    public static final InsetsListener SECOND_MODE = new InsetsListener(1);
    public static final InsetsListener THIRD_MODE = new InsetsListener(2);
    public static final InsetsListener FOURTH_MODE = new InsetsListener(3);
    public static final InsetsListener FIFTH_MODE = new InsetsListener(4);

    /**
     * Mode 5 delegates to FirebaseInstallationsRegistrar. Every other mode, including the five
     * static instances, builds a UserAgentPublisher over all registered LibraryVersion entries.
     */
    @Override
    public Object withGetBatchedLoggerRequestFunction(DependencyContainer container) {
        switch (this.mode) {
            case 5 -> {
                return FirebaseInstallationsRegistrar.a(container);
            }
            default -> {
                Set versions = container.getSet(QualifiedType.of(LibraryVersion.class));
                // Lazily creates the shared registrar instance.
                VersionRegistrar registrar = VersionRegistrar.instance;
                if (registrar == null) {
                    synchronized (VersionRegistrar.class) {
                        // Re-reading under the class lock means only one thread creates the
                        // registrar when several see null at once.
                        registrar = VersionRegistrar.instance;
                        if (registrar == null) {
                            registrar = new VersionRegistrar(0);
                            VersionRegistrar.instance = registrar;
                        }
                    }
                }
                return new UserAgentPublisher(versions, registrar);
            }
        }
    }

    /**
     * This returns each transport context that has at least one stored event. The join on events
     * with DISTINCT lists each such context once and leaves out contexts with no events. When
     * nothing matches, the list is empty.
     */
    @Override
    public Object apply(Object rawDb) {
        Cursor rawCursor = ((SQLiteDatabase) rawDb).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
        ArrayList contexts;
        try {
            contexts = new ArrayList<>();
            while (rawCursor.moveToNext()) {
                ContextBuilder builder = TransportInfo.builder();
                builder.setBackendName(rawCursor.getString(1));
                builder.priority = PriorityMapping.fromValue(rawCursor.getInt(2));
                String extras = rawCursor.getString(3);
                // A null extras column stays null. Otherwise it is Base64-decoded with default
                // flags, and malformed text throws IllegalArgumentException.
                builder.extras = extras == null ? null : Base64.decode(extras, 0);
                contexts.add(builder.build());
            }
        } finally {
            // Closing in finally releases the cursor even when decoding or building a context
            // throws.
            rawCursor.close();
        }
        return contexts;
    }

    @Override
    public CryptoKey b(com.google.crypto.tink.internal.r keyMetadata) throws GeneralSecurityException {
        switch (this.mode) {
            case 18 -> {
                String typeUrl = (String)keyMetadata.b;
                // A wrong type URL throws the unchecked IllegalArgumentException, so callers
                // catching only GeneralSecurityException will not see it. Every other failure in
                // this method is a GeneralSecurityException.
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesEaxKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters");
                } else {
                    try {
                        EaxKeyProto keyFormat = EaxKeyProto.parseFrom((ByteString)keyMetadata.d, ExtensionRegistryLite.getEmptyRegistry());
                        // Only version 0 is accepted; a higher version fails even when the key
                        // itself is well formed.
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            KeyVariant variant = KeyVariant.EAX_NO_PREFIX;
                            int keySize = keyFormat.getKeyValue().size();
                            if (keySize != 16 && keySize != 24 && keySize != 32) {
                                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                            } else {
                                int ivSize = keyFormat.getParams().getIvSize();
                                // EAX is the only branch that reads an IV size from the input, and
                                // it allows only 12 or 16 bytes.
                                if (ivSize != 12 && ivSize != 16) {
                                    throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize));
                                } else {
                                    OutputPrefix prefix = (OutputPrefix)keyMetadata.f;
                                    // This switches on the enum's declaration position, not its
                                    // number. Position 1 gives the TINK variant, 2 and 4 the
                                    // CRUNCHY one, and 3 keeps the no-prefix default. Anything
                                    // else, including 0, fails, so reordering the OutputPrefix
                                    // constants silently changes this mapping.
                                    switch (prefix.ordinal()) {
                                        case 1:
                                            variant = KeyVariant.EAX_TINK;
                                            break;
                                        case 2:
                                        case 4:
                                            variant = KeyVariant.EAX_CRUNCHY;
                                            break;
                                        case 3:
                                            break;
                                        default:
                                            throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                                    }

                                    // The tag size is fixed at 16 bytes. A 32-byte key with a
                                    // 12-byte IV gives EaxParameters(32, 12, 16, variant).
                                    EaxParameters params = new EaxParameters(keySize, ivSize, 16, variant);
                                    KeyBuilder keyBuilder = new KeyBuilder(15, false);
                                    keyBuilder.keyData = null;
                                    keyBuilder.idRequirement = null;
                                    keyBuilder.params = params;
                                    keyBuilder.keyData = new androidx.fragment.app.w_2(KeyMaterial.copyFrom(keyFormat.getKeyValue().j()));
                                    keyBuilder.idRequirement = (Integer)keyMetadata.g;
                                    return keyBuilder.buildEax();
                                }
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        // Malformed proto bytes surface as GeneralSecurityException, so callers
                        // handle one checked type for bad input.
                        throw new GeneralSecurityException("Parsing AesEaxcKey failed");
                    }
                }
            }
            case 19 -> {
                String typeUrl = (String)keyMetadata.b;
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters");
                } else {
                    try {
                        GcmKeyProto keyFormat = GcmKeyProto.parseFrom((ByteString)keyMetadata.d, ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            KeyVariant variant = KeyVariant.GCM_NO_PREFIX;
                            int keySize = keyFormat.getKeyValue().size();
                            if (keySize != 16 && keySize != 24 && keySize != 32) {
                                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
                            } else {
                                OutputPrefix prefix = (OutputPrefix)keyMetadata.f;
                                switch (prefix.ordinal()) {
                                    case 1:
                                        variant = KeyVariant.GCM_TINK;
                                        break;
                                    case 2:
                                    case 4:
                                        variant = KeyVariant.GCM_CRUNCHY;
                                        break;
                                    case 3:
                                        break;
                                    default:
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                                }

                                // GCM keys always get a 12-byte IV and a 16-byte tag. Only the key
                                // size and the prefix variant come from the input.
                                GcmParameters params = new GcmParameters(keySize, 12, 16, variant);
                                KeyBuilder keyBuilder = new KeyBuilder(16, false);
                                keyBuilder.keyData = null;
                                keyBuilder.idRequirement = null;
                                keyBuilder.params = params;
                                keyBuilder.keyData = new androidx.fragment.app.w_2(KeyMaterial.copyFrom(keyFormat.getKeyValue().j()));
                                keyBuilder.idRequirement = (Integer)keyMetadata.g;
                                return keyBuilder.buildGcm();
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing AesGcmKey failed");
                    }
                }
            }
            case 20 -> {
                String typeUrl = (String)keyMetadata.b;
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters");
                } else {
                    try {
                        GcmSivKeyProto keyFormat = GcmSivKeyProto.parseFrom((ByteString)keyMetadata.d, ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            KeyVariant variant = KeyVariant.GCM_SIV_NO_PREFIX;
                            int keySize = keyFormat.getKeyValue().size();
                            // AES-GCM-SIV accepts only 16- or 32-byte keys, so a 24-byte key that
                            // EAX and GCM take is rejected here.
                            if (keySize != 16 && keySize != 32) {
                                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported", keySize));
                            } else {
                                OutputPrefix prefix = (OutputPrefix)keyMetadata.f;
                                switch (prefix.ordinal()) {
                                    case 1:
                                        variant = KeyVariant.GCM_SIV_TINK;
                                        break;
                                    case 2:
                                    case 4:
                                        variant = KeyVariant.GCM_SIV_CRUNCHY;
                                        break;
                                    case 3:
                                        break;
                                    default:
                                        throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                                }

                                GcmSivParameters params = new GcmSivParameters(keySize, variant);
                                KeyBuilder keyBuilder = new KeyBuilder(17, false);
                                keyBuilder.keyData = null;
                                keyBuilder.idRequirement = null;
                                keyBuilder.params = params;
                                keyBuilder.keyData = new androidx.fragment.app.w_2(KeyMaterial.copyFrom(keyFormat.getKeyValue().j()));
                                keyBuilder.idRequirement = (Integer)keyMetadata.g;
                                return keyBuilder.buildGcmSiv();
                            }
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing AesGcmSivKey failed");
                    }
                }
            }
            case 21 -> {
                String typeUrl = (String)keyMetadata.b;
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters");
                } else {
                    try {
                        ChaChaKeyProto keyFormat = ChaChaKeyProto.parseFrom((ByteString)keyMetadata.d, ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            OutputPrefix prefix = (OutputPrefix)keyMetadata.f;
                            KeyVariant variant;
                            // Every accepted position assigns a variant, so none is preset. Unlike
                            // the AES branches, no key size check is made here before
                            // ChaChaKey.create.
                            switch (prefix.ordinal()) {
                                case 1:
                                    variant = KeyVariant.CHACHA_TINK;
                                    break;
                                case 2:
                                case 4:
                                    variant = KeyVariant.CHACHA_CRUNCHY;
                                    break;
                                case 3:
                                    variant = KeyVariant.CHACHA_NO_PREFIX;
                                    break;
                                default:
                                    throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                            }

                            return ChaChaKey.create(variant, new androidx.fragment.app.w_2(KeyMaterial.copyFrom(keyFormat.getKeyValue().j())), (Integer)keyMetadata.g);
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing ChaCha20Poly1305Key failed");
                    }
                }
            }
            // Any mode other than 18 to 21 parses XChaCha20Poly1305 keys, including mode 11 from
            // the serialization constructor.
            default -> {
                String typeUrl = (String)keyMetadata.b;
                if (!typeUrl.equals("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key")) {
                    throw new IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters");
                } else {
                    try {
                        XChaChaKeyProto keyFormat = XChaChaKeyProto.parseFrom((ByteString)keyMetadata.d, ExtensionRegistryLite.getEmptyRegistry());
                        if (keyFormat.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        } else {
                            OutputPrefix prefix = (OutputPrefix)keyMetadata.f;
                            KeyVariant variant;
                            switch (prefix.ordinal()) {
                                case 1:
                                    variant = KeyVariant.XCHACHA_TINK;
                                    break;
                                case 2:
                                case 4:
                                    variant = KeyVariant.XCHACHA_CRUNCHY;
                                    break;
                                case 3:
                                    variant = KeyVariant.XCHACHA_NO_PREFIX;
                                    break;
                                default:
                                    throw new GeneralSecurityException("Unable to parse OutputPrefixType: " + prefix.getNumber());
                            }

                            return XChaChaKey.create(variant, new androidx.fragment.app.w_2(KeyMaterial.copyFrom(keyFormat.getKeyValue().j())), (Integer)keyMetadata.g);
                        }
                    } catch (InvalidProtocolBufferException ex) {
                        throw new GeneralSecurityException("Parsing XChaCha20Poly1305Key failed");
                    }
                }
            }
        }
    }

    @Override
    public void onOptOutResponse(androidx.fragment.app.w_2 connection) {
        // A null connection is treated as the device being offline. Only status 200 counts as
        // success, and any other status is logged with its code.
        if (connection == null) {
            ExtensionLog.debug("Identity", "IdentityExtension", "sendOptOutHit - Failed to send the opt-out hit because the connection  is null(device is offline).");
        } else {
            if (connection.r() == 200) {
                ExtensionLog.debug("Identity", "IdentityExtension", "sendOptOutHit - Successfully sent the opt-out hit.");
            } else {
                ExtensionLog.debug("Identity", "IdentityExtension", "sendOptOutHit - Failed to send the opt-out hit with connection status (%s).", connection.r());
            }

            // This runs after both success and failure once a connection exists, never for a null
            // one.
            connection.j();
        }
    }

    /**
     * Modes 14 and default apply the insets as margins, and mode 15 applies them as padding. Each
     * side replaces the existing value rather than adding to it.
     */
    @Override
    public InsetsSnapshot applyWindowInsets(View v, InsetsSnapshot insets) {
        switch (this.mode) {
            case 14 -> {
                InsetValues statusBarInsets = insets.impl.getInsets(519);
                // This throws ClassCastException if the view's layout params are not
                // MarginLayoutParams.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                layoutParams.topMargin = statusBarInsets.top;
                layoutParams.leftMargin = statusBarInsets.left;
                layoutParams.bottomMargin = statusBarInsets.bottom;
                layoutParams.rightMargin = statusBarInsets.right;
                // Setting the params back is what makes the view lay out again with the new
                // margins.
                v.setLayoutParams(layoutParams);
                // Every mode returns the CONSUMED snapshot rather than the incoming insets.
                return InsetsSnapshot.CONSUMED;
            }
            case 15 -> {
                InsetValues statusBarInsets = insets.impl.getInsets(519);
                v.setPadding(statusBarInsets.left, statusBarInsets.top, statusBarInsets.right, statusBarInsets.bottom);
                return InsetsSnapshot.CONSUMED;
            }
            default -> {
                InsetValues statusBarInsets = insets.impl.getInsets(519);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
                layoutParams.topMargin = statusBarInsets.top;
                layoutParams.leftMargin = statusBarInsets.left;
                layoutParams.bottomMargin = statusBarInsets.bottom;
                layoutParams.rightMargin = statusBarInsets.right;
                v.setLayoutParams(layoutParams);
                return InsetsSnapshot.CONSUMED;
            }
        }
    }

    /**
     * Modes 25 to 28 return empty maps. 25 keeps insertion order, 26 sorts keys that must be
     * mutually comparable, 27 is concurrent and allows no null keys or values, and 28 is
     * concurrent, sorted and also null-free. Any other mode returns an empty ArrayList.
     */
    @Override
    public Object construct() {
        switch (this.mode) {
            case 25 -> {
                return new LinkedHashMap();
            }
            case 26 -> {
                return new TreeMap();
            }
            case 27 -> {
                return new ConcurrentHashMap();
            }
            case 28 -> {
                return new ConcurrentSkipListMap();
            }
            default -> {
                return new ArrayList();
            }
        }
    }

    /**
     * Modes 8 and 9 return the fixed values 403 and -1 without touching the task. Any other mode
     * reads the token from a finished task's Bundle result.
     */
    @Override
    public Object extractToken(CompletableTask task) throws IOException {
        switch (this.mode) {
            case 8 -> {
                return 403;
            }
            case 9 -> {
                return -1;
            }
            default -> {
                Bundle bundle;
                // State checks run under the task's lock in this order: incomplete, canceled, then
                // failed. An IOException failure is rethrown unchanged, while any other failure is
                // wrapped in TaskExecutionException.
                synchronized (task.lock) {
                    if (!task.complete) {
                        throw new IllegalStateException("Task is not yet complete");
                    }

                    if (task.canceled) {
                        throw new CancellationException("Task is already canceled.");
                    }

                    if (IOException.class.isInstance(task.exception)) {
                        throw IOException.class.cast(task.exception);
                    }

                    if (task.exception != null) {
                        throw new TaskExecutionException(task.exception);
                    }

                    bundle = (Bundle)task.result;
                }

                // A finished task with a null result is reported as SERVICE_NOT_AVAILABLE, the
                // same as a bundle with none of the expected keys.
                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                } else {
                    // registration_id takes precedence over unregistered, and error is read only
                    // when both are absent.
                    String token = bundle.getString("registration_id");
                    if (token == null) {
                        token = bundle.getString("unregistered");
                        if (token == null) {
                            String error = bundle.getString("error");
                            // "RST" maps to INSTANCE_ID_RESET. Any other error string becomes the
                            // exception message as it is.
                            if ("RST".equals(error)) {
                                throw new IOException("INSTANCE_ID_RESET");
                            } else if (error != null) {
                                throw new IOException(error);
                            } else {
                                // The new Throwable puts the current stack trace into the log next
                                // to the unexpected bundle.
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
