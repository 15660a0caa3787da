// Stand-in for an obfuscated runnable of AndroidX Activity (not served here); type 7 shows the soft keyboard for target.
package androidx.activity

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class n_2(@JvmField val type: Int, @JvmField val target: Any) : Runnable {
    override fun run() {
        when (type) {
            7 -> {
                val view = target as View
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
            }
        }
    }
}
