package menu

import android.content.DialogInterface
import android.view.MenuItem

interface DialogKeyListener : DialogInterface.OnKeyListener

/** The menu handed to the menu callbacks. */
class MenuModel

interface MenuCallback {
    fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean

    fun onMenuModeChange(menu: MenuModel)
}
