// Stand-in for the installed WebView, which can't run here: the features it reports, none until a caller adds them.
package host

object WebViewHost {
    @JvmField
    val features = HashSet<String>()
}
