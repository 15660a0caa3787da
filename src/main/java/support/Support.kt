package support

import android.util.Log

object Checks {
    fun <T> checkNotNull(reference: T?): T = reference ?: throw NullPointerException()
}

object PluginLogger {
    fun tags(vararg subtags: String): String = subtags.joinToString("/")

    fun error(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }

    fun warn(message: String) {
        Log.w(tags("Plugin"), message)
    }
}
