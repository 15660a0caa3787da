package app.webview

import host.WebViewHost

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface

/** A WebView feature, supported when the WebView in use lists its name. */
class WebFeatures(@JvmField val name: String) {
    fun isSupported(): Boolean = name in WebViewHost.features

    companion object {
        @JvmField
        val messageArrayBuffer = WebFeatures("WEB_MESSAGE_ARRAY_BUFFER")
    }
}

/** The app's side of a page's reply proxy. */
class ReplyProxy(@JvmField val boundary: JsReplyProxyBoundaryInterface)
