/*
 * Supplies factory functions that take a dependency container, plus character-to-code functions,
 * through one switch on kind. The container presets each ignore their argument apart from a null
 * check and return a fresh object: signature inputs, a GCS URL builder, a parameter builder,
 * registration data or an HTTP sender. Kinds four to six instead map a Character to its numeric
 * code.
 */
package app.core;

import app.beacon.transport.GcsUrlBuilder;
import app.beacon.transport.ParameterBuilder;
import app.beacon.transport.SignatureInputs;
import prc.client.ClientContext;
import app.di.DiContainer;
import app.net.HttpSender;
import app.net.RegistrationData;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// One lambda class shared by several one-argument functions; kind selects which one runs.
public final class SwitchFunction extends Lambda implements Function1 {
    public static final SwitchFunction newSignatureInputs = new SwitchFunction(1, 1);
    public static final SwitchFunction newGcsUrlBuilder = new SwitchFunction(1, 2);
    public static final SwitchFunction newParameterBuilder = new SwitchFunction(1, 3);
    /**
     * Kinds four, five and six run identical code. Each turns a Character into its int code, so
     * 'A' gives 65.
     */
    public static final SwitchFunction variantFour = new SwitchFunction(1, 4);
    public static final SwitchFunction variantFive = new SwitchFunction(1, 5);
    public static final SwitchFunction variantSix = new SwitchFunction(1, 6);
    public static final SwitchFunction newRegistrationData = new SwitchFunction(1, 7);
    public static final SwitchFunction newHttpSender = new SwitchFunction(1, 8);
    /**
     * Picks the branch in invoke. Any value outside 0 to 7, including the preset 8, reaches the
     * default branch, which builds an HttpSender.
     */
    public final int kind;

    public SwitchFunction(int arity, int kind) {
        // Every preset passes arity 1 to the Kotlin Lambda base, matching Function1.
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        DiContainer it;
        Character ch;
        switch (this.kind) {
            // No preset uses kind 0. A null argument fails the not-null check, and any other
            // argument throws ClassCastException.
            case 0:
                if (obj == null) {
                    Intrinsics.checkNotNullParameter(null, "it");
                    throw null;
                }
                throw new ClassCastException();
            case 1:
                DiContainer it2 = (DiContainer) obj;
                // The container is only checked for null. The built object does not depend on it,
                // and a non-container argument fails the cast first.
                Intrinsics.checkNotNullParameter(it2, "it");
                return new SignatureInputs();
            case 2:
                DiContainer it3 = (DiContainer) obj;
                Intrinsics.checkNotNullParameter(it3, "it");
                GcsUrlBuilder gcsUrlBuilder = new GcsUrlBuilder();
                return gcsUrlBuilder;
            case 3:
                DiContainer it4 = (DiContainer) obj;
                Intrinsics.checkNotNullParameter(it4, "it");
                return new ParameterBuilder();
            case 4:
                // A non-Character argument throws ClassCastException, and a null one throws
                // NullPointerException when charValue is called.
                ch = (Character) obj;
                return (int) ch.charValue();
            case 5:
                ch = (Character) obj;
                return (int) ch.charValue();
            case 6:
                ch = (Character) obj;
                return (int) ch.charValue();
            case 7:
                it = (DiContainer) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                // A new ClientContext is created on every call, so each RegistrationData gets its
                // own context.
                return new RegistrationData(new ClientContext());
            default:
                DiContainer it5 = (DiContainer) obj;
                Intrinsics.checkNotNullParameter(it5, "it");
                return new HttpSender();
        }
    }
}
