/*
 * Implements many unrelated callbacks in one class, where type selects the behaviour and
 * kotlinInstance holds the delegate that behaviour casts to. The constructors set both fields:
 * type 17 gets an access-ordered map, type 9 a TextFlowHelper around an EditText, type 4 a
 * ContentInfo builder, type 15 a suspend block, and the Context constructor an app-id preferences
 * store. Only collect, respond and toString branch on type; the other methods cast kotlinInstance
 * directly, so calling one on an instance built for another behaviour fails at the cast.
 * onPostMessage is the web message entry point: it unwraps the boundary message, wraps its ports
 * and payload, and forwards string messages from the main frame to the handler held by the
 * delegate.
 */
package app.webview

import android.content.ClipData
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView
import android.widget.EditText

import androidx.activity.n_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.d0_2

import com.capacitorjs.plugins.pushnotifications.b_2
import com.getcapacitor.w_2
import com.getcapacitor.y_2

import actionmenu.MenuItemClickListener
import boundary.ReflectionBridge
import collectors.CheckedCollector
import app.dialog.DialogBuilderPool
import common.TextFlowHelper
import coordinator.ChildLayoutParams
import coroutines.ContinuationFrame
import coroutines.SuspendContinuation
import flow.CollectContinuation
import flow.FlowSource
import flow.ValueCollector
import functions.TwoArgFunction
import futures.FailureValue
import futures.ResolvableFuture
import inject.InstanceFactory
import intrinsics.SuspendMarker
import menu.MenuCallback
import menu.MenuModel
import peers.PeerFactory
import pending.PendingFuture
import providers.ValueProvider
import results.ResultChecks
import store.ForwardingCollector
import store.ValueStore
import support.PluginLogger
import tasks.CompletionListener
import tasks.TaskResult
import transforms.UpdateTransform
import values.UnitValue
import viewcompat.ContentBuilder
import viewcompat.ContentInfoApi
import viewcompat.ContentPayload
import viewcompat.InsetsListener
import viewcompat.InsetsState
import wrappers.CompatWrapper

import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface

class WebViewBridge : WebMessageListenerBoundaryInterface, ContentBuilder, FlowSource, MenuCallback,
    MenuItemClickListener, ValueStore, InstanceFactory, InsetsListener, CompletionListener {

    /** Selects which of the merged behaviours this instance provides. */
    @JvmField
    var type: Int = 0

    /**
     * Each method casts this without checking type, so it must hold what that method expects.
     */
    @JvmField
    var kotlinInstance: Any? = null

    constructor(type: Int, kotlinInstance: Any?) {
        this.type = type
        this.kotlinInstance = kotlinInstance
    }

    /**
     * The flag is ignored and kotlinInstance stays null, so the caller must assign the delegate
     * afterwards, as onPostMessage does for message ports.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * Only 17 is kept as given, and it gets an empty map whose third argument true makes reads
     * move entries to the end; any other number becomes type 3 with a new w_2 delegate, which
     * toString prints.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            17 -> this.kotlinInstance = LinkedHashMap<Any?, Any?>(0, 0.75f, true)
            else -> {
                this.type = 3
                this.kotlinInstance = w_2()
            }
        }
    }

    /**
     * Uses a marker file in the no-backup directory, which the platform leaves out of backups, to
     * detect a restore: if the file is missing but the preferences are not empty, the stored state
     * is cleared. On a first run the preferences are empty, so the new file is simply created and
     * nothing is cleared.
     */
    constructor(context: Context) {
        this.type = 14
        val sharedPreferences: SharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
        this.kotlinInstance = sharedPreferences
        val noBackupFilesDir = context.noBackupFilesDir
        val file = File(noBackupFilesDir, "com.google.android.gms.appid-no-backup")
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    val empty = synchronized(this) {
                        sharedPreferences.all.isEmpty()
                    }
                    if (!empty) {
                        Log.i("FirebaseMessaging", "App restored, clearing state")
                        synchronized(this) {
                            // commit writes the cleared preferences synchronously, so they are
                            // empty before the constructor returns.
                            sharedPreferences.edit().clear().commit()
                        }
                    }
                }
            } catch (e: IOException) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Error creating file in no backup dir: " + e.message)
                }
            }
        }
    }

    constructor(editText: EditText) {
        this.type = 9
        this.kotlinInstance = TextFlowHelper(editText)
    }

    constructor(block: TwoArgFunction) {
        this.type = 15
        // The block must also be a SuspendContinuation or this cast throws; collect later calls
        // the stored value as a TwoArgFunction.
        this.kotlinInstance = block as SuspendContinuation
    }

    constructor(data: ClipData, flags: Int) {
        this.type = 4
        this.kotlinInstance = ContentInfoApi.newBuilder(data, flags)
    }

    /**
     * The transform is wrapped in an UpdateTransform before being passed to the delegate store
     * with the caller's continuation.
     */
    override fun updateData(transform: TwoArgFunction, continuation: SuspendContinuation): Any? {
        return (this.kotlinInstance as ValueStore).updateData(UpdateTransform(transform, null, 0), continuation)
    }

    override fun setLinkUri(linkUri: Uri?) { ContentInfoApi.setLinkUri(this.kotlinInstance as ContentInfo.Builder, linkUri) }

    override fun build(): ContentPayload {
        // setLinkUri, setFlags and setExtras act on the same builder, so they must be called
        // before this.
        return ContentPayload(CompatWrapper((this.kotlinInstance as ContentInfo.Builder).build()))
    }

    override fun collect(collector: ValueCollector, continuation: ContinuationFrame): Any? {
        when (this.type) {
            9 -> {
                // Type 9 collects through the text helper with a forwarding collector; any result
                // other than the suspend marker is reported as Unit, and the marker is passed up
                // unchanged.
                val result = (this.kotlinInstance as TextFlowHelper).collect(ForwardingCollector(0, collector), continuation)
                return if (result !== SuspendMarker.COROUTINE_SUSPENDED) UnitValue.INSTANCE else result
            }
            else -> {
                // Resume this call's own frame when it is passed back, otherwise start a new one.
                val state: CollectContinuation
                // The top bit of label marks a frame passed back on resume, and subtracting it
                // restores the real state; for example, label 0x80000001 becomes 1.
                if (continuation is CollectContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
                    continuation.label = continuation.label - Int.MIN_VALUE
                    state = continuation
                } else {
                    state = CollectContinuation(this, continuation)
                }
                val result = state.result
                val unit = UnitValue.INSTANCE
                when (state.label) {
                    // In state 0, label is set to 1 before the block runs so that a later resume
                    // lands in the finishing branch; the collector is checked against this frame's
                    // context.
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val checked = CheckedCollector(collector, state.context)
                        val value = try {
                            state.savedFrame = checked
                            state.label = 1
                            (this.kotlinInstance as TwoArgFunction).invoke(checked, state)
                        } catch (e: Throwable) {
                            // The checked collector is released on every exit: here when the block
                            // throws, just below after a synchronous return, or in state 1 after a
                            // resume.
                            checked.releaseIntercepted()
                            throw e
                        }
                        // If the block suspended, the marker is returned and the checked collector
                        // stays held until the resume.
                        if (value === SuspendMarker.COROUTINE_SUSPENDED) {
                            return SuspendMarker.COROUTINE_SUSPENDED
                        }
                        checked.releaseIntercepted()
                        return unit
                    }
                    1 -> {
                        // State 1 takes back the collector saved before suspending; a failed
                        // result is rethrown only after that collector is released.
                        val frame = state.savedFrame
                        try {
                            ResultChecks.throwOnFailure(result)
                        } catch (e: Throwable) {
                            frame.releaseIntercepted()
                            throw e
                        }
                        frame.releaseIntercepted()
                        return unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
    }

    /**
     * When the insets equal the stored ones, they are returned with no other effect. Otherwise
     * they are stored and the background is drawn only for a positive top inset; for example, top
     * 0 on a layout with no background sets willNotDraw to true. A relayout is then requested.
     */
    override fun onApplyWindowInsets(view: View, insets: InsetsState): InsetsState {
        val layout = this.kotlinInstance as CoordinatorLayout
        if (!Objects.equals(layout.m, insets)) {
            layout.m = insets
            val top = insets.systemWindowInsetTop()
            val drawBackground = top > 0
            layout.n = drawBackground
            layout.setWillNotDraw(!drawBackground && layout.background == null)
            if (!insets.impl.isConsumed()) {
                val childCount = layout.childCount
                for (i in 0 until childCount) {
                    val child = layout.getChildAt(i)
                    if (child.fitsSystemWindows) {
                        child.layoutParams as ChildLayoutParams
                    }
                }
            }
            layout.requestLayout()
        }
        return insets
    }

    /**
     * Each completed task lowers the latch by one, so a thread waiting on it wakes once the count
     * reaches zero.
     */
    override fun onComplete(task: TaskResult) {
        (this.kotlinInstance as CountDownLatch).countDown()
    }

    override fun setFlags(flags: Int) { ContentInfoApi.setFlags(this.kotlinInstance as ContentInfo.Builder, flags) }

    /**
     * The context comes from the wrapped provider, and a null package name throws instead of being
     * returned.
     */
    override fun get(): Any {
        val packageName = ((this.kotlinInstance as ValueProvider).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return packageName
    }

    override fun getData(): FlowSource {
        return (this.kotlinInstance as ValueStore).getData()
    }

    /**
     * These two feature names are what the WebView boundary is told this listener supports.
     */
    override fun getSupportedFeatures(): Array<String> {
        return arrayOf("WEB_MESSAGE_LISTENER","WEB_MESSAGE_ARRAY_BUFFER");
    }

    /**
     * Type 21 answers an alert or confirm and ignores value; every other type answers a prompt and
     * passes value only on confirm.
     */
    fun respond(value: String?, confirmed: Boolean) {
        when (this.type) {
            21 -> {
                val result = this.kotlinInstance as JsResult
                if (confirmed) {
                    result.confirm()
                } else {
                    result.cancel()
                }
            }
            else -> {
                val result = this.kotlinInstance as JsPromptResult
                if (confirmed) {
                    result.confirm(value)
                } else {
                    result.cancel()
                }
            }
        }
    }

    /**
     * The listener must be a WebViewBridge that wraps a Toolbar; the method returns true at the
     * first entry whose a.p() returns true, and false when there is no listener or no entry
     * returns true.
     */
    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        val listener = (this.kotlinInstance as ActionMenuView).A
        if (listener != null) {
            for (provider in ((listener as WebViewBridge).kotlinInstance as Toolbar).H.d as CopyOnWriteArrayList<d0_2>) {
                if (provider.a.p()) {
                    return true
                }
            }
        }
        return false
    }

    /** Closes the soft keyboard. */
    fun hideKeyboard() {
        val x = (this.kotlinInstance as View?)
        if (x != null) {
            val inputMethodManager = x.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(x.windowToken, 0)
        }
    }

    /**
     * Any exception from storing the value is logged under the Plugin tag and swallowed, so the
     * caller never sees it.
     */
    fun putSafely(callid: String, data: Any?) {
        try {
            (this.kotlinInstance as w_2).e(callid, data)
        } catch (ex: Exception) {
            PluginLogger.error(
                PluginLogger.tags("Plugin"),
                "",
                ex
            )
        }
    }

    /**
     * The mode change is forwarded only when the menu view has a callback set.
     */
    override fun onMenuModeChange(menu: MenuModel) {
        val callback = (this.kotlinInstance as ActionMenuView).v
        if (callback != null) {
            callback.onMenuModeChange(menu)
        }
    }

    /**
     * The failure is stored only if the future has no value yet; if another completion got there
     * first, the compare-and-set fails and this exception is dropped.
     */
    fun fail(e: Exception) {
        val x = (this.kotlinInstance as PendingFuture)

        val failure = FailureValue(e)
        if (ResolvableFuture.atomicHelper.compareAndSetValue(x, null, failure)) {
            ResolvableFuture.complete(x)
        }
    }

    /** Focuses the target view and posts a runnable to it once its window has focus. */
    fun showKeyboard() {
        // A text editor, or a view in edit mode, takes focus itself; any other view defers to
        // whichever view under its root currently has focus.
        val x = (this.kotlinInstance as View?)
        if (x != null) {
            val view: View?
            if (!x.isInEditMode && !x.onCheckIsTextEditor()) {
                view = x.rootView.findFocus()
            } else {
                x.requestFocus()
                view = x
            }
            // If there's no focused View, we use R.id.content instead.
            val focusView = view ?: x.rootView.findViewById<View>(android.R.id.content)
            // Nothing is posted if neither a focused view nor the content view is found, or if the
            // one found lacks window focus.
            if (focusView != null && focusView.hasWindowFocus()) {
                focusView.post(n_2(7, focusView))
            }
        }
    }

    override fun onPostMessage(
        webView: WebView?,
        message: InvocationHandler?,
        sourceOrigin: Uri?,
        isMainFrame: Boolean,
        replyProxy: InvocationHandler?
    ) {
        val webMessageCompat: WebMessageBoundaryInterface = ReflectionBridge.castTo(
            WebMessageBoundaryInterface::class.java, message
        ) as WebMessageBoundaryInterface
        // Each boundary port is wrapped in a new type 1 instance, and its delegate is assigned
        // after construction.
        val _ports = webMessageCompat.ports

        val ports = Array(_ports.size) {
            WebViewBridge(1, false).apply {
                kotlinInstance = ReflectionBridge.castTo(
                    WebMessagePortBoundaryInterface::class.java, _ports[it]
                ) as WebMessagePortBoundaryInterface
            }
        }

        // With array-buffer support, the payload type decides the message: 0 gives a string
        // message with count 0, 1 gives an array-buffer message marked by count 1, and any other
        // type makes the method return early. Without that support, the data is read as a string.
        val messageData: DialogBuilderPool? = if (WebFeatures.messageArrayBuffer.isSupported()) {
            val payload: WebMessagePayloadBoundaryInterface = ReflectionBridge.castTo(
                WebMessagePayloadBoundaryInterface::class.java, webMessageCompat.messagePayload) as WebMessagePayloadBoundaryInterface
            when (payload.getType()) {
                0 -> {
                    DialogBuilderPool(payload.getAsString())
                }
                1 -> {
                    val asArrayBuffer = payload.getAsArrayBuffer()
                    val arrayMessage = DialogBuilderPool()
                    // A null array buffer throws here before the message is built.
                    Objects.requireNonNull(asArrayBuffer)
                    arrayMessage.value = null
                    arrayMessage.count = 1
                    arrayMessage
                }

                else -> {
                    null
                }
            }
        } else {
            DialogBuilderPool(webMessageCompat.getData())
        }

        if (messageData == null)
        {
            return
        }

        val replyProxyWrapper: IsomorphicObjectBoundaryInterface = ReflectionBridge.castTo(
            JsReplyProxyBoundaryInterface::class.java, replyProxy) as JsReplyProxyBoundaryInterface
        // The peer already tied to this reply proxy is reused, or created through the factory if
        // there is none.
        val replyProxyBoundaryInterfaceImp = replyProxyWrapper.getOrCreatePeer(PeerFactory(2, replyProxyWrapper)) as ReplyProxy
        val messageHandler = (this.kotlinInstance as b_2).c as y_2

        // Only main-frame messages reach the handler, and others are logged and dropped. Even then
        // only string payloads pass: an array-buffer message (count 1) throws "ArrayBuffer
        // expected, but got String".
        if (isMainFrame) {
            val str: String = when (messageData.count) {
                0 -> {
                    "String"
                }
                1 -> {
                    "ArrayBuffer"
                }
                else -> {
                    "Unknown"
                }
            }
            if (messageData.count != 0) {
                throw IllegalStateException("Wrong data accessor type detected. " + str + " expected, but got " + "String")
            }
            messageHandler.postMessage(messageData.value as String)
            // The reply proxy is set after postMessage returns, so during that call the handler
            // still holds the previous proxy.
            messageHandler.d = replyProxyBoundaryInterfaceImp
        } else {
            PluginLogger.warn("Plugin execution is allowed in Main Frame only")
        }
    }

    override fun setExtras(extras: Bundle?) { ContentInfoApi.setExtras(this.kotlinInstance as ContentInfo.Builder, extras) }

    override fun toString(): String {
        return when (this.type) {
            // Type 3 instances print their delegate, and all other types use the default object
            // string.
            3 -> (this.kotlinInstance as w_2).toString()
            else -> super.toString()
        }
    }

    companion object {
        /** Builds the token storage key for the given pair of values. */
        @JvmStatic
        fun tokenKey(subtype: String, entity: String): String {
            // For example, subtype "x" and entity "y" give "x|T|y|*".
            return subtype + "|T|" + entity + "|*"
        }
    }
}
