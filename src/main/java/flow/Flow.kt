package flow

import app.webview.WebViewBridge
import collectors.CheckedCollector
import coroutines.ContinuationFrame
import intrinsics.SuspendMarker
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

fun interface ValueCollector {
    suspend fun emit(value: Any?)
}

interface FlowSource {
    fun collect(collector: ValueCollector, continuation: ContinuationFrame): Any?
}

/** The frame WebViewBridge.collect keeps across a suspension; a resume runs collect again from label. */
class CollectContinuation(
    @JvmField val bridge: WebViewBridge,
    @JvmField val completion: Continuation<Any?>
) : Continuation<Any?> {
    @JvmField
    var label: Int = 0

    @JvmField
    var result: Any? = null

    lateinit var savedFrame: CheckedCollector

    override val context: CoroutineContext = completion.context

    override fun resumeWith(result: Result<Any?>) {
        this.result = result
        label = label or Int.MIN_VALUE
        val outcome = try {
            val value = bridge.collect(savedFrame, this)
            if (value === SuspendMarker.COROUTINE_SUSPENDED) {
                return
            }
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion.resumeWith(outcome)
    }
}
