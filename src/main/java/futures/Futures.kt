package futures

import pending.PendingFuture

class FailureValue(@JvmField val exception: Throwable)

object ResolvableFuture {
    @JvmField
    val atomicHelper = AtomicHelper()

    /** Wakes every thread waiting in get(). */
    fun complete(future: PendingFuture) {
        synchronized(future) {
            (future as Object).notifyAll()
        }
    }

    class AtomicHelper {
        fun compareAndSetValue(future: PendingFuture, expect: Any?, update: Any?): Boolean {
            synchronized(future) {
                if (future.value !== expect) {
                    return false
                }
                future.value = update
                return true
            }
        }
    }
}
