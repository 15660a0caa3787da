package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object ReflectionBridge {
    /** Wraps an InvocationHandler handed over by the WebView in a Proxy of the given interface. */
    fun castTo(type: Class<*>, handler: InvocationHandler?): Any? {
        if (handler == null) {
            return null
        }
        return Proxy.newProxyInstance(type.classLoader, arrayOf(type), handler)
    }
}
