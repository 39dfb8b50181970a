package app.extensions

import app.common.ServiceDispatcher
import app.extensions.manager.ExtensionLoadCallback
import app.extensions.manager.ExtensionManager
import app.handlers.DispatchResultHandler
import app.tasks.LoadTask
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicInteger

/**
 * Extension loader class.
 *
 * @property owner Extension owner.
 * @property extensions Extension types.
 * @property handler Result handler.
 */
class ExtensionLoader(
    private val owner: ExtensionOwner,
    private val extensions: Set<Class<out ExtensionBase>>,
    private val handler: ServiceDispatcher
) {
    /**
     * Loads the extensions.
     */
    suspend fun load() = owner.mutex.withLock {
        // Gets the manager.
        val manager = ExtensionManager.instance
        // Gets the result handler.
        val resultHandler = DispatchResultHandler(2, handler)
        // Gets the counter.
        val counter = AtomicInteger(0)
        // Loads each extension.
        extensions.forEach{ extension->
            // Gets the handler.
            val handler = ExtensionLoadCallback(counter, extensions, manager, resultHandler)
            // Submits the load task.
            manager.executor().submit(LoadTask(extension, manager, handler, 7))
        }
    }

}
