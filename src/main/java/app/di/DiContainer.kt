package app.di

import app.beacon.transport.ParameterBuilder

/**
 * Simple dependency injection container.
 */
class DiContainer {

    /**
     * The DI item container.
     */
    private val items = mutableMapOf<String, Item<*>>()

    /**
     * Registers the specified service.
     *
     * @param type Service type.
     * @param factory Factory.
     */
    fun <TService : Any> register(type: Class<TService>, factory: (DiContainer) -> TService) {
        // The lock guards the map only, so a factory is never run while it is held.
        synchronized(items) {
            val name = type.name
            // The key is the type name followed by a null qualifier.
            val key: String? = null
            // The key is the type name plus "null", so each type holds one entry and registering
            // it again replaces the earlier item.
            items[name + key] = Item(factory)
        }
    }

    /**
     * Resolves the service from the specified service type.
     *
     * @param TService Service type.
     * @param serviceType Service type.
     * @return Service
     */
    fun <TService : Any> resolve(serviceType: Class<TService>): TService? {
        // An unregistered type gives a null item here, and resolve then returns null.
        val item = synchronized(items) {
            // Gets the item.
            val key: String? = null
            @Suppress("UNCHECKED_CAST")
            items[serviceType.name + key] as Item<TService>? ?: return null
        }

        val targetDi = this

        // The item's lock lets one factory run serve threads resolving at once; parameter builders
        // are made anew each time, and any other result is kept as the
        // cached instance.
        @Suppress("UNCHECKED_CAST")
        // Creates the instance.
        val instance = synchronized(item) { item.instance?.takeIf { it !is ParameterBuilder } ?: (item.factory(targetDi) as TService).also { item.instance = it } }
        // Parameter builders get fresh parameters on every resolve.
        (instance as? ParameterBuilder)?.values = HashMap()
        // Any other instance is shared, so the same one goes to every caller that
        // resolved it earlier.
        return instance
    }

    /**
     * Item class.
     *
     * @param TService Service type.
     * @param factory Factory function.
     */
    private class Item<TService : Any>(val factory: (DiContainer) -> TService) {

        /**
         * Instance.
         */
        var instance: TService? = null
    }

    companion object {

        /**
         * Registers the specified service in the container.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <TService : Any> register(container: DiContainer, type: Class<TService>, factory: (DiContainer) -> Any?) {
            container.register(type, factory as (DiContainer) -> TService)
        }

        /**
         * Resolves the service from the container; the type must have been registered.
         */
        @JvmStatic
        fun <TService : Any> resolve(container: DiContainer, serviceType: Class<TService>): TService =
            container.resolve(serviceType)!!
    }
}
