/*
 * Mutable holder for a DiContainer that TokenRetryListener reads and hands on to each retry.
 */
package app.net;

import app.di.DiContainer;

public final class RegistrationState {
    public DiContainer registry;

}
