// Stand-in for AppCompat's AlertController, which no registry here serves: only its list view, a plain ListView.
package androidx.appcompat.app

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

class AlertController {
    class RecycleListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs)
}
