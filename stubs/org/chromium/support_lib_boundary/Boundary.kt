// Stand-ins for the WebView support library's boundary interfaces (androidx.webkit), which no registry here
// serves. The WebView hands their objects over as InvocationHandlers, which a Proxy of the interface wraps.
package org.chromium.support_lib_boundary

import android.net.Uri
import android.webkit.WebView
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable

interface WebMessageListenerBoundaryInterface {
    fun onPostMessage(
        webView: WebView?,
        message: InvocationHandler?,
        sourceOrigin: Uri?,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler?
    )

    fun getSupportedFeatures(): Array<String>
}

interface WebMessageBoundaryInterface {
    fun getData(): String

    val ports: Array<InvocationHandler>

    val messagePayload: InvocationHandler?
}

interface WebMessagePayloadBoundaryInterface {
    fun getType(): Int

    fun getAsString(): String

    fun getAsArrayBuffer(): ByteArray?
}

interface WebMessagePortBoundaryInterface

interface IsomorphicObjectBoundaryInterface {
    fun getOrCreatePeer(peerCreator: Callable<Any>): Any
}

interface JsReplyProxyBoundaryInterface : IsomorphicObjectBoundaryInterface
