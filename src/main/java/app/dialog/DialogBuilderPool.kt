/*
 * Keeps one untyped value plus an integer count, and what both mean depends on the constructor
 * that made the instance: a pool array and its number of filled slots, dialog params and a theme
 * id, a value source and a caller count, or a message payload. acquire and release treat value as
 * the array and count as the number of filled slots from index 0, so they work only on instances
 * made by the max-size constructor. create reads value as DialogParams and count as the theme id,
 * so it needs the Context constructor. takePair needs value to have been set to a SparseArray of
 * pairs.
 */
package app.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Pair
import android.util.SparseArray
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertController.RecycleListView

import alert.DialogParams
import alert.ItemAdapter
import alert.ItemClickListener
import alert.ThemedAlertDialog
import menu.DialogKeyListener
import sources.ValueSource
import support.Checks

import java.io.Serializable

/**
 * Shared holder used as a fixed-size object pool, an alert dialog builder,
 * a synchronized pair lookup and a web message payload.
 */
class DialogBuilderPool {
    /**
     * Each method casts this to the type it expects, so it must match what the constructor or
     * caller stored.
     */
    @JvmField
    var value: Any? = null

    /**
     * Holds the number of filled pool slots, the resolved theme id, the count given by the caller,
     * or 0 or 1 to mark a string or array-buffer payload.
     */
    @JvmField
    var count: Int = 0

    /**
     * Sizes of zero or less are rejected, so the pool always has at least one slot; for example,
     * max 4 gives four null slots and count 0.
     */
    constructor(max: Int) {
        if (max <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        this.value = arrayOfNulls<Any?>(max)
    }

    /**
     * The source is stored as given after the not-null check, and the count is kept unchanged.
     */
    constructor(source: ValueSource, count: Int) {
        Checks.checkNotNull(source)
        this.value = source
        this.count = count
    }

    constructor()

    /**
     * Pops from the top: with count 3 it returns slot 2, clears that slot so the pool stops
     * referencing the object, and leaves count at 2; an empty pool returns null.
     */
    fun acquire(): Any? {
        val array = this.value as Array<Any?>
        return if (count > 0) {
            val index: Int = count - 1
            val item: Any = array[index] as Any
            array[index] = null
            count--
            item
        } else null
    }

    /**
     * Only the filled slots 0 to count-1 are scanned by reference, so releasing the same instance
     * twice throws; when every slot is full the instance is not stored and false is returned.
     */
    fun release(instance: Any?): Boolean {
        val array = value as Array<Any?>
        for (i in 0 until count) {
            if (array[i] === instance) {
                throw IllegalStateException("Already in the pool!")
            }
        }
        return if (count < array.size) {
            array[count] = instance
            count++
            true
        } else false
    }

    /**
     * Count 0 marks a string payload, which is what the web message handler checks before reading
     * value as a String.
     */
    constructor(serializable: Serializable) {
        count = 0
        value = serializable
    }

    /**
     * The get and the remove run under one lock, so two callers can't both receive the same pair;
     * a missing id returns null and its remove does nothing.
     */
    fun takePair(id: Int): Pair<*, *>? {
        synchronized(this) {
            val value: Pair<*, *>? = (this.value as SparseArray<Pair<Any, Any>>).get(id)
            (this.value as SparseArray<Pair<Any, Any>>).remove(id)
            return value
        }
    }

    /**
     * The theme is resolved from 0, the context is wrapped in the theme resolved from that id for
     * the params, and the resolved id is kept in count for create.
     */
    constructor(context: Context) {
        val themeId = ThemedAlertDialog.resolveDialogTheme(context, 0)

        value = DialogParams(ContextThemeWrapper(context, ThemedAlertDialog.resolveDialogTheme(context, themeId)))
        this.count = themeId
    }

    /**
     * A new dialog is built on each call; a custom title view replaces the title and the icon,
     * which are applied only when no custom view is set.
     */
    fun create(): ThemedAlertDialog {
        val params: DialogParams = value as DialogParams
        val dialog: ThemedAlertDialog = ThemedAlertDialog(params.context, count)

        val customTitleView: View? = params.customTitleView
        val controller = dialog.controller
        if (customTitleView != null) {
            controller.customTitleView = customTitleView
        } else {
            val title: CharSequence? = params.title
            if (title != null) {
                controller.title = title
                // The controller always keeps the title, but the text is pushed to the title view
                // only if that view already exists.
                val titleView: TextView? = controller.titleView
                if (titleView != null) {
                    titleView.text = title
                }
            }
            val icon: Drawable? = params.icon
            if (icon != null) {
                controller.icon = icon
                controller.iconView?.let {
                    it.visibility = View.VISIBLE
                    it.setImageDrawable(icon)
                }
            }
        }

        if (params.adapter != null) {
            // The list view is inflated from the controller's layout, and rows use the
            // single-choice layout or the plain item layout depending on the params.
            val listView: RecycleListView = params.inflater.inflate(controller.listLayout, null) as RecycleListView
            val itemLayout: Int = if (params.isSingleChoice) controller.singleChoiceItemLayout else controller.listItemLayout
            val adapter: ListAdapter? = params.adapter
            var listAdapter: ListAdapter? = null
            if (adapter == null) {
                listAdapter = ItemAdapter(params.context, itemLayout, android.R.id.text1, null)
            } else {
                listAdapter = adapter
            }
            controller.adapter = listAdapter
            controller.checkedItem = params.checkedItem
            // Item clicks are wired only when a click listener was given.
            if (params.onClickListener != null) {
                listView.onItemClickListener = ItemClickListener(params, controller)
            }
            if (params.isSingleChoice) {
                listView.choiceMode = ListView.CHOICE_MODE_SINGLE
            }
            controller.listView = listView
        }
        // Every dialog can be cancelled, including by touching outside, and starts with no cancel
        // or dismiss listener; only the key listener from the params is carried over.
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnCancelListener(null)
        dialog.setOnDismissListener(null)
        val onKeyListener: DialogKeyListener? = params.onKeyListener
        onKeyListener?.let {
            dialog.setOnKeyListener(it)
        }
        return dialog
    }
}
