package store

import coroutines.SuspendContinuation
import flow.FlowSource
import flow.ValueCollector
import functions.TwoArgFunction

/** A data store that the calling app hands in. */
interface ValueStore {
    fun updateData(transform: TwoArgFunction, continuation: SuspendContinuation): Any?

    fun getData(): FlowSource
}

/** Type 0 passes each value on unchanged. */
class ForwardingCollector(@JvmField val type: Int, @JvmField val collector: ValueCollector) : ValueCollector {
    override suspend fun emit(value: Any?) {
        collector.emit(value)
    }
}
