// Stand-in for an obfuscated class of the Capacitor runtime (no registry serves it): the app's bridge, which keeps
// the messages posted to it in order and, in d, the last reply proxy.
package com.getcapacitor

import app.webview.ReplyProxy

class y_2 {
    @JvmField
    val messages = ArrayList<String>()

    @JvmField
    var d: ReplyProxy? = null

    fun postMessage(message: String) {
        messages.add(message)
    }
}
