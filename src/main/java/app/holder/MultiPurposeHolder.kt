/*
 * Combines several unrelated callback roles in one class. Each constructor stores an integer tag
 * with a target and a payload. Each method then casts those two fields to the types its own role
 * needs. A method called on an instance built by a constructor for another role fails at its first
 * cast. Only toString reads the tag.
 */
package app.holder

import android.animation.Animator
import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.work.impl.WorkDatabase_Impl
import app.extensions.ExtensionEvent
import app.extensions.ExtensionError
import app.extensions.ExtensionListener
import app.extensions.ExtensionApi
import app.common.ServiceDispatcher
import java.io.ByteArrayInputStream
import java.util.ArrayList
import java.util.HashMap
import layout.BoundsCallback
import layout.BoundFlags

/**
 * target and payload are untyped, so the constructor that built the instance decides which methods
 * can run on it.
 */
class MultiPurposeHolder(
    val type: Int,
    val target: Any?,
    val payload: Any?
) : ExtensionListener, callbacks.Listener,
    signals.Listener, network.Listener, providers.Listener {

    /**
     * A null payload makes this a no-op. Otherwise the payload must be an ExtensionListener, and
     * the error is forwarded to it unchanged.
     */
    override fun onEventReceived(error: ExtensionError) {
        this.payload?.let {
            (it as ExtensionListener).onEventReceived(error)
        }
    }

    override fun sendConfiguration(event: Any) {
        // When the event data is null, vidForm is null, and null is still dispatched.
        val vid = (event as ExtensionEvent).data
        val vidForm = vid?.let {
            MapReader.optString("vid", null, it)
        }

        (this.target as ServiceDispatcher).dispatch(vidForm)
    }

    /**
     * Tag 0. The payload is a WorkDbCallback built over the same database.
     */
    constructor(target: WorkDatabase_Impl): this(0, target, WorkDbCallback(target, 3)) {

    }

    /**
     * Tag 1. The fresh Any() payload is the lock for the four cache methods below, so each holder
     * has its own lock, even when two holders share one cache.
     */
    constructor(target: work.Cache): this(1, target, Any()) {

    }

    /**
     * Tag 2. The options argument is not stored.
     */
    constructor(target: telemetry.Client, obj: api.ClientOptions) : this(2, target, "ClientTelemetry.API")

    /**
     * Builds a new Scheduler on every call from the current context and config.
     */
    override fun get(): Any {
        val context = (this.target as contexts.ContextHolder).context as Context
        val options = (this.payload as scheduling.ConfigProvider).get() as scheduling.SchedulerConfig

        return scheduling.Scheduler(context, options)
    }

    /**
     * Tag 3. The target starts as an empty list, which addKeyValue fills.
     */
    constructor(listener: Any): this(3, ArrayList<Any>(), listener)

    /**
     * A null value is written as "null". For example, key "a" with value 1 adds "a=1".
     */
    fun addKeyValue(value: Any?, key: String) {
        val kv = "${key}=${value.toString()}"
        (this.target as ArrayList<String>).add(kv)
    }

    override fun toString(): String {
        // Only the key-value variant has its own text form
        if (type != TYPE_TREE) {
            return super.toString()
        }

        // The braces are prefixed with the payload's simple class name. A null payload throws
        // here.
        val name = this.payload!!::class.java.simpleName
        var bufTmp = StringBuilder(100)

        bufTmp.append(name)
        bufTmp.append('{')

        val kvTmp = this.target as ArrayList<String>

        val kvLength = kvTmp.size
        // A separator goes only between entries. ["a=1","b=2"] gives "Name{a=1, b=2}", and an
        // empty list gives "Name{}".
        for (i in 0 until kvLength) {
            bufTmp.append(kvTmp[i])
            if (i < kvLength - 1) {
                bufTmp.append(", ")
            }
        }

        bufTmp.append('}')

        return bufTmp.toString()
    }

    constructor(event: ExtensionEvent, payload: ExtensionApi): this(7, event, payload)

    /**
     * Mode 0 counts with the list alone, and other modes also pass payload[1] as a key. Any
     * exception, including a bad cast or a short array, yields 0.
     */
    override fun invoke(session: Session): Any {
        val tmpConfig = (this.target as history.Config)
        val tmpPayload = (this.payload as Array<*>)
        val supply = tmpConfig.mode
        val converter = tmpConfig.source

        return when (supply) {
            0 -> {
                try {
                    val list =  tmpPayload[0] as List<Any?>
                    queries.HistoryQueries.count(list, converter.database)
                } catch (e: Exception) {
                    0
                }
            }
            else -> {
                try {
                    val list =  tmpPayload[0] as List<Any?>
                    val optional = tmpPayload[1] as String

                    queries.HistoryQueries.countWithKey(list, optional, converter.database)
                } catch (e: Exception) {
                    0
                }
            }
        }
    }

    companion object {
        private const val TYPE_TREE = 3
        private const val TYPE_SIX = 9
        private const val TYPE_SEVEN = 10
        private const val TYPE_EIGHT = 11
    }

    /**
     * Tag 9. The map is copied, so later changes to the caller's map are not seen. A null map
     * becomes an empty one. The options argument is not stored.
     */
    constructor(input: ByteArrayInputStream, call: parsing.ParseOptions?, order: Map<String, String>?):
            this(TYPE_SIX, input, if (order == null) HashMap<String, String>() else HashMap<String, String>(order))

    /**
     * Tag 10. Both bounds methods reuse this one BoundFlags.
     */
    constructor(target: BoundsCallback): this(TYPE_SEVEN, target, BoundFlags().apply{flags=0})

    /**
     * The shared flags are overwritten with this view's edges and a fixed mask before matches() is
     * checked.
     */
    fun isViewAtBoundary(view: View): Boolean {
        val callback = this.target as BoundsCallback
        val boundFlags = (this.payload as BoundFlags)
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        val childStart = callback.childStart(view)
        val childEnd = callback.childEnd(view)
        boundFlags.parentStart = parentStart
        boundFlags.parentEnd = parentEnd
        boundFlags.childStart = childStart
        boundFlags.childEnd = childEnd
        boundFlags.apply {
            flags = 24579
        }
        return boundFlags.matches()
    }

    /**
     * Walks the children from [fromIndex] towards [toIndex]; returns the first child matching
     * [preferredFlags], else the last one matching [acceptableFlags].
     */
    fun findViewVisible(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        var view: View? = null
        val callback = this.target as BoundsCallback
        val boundFlags = (this.payload as BoundFlags)
        val parentStart = callback.parentStart()
        val parentEnd = callback.parentEnd()
        // toIndex is exclusive. From 0 to 3 this visits 0, 1, 2, and from 3 to 0 it visits 3, 2,
        // 1. Equal indexes return null at once.
        val step = if (fromIndex > toIndex) -1 else 1
        var index = fromIndex

        while (true) {
            if (index != toIndex) {

                val view2 = callback.kind.let {
                    when(it) {
                        0 -> {callback.layoutManager.childAt(index)}
                        else -> callback.layoutManager.childAt(index)
                    }
                }

                val childStart = callback.childStart(view2)
                val childEnd = callback.childEnd(view2)
                boundFlags.parentStart = parentStart
                boundFlags.parentEnd = parentEnd
                boundFlags.childStart = childStart
                boundFlags.childEnd = childEnd

                // A preferred match returns at once. A zero flag value skips that test.
                if (preferredFlags != 0) {
                    boundFlags.apply { flags = preferredFlags }
                    if(boundFlags.matches()) {
                        return view2
                    }
                }
                // Each acceptable match overwrites view, so the last one visited wins.
                if (acceptableFlags != 0) {
                    boundFlags.apply { flags = acceptableFlags }
                    if(boundFlags.matches()) {
                        view = view2
                    }
                }

                index += step

                continue
            }

            return view
        }
    }

    /**
     * Tag 11. The target is the call key string, and the payload is the images.Holder.
     */
    constructor(immStorStats: images.Holder, call: String): this(TYPE_EIGHT, call, immStorStats) {}

    override fun deliver(result: network.Result) {
        val tmpHolder = (this.payload as images.Holder)
        val call = (this.target) as String
        // If the call is no longer in flight, the result is dropped.
        var localItem = tmpHolder.inFlight.remove(call)
        if (localItem != null) {
            localItem.result = result
            tmpHolder.batched[call] = localItem
            // While a task is pending, later results only join batched. One DeferredTask is posted
            // 100 ms out to handle the batch.
            if(tmpHolder.pending == null) {
                val task = runners.DeferredTask(24, tmpHolder)
                tmpHolder.pending = task
                tmpHolder.handler.postDelayed(task, 100)
            }
        }
    }

    /**
     * All four cache methods lock on the tag-1 payload.
     */
    operator fun contains(id: WorkId): Boolean {
        synchronized (this.payload!!) {
            return (this.target as work.Cache).entries.containsKey(id)
        }
    }

    fun getWorkSpecById(id: WorkId): workspec.Spec? {
        synchronized (this.payload!!) {
            return (this.target as work.Cache).obtain(id)
        }
    }

    /**
     * Returns the list that the cache's removeAll gives for this id.
     */
    fun getWorkTagsById(workSpecId: String): List<*> {
        synchronized (this.payload!!) {
            return (this.target as work.Cache).removeAll(workSpecId)
        }
    }

    fun removeWorkSpecById(id: WorkId): workspec.Spec? {
        synchronized (this.payload!!) {
            return (this.target as work.Cache).remove(id)
        }
    }

    /**
     * Ends the animator first, then logs at verbose level (2) when FragmentManager logging is on.
     * The payload is printed as the operation.
     */
    override fun onCancel() {
        (this.target as Animator).end()
        if (FragmentManager.isLoggingEnabled(2)) {
            Log.v(
                "FragmentManager",
                "Animator from operation " + this.payload + " has been canceled."
            )
        }
    }
}
