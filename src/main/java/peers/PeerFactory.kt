package peers

import app.webview.ReplyProxy
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import java.util.concurrent.Callable

/** Makes the app's peer of a boundary object; type 2 is the reply proxy. */
class PeerFactory(@JvmField val type: Int, @JvmField val instance: Any) : Callable<Any> {
    override fun call(): Any = ReplyProxy(instance as JsReplyProxyBoundaryInterface)
}
