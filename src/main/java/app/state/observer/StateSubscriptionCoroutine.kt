package app.state.observer

import channels.SubscriptionScope
import flows.collectStates
import tracking.SharedStateLogTag
import androidx.work.Logger

/**
 * Delivers shared state to one subscriber per run call, registering it with the holder's manager
 * and keeping it until its scope closes.
 */
internal class StateSubscriptionCoroutine<StateData>(
    private val holder: SharedStateHolder<StateData>
) {
    /**
     * Registers a subscriber with the holder's manager under its lock, then suspends
     * until the scope is closed.
     */
    suspend fun run(scope: SubscriptionScope) {
        val subscriber = StateSubscriber<StateData>(holder, scope)
        with(holder.manager) {
            synchronized(lock) {
                // Only a newly added subscriber is seeded; if add reports a duplicate, nothing is
                // delivered and the collector still runs.
                if (subscribers.add(subscriber)) {
                    // Size 1 right after a successful add means the set was empty, so the initial
                    // state is loaded once per empty-to-non-empty transition.
                    if (subscribers.size == 1) {
                        // When the first subscriber comes in, `get` the initial state
                        state = initialState()
                        Logger.get().debug(SharedStateLogTag.TAG, "${javaClass.simpleName}: initial state = $state")

                        // Then notify the manager that its first subscriber has arrived
                        onFirstSubscriber()
                    }
                    // Then deliver the latest state to the new subscriber, whether or not it was the first
                    subscriber.deliver(state)
                }
            }
        }

        // Finally, suspend until the scope closes; the collector runs when it does
        scope.collectStates(StateCollector(0, holder, subscriber))
    }
}
