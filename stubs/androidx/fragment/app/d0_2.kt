// Stand-in for an obfuscated menu provider of AndroidX Fragment (not served here): a, what handles the item.
package androidx.fragment.app

class d0_2(@JvmField val a: Handler) {
    fun interface Handler {
        fun p(): Boolean
    }
}
