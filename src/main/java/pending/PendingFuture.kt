package pending

import futures.FailureValue
import java.util.concurrent.ExecutionException

/** A future whose value slot ResolvableFuture sets once; get() waits for it. */
class PendingFuture {
    @Volatile
    @JvmField
    var value: Any? = null

    fun get(): Any? {
        synchronized(this) {
            while (value == null) {
                (this as Object).wait()
            }
        }
        val result = value
        if (result is FailureValue) {
            throw ExecutionException(result.exception)
        }
        return result
    }
}
