package common

import android.widget.EditText
import coroutines.ContinuationFrame
import flow.ValueCollector
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** The flow of an EditText's text: collecting it emits the current text. */
class TextFlowHelper(@JvmField val editText: EditText) {
    fun collect(collector: ValueCollector, continuation: ContinuationFrame): Any? {
        val text = editText.text.toString()
        val emit: suspend () -> Any? = { collector.emit(text) }
        return emit.startCoroutineUninterceptedOrReturn(continuation)
    }
}
