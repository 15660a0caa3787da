package app.webview

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Insets
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.ContentInfo
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.widget.EditText
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.d0_2
import com.capacitorjs.plugins.pushnotifications.b_2
import com.getcapacitor.y_2
import coroutines.SuspendContinuation
import flow.ValueCollector
import functions.TwoArgFunction
import host.WebViewHost
import menu.MenuCallback
import menu.MenuModel
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import pending.PendingFuture
import providers.ValueProvider
import store.ValueStore
import tasks.TaskResult
import viewcompat.InsetsState
import java.lang.reflect.InvocationHandler
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    private val context = RuntimeEnvironment.getApplication()

    private val completion = Continuation<Any?>(EmptyCoroutineContext) { results.add(it) }

    private val results = ArrayList<Result<Any?>>()

    private val got = ArrayList<Any?>()

    /** Posts a message as the WebView hands it over: getData gives "data", the payload "payload". */
    private fun post(isMainFrame: Boolean, payloadType: Int = 0): y_2 {
        val app = y_2()
        val payload = InvocationHandler { _, method, _ ->
            when (method.name) {
                "getType" -> payloadType
                "getAsString" -> "payload"
                else -> ByteArray(1)
            }
        }
        val message = InvocationHandler { _, method, _ ->
            when (method.name) {
                "getPorts" -> arrayOf<InvocationHandler>()
                "getData" -> "data"
                else -> payload
            }
        }
        val replyProxy = InvocationHandler { _, _, args -> (args[0] as Callable<*>).call() }
        WebViewBridge(0, b_2(app)).onPostMessage(null, message, null, isMainFrame, replyProxy)
        return app
    }

    private fun collect(block: suspend (ValueCollector) -> Unit): Any? =
        WebViewBridge(block as TwoArgFunction).collect(ValueCollector { got.add(it) }, completion)

    private fun provider(context: Context) = object : ValueProvider {
        override fun get() = context
    }

    @Test
    fun webMessageReachesTheAppFromTheMainFrameOnly() {
        val old = post(true)
        assertEquals(listOf("data"), old.messages)
        assertNotNull(old.d)
        WebViewHost.features.add("WEB_MESSAGE_ARRAY_BUFFER")
        try {
            val app = post(true)
            assertEquals(listOf("payload"), app.messages)
            assertNotNull(app.d)
            assertThrows(IllegalStateException::class.java) { post(true, 1) }
            assertTrue(post(false).messages.isEmpty())
        } finally {
            WebViewHost.features.clear()
        }
    }

    @Test
    fun contentInfoBuilderCarriesClipSourceLinkFlagsAndExtras() {
        val clip = ClipData.newPlainText("label", "text")
        val extras = Bundle()
        val bridge = WebViewBridge(clip, ContentInfo.SOURCE_CLIPBOARD)
        bridge.setLinkUri(Uri.parse("https://example.org/"))
        bridge.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        bridge.setExtras(extras)
        val info = bridge.build().wrapper.contentInfo
        assertSame(clip, info.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        assertEquals("https://example.org/", info.linkUri.toString())
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
        assertSame(extras, info.extras)
    }

    @Test
    fun blockFlowEmitsSuspendsResumesAndFails() {
        assertSame(Unit, collect { it.emit(1); it.emit(2) })
        assertEquals(listOf<Any?>(1, 2), got)
        got.clear()
        var paused: Continuation<Unit>? = null
        val suspended = collect {
            it.emit(1)
            suspendCoroutineUninterceptedOrReturn<Unit> { c -> paused = c; COROUTINE_SUSPENDED }
            it.emit(2)
        }
        assertSame(COROUTINE_SUSPENDED, suspended)
        assertEquals(listOf<Any?>(1), got)
        paused!!.resume(Unit)
        assertEquals(listOf<Any?>(1, 2), got)
        assertEquals(listOf(Result.success<Any?>(Unit)), results)
        assertThrows(ArithmeticException::class.java) { collect { throw ArithmeticException() } }
    }

    @Test
    fun editTextFlowEmitsItsText() {
        val editText = EditText(context)
        editText.setText("typed")
        assertSame(Unit, WebViewBridge(editText).collect(ValueCollector { got.add(it) }, completion))
        assertEquals(listOf<Any?>("typed"), got)
    }

    @Test
    fun dataStoreHandsTheTransformToTheAppStore() {
        val flow = WebViewBridge(17)
        val store = object : ValueStore {
            override fun updateData(transform: TwoArgFunction, continuation: SuspendContinuation) = transform(1, continuation)

            override fun getData() = flow
        }
        val bridge = WebViewBridge(0, store)
        assertEquals(2, bridge.updateData({ value, _ -> value as Int + 1 }, completion))
        assertSame(flow, bridge.getData())
    }

    @Test
    fun insetsAreKeptAndTheTopDrawnOnlyWhenPositive() {
        val layout = CoordinatorLayout(context)
        layout.addView(EditText(context).apply { fitsSystemWindows = true })
        val bridge = WebViewBridge(0, layout)
        val top = InsetsState(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build())
        assertSame(top, bridge.onApplyWindowInsets(layout, top))
        assertSame(top, layout.m)
        assertTrue(layout.n)
        assertFalse(layout.willNotDraw())
        bridge.onApplyWindowInsets(layout, InsetsState(WindowInsets.Builder().build()))
        assertFalse(layout.n)
        assertTrue(layout.willNotDraw())
        layout.n = true
        bridge.onApplyWindowInsets(layout, InsetsState(WindowInsets.Builder().build()))
        assertTrue(layout.n)
    }

    @Test
    fun completionCountsTheLatchDown() {
        val latch = CountDownLatch(1)
        WebViewBridge(0, latch).onComplete(TaskResult())
        assertEquals(0, latch.count)
    }

    @Test
    fun providerGivesThePackageNameAndRejectsNull() {
        assertEquals(context.packageName, WebViewBridge(0, provider(context)).get())
        val nameless = object : ContextWrapper(context) {
            override fun getPackageName(): String? = null
        }
        assertThrows(NullPointerException::class.java) { WebViewBridge(0, provider(nameless)).get() }
    }

    @Test
    fun jsDialogsAreConfirmedOrCancelled() {
        val answers = ArrayList<String>()
        val receiver = JsResult.ResultReceiver { answers.add("${it.result}:${(it as? JsPromptResult)?.stringResult}") }
        WebViewBridge(21, JsResult(receiver)).respond("ignored", true)
        val cancelled = JsResult(receiver)
        WebViewBridge(21, cancelled).respond(null, false)
        WebViewBridge(0, JsPromptResult(receiver)).respond("text", true)
        assertEquals(listOf("true:null", "true:text"), answers)
        assertTrue(shadowOf(cancelled).wasCancelled())
    }

    @Test
    fun toolbarProvidersDecideAndModeChangesReachTheCallback() {
        val menuView = ActionMenuView(context)
        val bridge = WebViewBridge(0, menuView)
        val menu = MenuModel()
        val item = RoboMenuItem(context)
        assertFalse(bridge.onMenuItemSelected(menu, item))
        val toolbar = Toolbar(context)
        menuView.A = WebViewBridge(0, toolbar)
        toolbar.H.d.add(d0_2 { false })
        assertFalse(bridge.onMenuItemSelected(menu, item))
        toolbar.H.d.add(d0_2 { true })
        assertTrue(bridge.onMenuItemSelected(menu, item))
        val modes = ArrayList<MenuModel>()
        menuView.v = object : MenuCallback {
            override fun onMenuItemSelected(menu: MenuModel, item: android.view.MenuItem) = false

            override fun onMenuModeChange(menu: MenuModel) {
                modes.add(menu)
            }
        }
        bridge.onMenuModeChange(menu)
        assertEquals(listOf(menu), modes)
    }

    @Test
    fun keyboardIsShownThenHidden() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().windowFocusChanged(true).get()
        val editText = EditText(activity)
        activity.setContentView(editText)
        shadowOf(Looper.getMainLooper()).idle()
        val keyboard = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        val bridge = WebViewBridge(0, editText)
        bridge.showKeyboard()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(keyboard.isSoftInputVisible)
        bridge.hideKeyboard()
        assertFalse(keyboard.isSoftInputVisible)
        WebViewBridge(0, null).showKeyboard()
    }

    @Test
    fun callDataIsStoredAndARejectedValueLogged() {
        val bridge = WebViewBridge(5)
        bridge.putSafely("a", 1)
        bridge.putSafely("b", Double.NaN)
        assertEquals("{\"a\":1}", bridge.toString())
        assertTrue(ShadowLog.getLogs().any { it.throwable is JSONException })
    }

    @Test
    fun firstFailureWinsAndWakesTheWaiter() {
        val future = PendingFuture()
        val waiter = FutureTask { runCatching { future.get() }.exceptionOrNull()?.cause }
        Thread(waiter).start()
        val first = Exception("first")
        val bridge = WebViewBridge(0, future)
        bridge.fail(first)
        bridge.fail(Exception("second"))
        assertSame(first, waiter.get(5, TimeUnit.SECONDS))
    }

    @Test
    fun restoredPreferencesAreClearedOnceAndKeptWithTheMarker() {
        val preferences = context.getSharedPreferences("com.google.android.gms.appid", 0)
        preferences.edit().putString("token", "restored").commit()
        WebViewBridge(context)
        assertTrue(preferences.all.isEmpty())
        preferences.edit().putString("token", "fresh").commit()
        WebViewBridge(context)
        assertEquals("fresh", preferences.getString("token", null))
    }

    @Test
    fun accessOrderedMapAndTokenKey() {
        @Suppress("UNCHECKED_CAST")
        val map = WebViewBridge(17).kotlinInstance as MutableMap<String, Int>
        map["a"] = 1
        map["b"] = 2
        map["a"]
        assertEquals(listOf("b", "a"), map.keys.toList())
        assertEquals("a|T|b|*", WebViewBridge.tokenKey("a", "b"))
    }
}
