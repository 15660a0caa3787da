// Stand-ins for AppCompat's ActionMenuView and Toolbar (not served here): A the item-click listener, v the menu
// callback, H.d the toolbar's menu providers.
package androidx.appcompat.widget

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import java.util.concurrent.CopyOnWriteArrayList

import actionmenu.MenuItemClickListener
import androidx.fragment.app.d0_2
import menu.MenuCallback

class ActionMenuView(context: Context) : LinearLayout(context) {
    @JvmField
    var A: MenuItemClickListener? = null

    @JvmField
    var v: MenuCallback? = null
}

class Toolbar(context: Context) : FrameLayout(context) {
    @JvmField
    val H = MenuHost()

    class MenuHost {
        @JvmField
        val d = CopyOnWriteArrayList<d0_2>()
    }
}
