package collectors

import flow.ValueCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** Passes values on while held, and only from the coroutine context it was made in. */
class CheckedCollector(
    @JvmField val collector: ValueCollector,
    @JvmField val context: CoroutineContext
) : ValueCollector {
    @JvmField
    var released: Boolean = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector was released: emit from a finished collection" }
        check(coroutineContext == context) { "Flow invariant is violated: emission from another coroutine" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
