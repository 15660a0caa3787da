package app.dialog

import alert.DialogParams
import alert.ItemAdapter
import alert.ThemedAlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.Pair
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import menu.DialogKeyListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sources.ValueSource
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class DialogBuilderPoolTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun show(fill: DialogParams.() -> Unit): ThemedAlertDialog {
        val pool = DialogBuilderPool(context)
        val params = pool.value as DialogParams
        params.adapter = ItemAdapter(params.context, android.R.layout.simple_list_item_1, android.R.id.text1, arrayOf("one", "two"))
        params.fill()
        val dialog = pool.create()
        dialog.show()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun poolIsLastInFirstOut() {
        val pool = DialogBuilderPool(2)
        val first = Any()
        val second = Any()
        assertNull(pool.acquire())
        assertTrue(pool.release(first))
        assertTrue(pool.release(second))
        assertThrows(IllegalStateException::class.java) { pool.release(second) }
        assertFalse(pool.release(Any()))
        assertSame(second, pool.acquire())
        assertNull((pool.value as Array<*>)[1])
        assertSame(first, pool.acquire())
        assertThrows(IllegalArgumentException::class.java) { DialogBuilderPool(0) }
    }

    @Test
    fun dialogShowsTitleIconAndRowsAndPassesClicksAndKeys() {
        val clicks = ArrayList<Int>()
        val keys = ArrayList<Int>()
        val dialog = show {
            title = "Pick"
            icon = ColorDrawable(Color.RED)
            onClickListener = DialogInterface.OnClickListener { _, which -> clicks.add(which) }
            onKeyListener = object : DialogKeyListener {
                override fun onKey(d: DialogInterface, keyCode: Int, event: KeyEvent) = keys.add(keyCode)
            }
        }
        assertEquals("Pick", dialog.controller.titleView!!.text.toString())
        assertEquals(View.VISIBLE, dialog.controller.iconView!!.visibility)
        val list = dialog.controller.listView!!
        assertEquals("two", (list.getChildAt(1) as TextView).text.toString())
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        assertEquals(listOf(KeyEvent.KEYCODE_A), keys)
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertEquals(listOf(1), clicks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun singleChoiceKeepsCheckedRowAndStaysOpen() {
        val dialog = show {
            isSingleChoice = true
            checkedItem = 1
            onClickListener = DialogInterface.OnClickListener { _, _ -> }
        }
        val list = dialog.controller.listView!!
        assertEquals(1, list.checkedItemPosition)
        list.performItemClick(list.getChildAt(0), 0, 0)
        assertEquals(0, list.checkedItemPosition)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun customTitleViewReplacesTitle() {
        val custom = TextView(context)
        val dialog = show {
            title = "Pick"
            customTitleView = custom
        }
        assertNull(dialog.controller.title)
        assertNull(dialog.controller.titleView)
        assertTrue(custom.isShown)
    }

    @Test
    fun pairIsTakenOnce() {
        val pairs = SparseArray<Pair<Any, Any>>()
        pairs.put(7, Pair("a", "b"))
        val pool = DialogBuilderPool()
        pool.value = pairs
        assertEquals("b", pool.takePair(7)!!.second)
        assertNull(pool.takePair(7))
    }

    @Test
    fun valueSourceHolderRejectsNull() {
        val source = object : ValueSource {}
        val holder = DialogBuilderPool(source, 3)
        assertSame(source, holder.value)
        assertEquals(3, holder.count)
        val constructor = DialogBuilderPool::class.java.getConstructor(ValueSource::class.java, Int::class.java)
        val thrown = assertThrows(InvocationTargetException::class.java) { constructor.newInstance(null, 3) }
        assertTrue(thrown.cause is NullPointerException)
    }
}
