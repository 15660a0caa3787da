package coroutines

import kotlin.coroutines.Continuation

typealias ContinuationFrame = Continuation<Any?>

typealias SuspendContinuation = Continuation<Any?>
