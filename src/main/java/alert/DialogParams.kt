package alert

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListAdapter

import menu.DialogKeyListener

/** What the app fills before DialogBuilderPool.create() builds the dialog. */
class DialogParams(@JvmField val context: Context) {
    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(context)

    @JvmField
    var title: CharSequence? = null

    @JvmField
    var icon: Drawable? = null

    @JvmField
    var customTitleView: View? = null

    @JvmField
    var adapter: ListAdapter? = null

    @JvmField
    var isSingleChoice: Boolean = false

    @JvmField
    var checkedItem: Int = -1

    @JvmField
    var onClickListener: DialogInterface.OnClickListener? = null

    @JvmField
    var onKeyListener: DialogKeyListener? = null
}

class ItemAdapter(context: Context, resource: Int, textViewResourceId: Int, items: Array<CharSequence>?) :
    ArrayAdapter<CharSequence>(context, resource, textViewResourceId, items?.toMutableList() ?: ArrayList())

/** Hands a row click to the app's listener, then dismisses the dialog unless it is single choice. */
class ItemClickListener(
    @JvmField val params: DialogParams,
    @JvmField val controller: ThemedAlertDialog.Controller
) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        params.onClickListener?.onClick(controller.dialog, position)
        if (!params.isSingleChoice) {
            controller.dialog.dismiss()
        }
    }
}
